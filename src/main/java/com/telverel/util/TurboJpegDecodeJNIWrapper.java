/*
 * Loads a JPEG decoding stack when the class loads and declares static native calls for init,
 * decode to a byte array, split JPEG-to-YUV and YUV-to-RGB steps, and uninit. Any load failure is
 * only logged, so calling a native method afterwards throws UnsatisfiedLinkError.
 */
package com.telverel.util;

import android.util.Log;

import com.telverel.receiver.Global;

import java.nio.ByteBuffer;

public class TurboJpegDecodeJNIWrapper {
    static {
        try {
            // Loads the NEON build only when CheckNeonJniWrapper.IsNeonSupport returns 1, and must
            // run before tjdecode and turbodecode, which load after it.
            if (CheckNeonJniWrapper.IsNeonSupport() == 1) {
                System.loadLibrary("jpeg-turbo-neon");
            } else {
                System.loadLibrary("jpeg-turbo");
            }
            System.loadLibrary("tjdecode");
            System.loadLibrary("turbodecode");

        } catch (UnsatisfiedLinkError e) {
            Log.e(Global.szLog, "Unsatisfied Link Error: Failed to load library [TurboJpeg]!");
        }
    }

    /**
     * Output format codes numbered 0 to 5 in declaration order. The fields are static but not
     * final, so code can reassign them.
     */
    public static class JPGFMT {
        public static int RGB565 = 0;
        public static int BGR565 = RGB565 + 1;
        public static int RGBA = BGR565 + 1;
        public static int BGRA = RGBA + 1;
        public static int ARGB = BGRA + 1;
        public static int ABGR = ARGB + 1;
    }

    public static native int TurboJpegInit(int bRGB565);

    public static native int TurboJpegDecode(ByteBuffer inputBuf, int iInputSize, int iwidth, int iheight, byte[] ydata,
            int iFormat);

    public static native int TurboJpegUnInit();

    public static native int TurboJpegJPGToYUV(ByteBuffer inputBuf, int iInputSize, int iwidth, int iheight);

    public static native int TurboJpegYUVToRGB(byte[] ydata, int iFormat);
}
