/*
 * Background loop that copies Global.colors into Global.canvasBitmap through native SetPixels,
 * once per pass, until setRunning(false) is seen. Under Global.mRenderLock it waits on mRenderCond
 * for a frame, then holds ReceiverJniWrapper.mDrawLock while drawing, signals mDrawCond, and
 * signals mDecodeYUVToRGBCond when done.
 */
package com.telverel.receiver;

import android.util.Log;

import com.telverel.util.CommonUtilityJniWrapper;
import com.telverel.util.ReceiverJniWrapper;

public class RenderThread extends Thread
{		
	int w;
	int h;
	int top;
	int left;
	boolean m_run = false;
	
	public RenderThread()
	{
		m_run = false;
	}
	
	public void setRunning(boolean _run)
	{
		m_run = _run;
	}
	
	public boolean getStatus()
	{
		return m_run;
	}
	/**
	 * The order is top, left, while SetPixels below receives left as x and top as y.
	 */
	public void setWidthHeight(int _top, int _left, int _w, int _h)
	{
		w = _w;
		h = _h;
		top = _top;
		left = _left;
	}
	public void run()
	{		
		while(m_run)
		{
			try
			{
				Log.w("concurrent", "RenderThread mRenderLock.lock()");
				Global.mRenderLock.lock();
				try
				{
					Log.w("concurrent", "YUVToRGBDone = "+ Global.YUVToRGBDone);
					// Waits once, and only if neither YUVToRGBDone nor RenderStart is already set.
					if(!Global.YUVToRGBDone && !Global.RenderStart)
					{
						Log.w("concurrent", "RenderThread mRenderCond.await()");
						Global.mRenderCond.await();
						Log.w("concurrent", "RenderThread wakeup");
					}
					
					ReceiverJniWrapper.mDrawLock.lock();

					Global.DrawBitmapFirstTime = false;
					long start = System.currentTimeMillis();
					CommonUtilityJniWrapper.SetPixels(Global.canvasBitmap, Global.colors, left, top, w, h);
					Log.i(Global.szLog,"TurboJpg SetPixels Time = "+ (System.currentTimeMillis() - start));
					ReceiverJniWrapper.mDrawCond.signal();		
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}		
			}
			finally
			{
				// Runs after every pass, including an interrupted wait: the flags are reset for
				// the next frame and the decoder is signalled before both locks are released.
				Global.RenderDone=true;
				Global.YUVToRGBDone = false;
				Global.RenderStart = false;
				Log.w("concurrent", "RenderThread mDecodeYUVToRGBCond.signal()");
				Global.mDecodeYUVToRGBCond.signal();
				Global.mRenderLock.unlock();				
				ReceiverJniWrapper.mDrawLock.unlock();
			}
		}
	}	
}
