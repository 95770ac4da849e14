/*
 * Loads the test_h264 native library, only logging a failure, and declares native calls that set
 * up a direct ByteBuffer and initialise, feed, play, pause, resume, stop and destroy a player.
 */
package com.telverel.util;

import android.util.Log;

import java.nio.ByteBuffer;

public class Hi264JniWrapper
{    	
	static
	{
		try
		{
		      System.loadLibrary("test_h264");
		} 
		catch (UnsatisfiedLinkError ule)
		{
		      Log.e("hi", "Unsatisfied Link Error: Failed to load library [test_h264]!");
		}		
	}
	
	public static int RecvLen = 0;	
	public static native int HiisInit();
	public static native int HiInitHiplayer(String path);
    public static native int HiInitDirectBuffer(ByteBuffer buffer);
	public static native int HiPlayHiplayer();
	public static native int HiPauseHiplayer();
	public static native int HiResumeHiplayer();
	public static native int HiStopHiplayer();
	public static native void HiDestoryHiplayer();
	public static native int HiWriteDataToHiplayer();
}
