/*
 * Loads the hijpgdecoder library, logging any failure, and declares natives that register a direct
 * ByteBuffer and decode a JPEG of given width and height into a byte array.
 */
package com.telverel.util;

import android.util.Log;

import java.nio.ByteBuffer;

public class HiJpgJniWrapper
{    	
	static
	{
		try
		{
		      System.loadLibrary("hijpgdecoder");
		} 
		catch (UnsatisfiedLinkError ule)
		{
		      Log.e("hi", "Unsatisfied Link Error: Failed to load library [hisi]!");
		}		
	}
    
    public static native int InitDirectBuffer(ByteBuffer buffer);
    public static native int HiJpegDecode(int width, int height, byte[] buffer);
}
