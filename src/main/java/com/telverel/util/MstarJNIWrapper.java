/*
 * Loads the konka native library when the class loads and declares static native calls for surface
 * setup, pushing data, readiness checks and playback. A load failure is only logged, so later
 * calls fail with UnsatisfiedLinkError.
 */
package com.telverel.util;

import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;

public class MstarJNIWrapper {
    static {
        try {
            System.loadLibrary("konka");
        } catch (UnsatisfiedLinkError e) {
            Log.e("Mstar", "Unsatisfied Link Error: Failed to load library [Mstar]!");
        }
    }

    public static int RecvLen = 0;

    public static native int init(Surface sf, int doubleWindow);

    public static native int closeTVSurface();

    public static native int clearTVScreen();

    public static native int pushData(ByteBuffer buffer, int len);

    public static native int IsTVPlyaerReady();

    public static native int SwitchToPushPayloadMode();

    public static native int InitJpgDirectBuffer(ByteBuffer outputbuffer);

    public static native int PlayTVPlyaer();

}
