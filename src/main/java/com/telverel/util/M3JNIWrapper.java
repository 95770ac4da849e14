/*
 * Loads the amcodec and m3 native libraries once when the class loads and exposes static native
 * init, decode, render, OSD-blank and uninit calls. A load failure is only logged, so a later
 * native call throws UnsatisfiedLinkError.
 */
package com.telverel.util;

import android.util.Log;

import java.nio.ByteBuffer;

public class M3JNIWrapper {

    static {
        try {
            System.loadLibrary("amcodec");
            System.loadLibrary("m3");

        } catch (UnsatisfiedLinkError e) {
            Log.e("QVOD", "Unsatisfied Link Error: Failed to load library [M3]!");
        }
    }

    public static int RecvLen = 0;

    public static native int M3Init(ByteBuffer buffer, int w, int h, int bpp);

    public static native int M3Decode(byte[] buffer, int len);

    public static native int M3DecodeAndRender(int outputbuffer);

    public static native int M3OSDblank();

    public static native int M3unInit();

}
