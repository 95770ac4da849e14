/*
 * Activity that shows a SurfaceView panel and, while it exists, takes over as the receiver's
 * callback and context through Global. On destroy it closes the native TV surface and hands the
 * receiver back to Global.ReceiverMOPCallback and Global.ReceiverContext. It finishes itself when
 * playback stops, the client logs out, or a resolution reset arrives with a method other than
 * 0x07.
 */
package com.telverel.receiver;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceView;

import com.telverel.util.MstarJNIWrapper;

public class MstarActivity extends Activity implements MOPCallback
{
	SurfaceView surfaceview = null; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		setContentView(R.layout.mstarlayout);
		super.onCreate(savedInstanceState);
		Log.v(Global.szLog,"==========MstarActivity onCreate=======");	
		surfaceview = (SurfaceView) this.findViewById(R.id.MstarPanel);
		
		// Both globals are set before being handed to the receiver, so later receiver events reach
		// this activity.
		Global.MstarContext = this;
		Global.MstarMOPCallback = this;
		Global.receiver.setMirrorOpCallback(Global.MstarMOPCallback);		
		Global.receiver.setMirrorOpContext(Global.MstarContext);
		
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
	}
	
	protected void onStart()
	{
		super.onStart();	
	}
	
	@Override
	public void onAttachedToWindow() 
	{
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onDestroy() 
	{
		stopMastarActivity();
		super.onDestroy();
	}
	
	private void stopMastarActivity()
	{
		MstarJNIWrapper.closeTVSurface();		
		Global.MstarContext = null;
		Global.MstarMOPCallback = null;
		Global.receiver.setMirrorOpCallback(Global.ReceiverMOPCallback);		
		Global.receiver.setMirrorOpContext(Global.ReceiverContext);
	}

	@Override
	public void onStartPlayImage(int _inputType, int nPrimaryKey) 
	{
	}

	@Override
	public void onStopPlayImage(int nPrimaryKey) 
	{
		finish();		
	}

	@Override
	public void onReceiverReady() 
	{
	}

	@Override
	public void onReceiverInitFail() 
	{
	}

	@Override
	public void onLogin(int _ownerKey, int _clientType, int osVersion)
	{

	}

	@Override
	public void onLogout()
	{
		finish();
	}

	@Override
	public boolean resetResolution(int _newWidth, int _newHeight, int _method)
	{
		// Any method other than 0x07 closes the activity; the result is false in every case.
		if(_method != 0x07)
			finish();
		
		return false;
	}
}
