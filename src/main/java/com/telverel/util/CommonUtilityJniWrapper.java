/*
 * Gathers native pixel routines from the commonutility library together with Java helpers for file
 * input and output and CPU details. SetPixels writes an int or byte color array into a region of a
 * Bitmap, and the other natives convert or rotate pixel data between buffers. saveFile logs and
 * swallows write errors, while readFile and writeFile pass IOException to the caller. getInfoFunc
 * returns one line of /proc/cpuinfo by index, with the ABI slot taken from Build.
 */
package com.telverel.util;

import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import com.telverel.receiver.Global;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public class CommonUtilityJniWrapper
{
    static
    {
		try
		{			
			// A load failure is only logged; each native method then throws UnsatisfiedLinkError
			// when called.
			System.loadLibrary("commonutility");
		} 
		catch (UnsatisfiedLinkError ule)
		{
			Log.e("receiver", "UtilityJniWrapper:: Unsatisfied Link Error: Failed to load library [commonutility]!");
		}
    }

    // JNI native interface
    // Set pixels to bitmap

    public static native int SetPixels(Bitmap bitmap, int[] colors, int x, int y, int w, int h);
    public static native int SetPixels(Bitmap bitmap, byte[] byteColors, int x, int y, int w, int h);
    public static native int RotateBitmap(byte[] outPixel, ByteBuffer inPixel, int row, int col, int bytesPerPixel, int flip);
    public static native int BGRA8888ToBGR565(byte[] out, ByteBuffer in, int row, int col);
    public static native int RGBA8888ToBGR565(byte[] out, ByteBuffer in, int row, int col);
    public static native void BGR565ToBGRA8888(byte[] colors, int row, int col);
    
    public static void saveFile(ByteBuffer buf, String file, int dataLen)
    {
    	Log.i(Global.szLog, "saveFile file = " + file);
    	
		byte[] temp = new byte[dataLen];		
		// Copies dataLen bytes from the buffer's current position and advances it;
		// BufferUnderflowException is thrown, outside the try, if fewer remain.
		buf.get(temp, 0, dataLen);

    	File tempFile = new File(file);   
    	OutputStream os = null;
    	
		try
		{
    		os = new FileOutputStream(tempFile);    		
    		os.write(temp);
    		os.flush();           
    		os.close();
		}
		catch (IOException e)
		{
	       	// The error is not passed on; the stream is closed if it was opened, and any close
	       	// failure is ignored.
	       	Log.e(Global.szLog, "saveFile" + e);
	       	try
			{
	       		if (os != null)
	       			os.close();
			}
			catch (IOException e1)
			{
			}
		}
    }
    
    public static void saveFile(byte[] buf, String file, int dataLen)
    {
		Log.i(Global.szLog, "saveFile file = " + file);

		File tempFile = new File(file);
    	OutputStream os = null;
    	
		try
		{
    		os = new FileOutputStream(tempFile);
    		os.write(buf);
    		os.flush();           
    		os.close();
		}
		catch (IOException e)
		{
	       	Log.e(Global.szLog, "saveFile" + e);
	       	try
			{
	       		if (os != null)
	       			os.close();
			}
			catch (IOException e1)
			{
			}
		}
    }
    
    public static String readFile(String fileName)
    		throws IOException 
    {
		Log.i(Global.szLog, "readFile file = " + fileName);
		
		File file = new File(fileName);
		FileInputStream fi = new FileInputStream(file);
		int dataLen = 0;
		// Reads in 256-byte chunks; dataLen ends equal to the total bytes gathered.
		byte[] buffer = new byte[256]; 
		ByteArrayOutputStream out = new ByteArrayOutputStream();
	    
		try
		{
			int readLen = 0;
			while ((readLen = fi.read(buffer)) != -1)
			{
				out.write(buffer, 0, readLen);
				dataLen += readLen;
			}
		}
		finally
		{
			fi.close();
		}
		
		// Bytes are decoded with the platform default charset.
		return new String(out.toByteArray(), 0, dataLen);
    }
    
    public static void writeFile(byte[] buf, String fileName)
       	throws IOException 
    {
       	Log.i(Global.szLog, "writeFile file = " + fileName);
       	
    	File file = new File(fileName);
    	FileOutputStream fo = new FileOutputStream(file);
       	
       	try
		{
			fo.write(buf);
			fo.flush();
		}
		finally
		{
			// Closed even when the write fails; the IOException still reaches the caller.
			fo.close();
		}
    }
    
    /**
     * Each value is a zero-based line index into the array getInfoFunc fills from /proc/cpuinfo;
     * no constant uses index 8.
     */
    public static final int NUM_PROCESSOR = 0;
    public static final int NUM_BOGOMIPS = 1;
    public static final int NUM_FEATURES = 2;
    public static final int NUM_CPU_IMPLEMENTER = 3;
    public static final int NUM_CPU_ARCHITECTURE = 4;
    public static final int NUM_CPU_VARIANT = 5;
    public static final int NUM_CPU_PART = 6;
    public static final int NUM_CPU_REVISION = 7;
    public static final int NUM_HARDWARE = 9;
    public static final int NUM_REVISION = 10;
    public static final int NUM_SERIAL = 11;
    public static final int NUM_ABI = 12;
    
    public static String getInfoFunc(int item)
    {
    	int index1 = 0;
    	
    	// Holds the first 50 lines; slots past the end of the file stay null, so getInfoFunc
    	// returns null for them, and an item outside 0..49 throws ArrayIndexOutOfBoundsException.
    	String[] cpuAllInfo = new String[50];
    	if (new File("/proc/cpuinfo").exists())
    	{
    	    try {
    	    BufferedReader br = new BufferedReader(new FileReader(new File("/proc/cpuinfo")));
    	    String aLine;
    	    // keep only as many lines as the array holds
    	    while ((aLine = br.readLine()) != null && index1 < cpuAllInfo.length) {
    	    	cpuAllInfo[index1] = aLine;
    	    	index1++; 
    	    }
    	    br.close();
    	    }
    	    catch (IOException e) {
    	    	e.printStackTrace();
    	    }
        }
    	
    	// Slot 12 is always replaced with Build.CPU_ABI, whatever cpuinfo line it held, and is set
    	// even when the file is missing.
    	cpuAllInfo[NUM_ABI] = Build.CPU_ABI;
    	
        return cpuAllInfo[item];
    }
}
