/*
 * SurfaceView that drives the native output from its own surface lifecycle: creating the surface
 * initialises the native side with it and starts audio through Global.receiver, and destroying it
 * closes the native TV surface.
 */
package com.telverel.receiver;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.telverel.util.MstarJNIWrapper;

public class MstarPanel extends SurfaceView implements SurfaceHolder.Callback 
{
	public MstarPanel(Context context, AttributeSet attrs) {	    
        super(context, attrs);
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) 
	{
		Log.i(Global.szLog, "MstarPanel surfaceChanged");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) 
	{
		Log.i(Global.szLog, "MstarPanel surfaceCreated");
		// The surface is valid only between surfaceCreated and surfaceDestroyed, so it is handed
		// over here.
		MstarJNIWrapper.init(this.getHolder().getSurface(), 0);
		Global.receiver.AudioPlay();		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		Log.i(Global.szLog, "MstarPanel surfaceDestroyed");
		// The native output is closed with its surface; surfaceCreated starts it again.
		MstarJNIWrapper.closeTVSurface();
	}
	
}
