/*
 * Base activity that reports back presses and destruction to one static listener shared by every
 * instance, and ties NFC foreground dispatch to the visible window: each resume initializes the
 * adapter and enables dispatch, and each pause disables it. A private flag can make the next
 * resume bring MainActivity forward.
 */
package com.teltario.wifi.go;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.teltario.wifi.go.main.globalVariable.globalVariable;

import lib.com.asus.common.CommonFunc;

public class BaseActivity extends Activity{

	/**
	 * Set back to true on every resume; cleared by a back press, or by a subclass just before it
	 * starts another activity, and read by onPause.
	 */
	public boolean bIsNeedBackToMain = true;
	/**
	 * Static, so the last listener set serves all instances; while it is null, events are dropped.
	 */
	private static OnActivityEventListener m_ActivityEventListener = null;
	
    public final static int ACTIVITY_BACK_PRESSED = 1;
    public final static int ACTIVITY_DESTROY = 2;
    
    private boolean bIsNeedJumpToMain = false;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	
	public static void setOnActivityEventListener(OnActivityEventListener m_listener)
	{
		m_ActivityEventListener = m_listener;
	}

	public void onBackPressed() {
		// Cleared before the event goes out, so the onPause that follows the back press skips its
		// back-to-main branch.
		bIsNeedBackToMain = false;
		if(m_ActivityEventListener != null)
			m_ActivityEventListener.OnActivityEvent(ACTIVITY_BACK_PRESSED);
		super.onBackPressed();
	}
	public void onDestroy() {
		if(m_ActivityEventListener != null)
			m_ActivityEventListener.OnActivityEvent(ACTIVITY_DESTROY);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
        if(bIsNeedBackToMain){
        	Activity m_CurActivity = CommonFunc.getActivity(); 
        	if(m_CurActivity != null){
        		CommonFunc.getActivityID();
        	} 
        } 
        globalVariable.getInstance().DisableForegroundDispatch(this);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		if(bIsNeedJumpToMain){
			bIsNeedJumpToMain =false;
        	Activity m_CurActivity = CommonFunc.getActivity(); 
        	Intent i = new Intent(m_CurActivity,MainActivity.class);
    		// Single-top plus clear-top reuses an existing MainActivity and finishes the
    		// activities above it, instead of stacking a new copy.
    		i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		startActivity(i);        	
		}
		this.bIsNeedBackToMain = true;
		super.onResume();
	       // The adapter is initialized before dispatch is enabled, and this is redone on each
	       // resume to match the disable in onPause.
	       globalVariable.getInstance().InitialNfcAdapter(this);
	       globalVariable.getInstance().EnableForegroundDispatch(this);
	}
	
    public interface OnActivityEventListener
    {
        public void OnActivityEvent(int iEventID);
    }

}
