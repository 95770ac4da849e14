/*
 * Loads the checkneon native library, logging a failure, and exposes IsNeonSupport, which
 * FFMpegUtilJniWrapper treats as supported when it returns 1.
 */
package com.telverel.util;

import android.util.Log;

public class CheckNeonJniWrapper
{	
	static
	{
		try
		{
		      System.loadLibrary("checkneon");
		} 
		catch (UnsatisfiedLinkError ule)
		{
		      Log.e("receiver", "CheckNeonJniWrapper:: Unsatisfied Link Error: Failed to load library [checkneon]!");
		}		
	}
	public static native int IsNeonSupport();	
}
