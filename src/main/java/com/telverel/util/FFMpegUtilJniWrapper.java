/*
 * Loads the NEON build of the ffmpegutil library when CheckNeonJniWrapper reports support and the
 * plain build otherwise, and exposes native JPEG and H.264 decoding into a byte array.
 */
package com.telverel.util;

import android.util.Log;

import java.nio.ByteBuffer;

public class FFMpegUtilJniWrapper
{    
	static
	{
		try
		{
			// If checkneon failed to load, this call throws UnsatisfiedLinkError, caught below, so
			// neither library is loaded.
			if(CheckNeonJniWrapper.IsNeonSupport()==1)
			{
				System.loadLibrary("ffmpegutil-neon");
				Log.i("receiver", "load ffmpegutil-neon");
			}
			else
			{
				System.loadLibrary("ffmpegutil");
				Log.i("receiver", "load ffmpegutil");
			}				
		} 
		catch (UnsatisfiedLinkError ule)
		{
			Log.e("receiver", "FFMpegUtilJniWrapper:: Unsatisfied Link Error: Failed to load library [ffmpegutil]!");
		}
	}	
	
	public static native int DecodeJpeg(ByteBuffer input, int width, int height, int length, byte[] out, int decompressLen);
    public static native int DecodeH264(ByteBuffer input, int width, int height, int length, byte[] out, int decompressLen);
}
