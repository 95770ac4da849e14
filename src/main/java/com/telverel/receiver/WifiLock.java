/*
 * Pairs a partial CPU wake lock with a Wi-Fi lock under one tag so both are taken and dropped
 * together. Both are reference counted, and refCount mirrors the outstanding acquires.
 */
package com.telverel.receiver;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

public class WifiLock 
{
	private final Context   mContext;
	private PowerManager.WakeLock    mWakeLock = null;
	private android.net.wifi.WifiManager.WifiLock mWifiLock = null;
	private int 			refCount = 0;

	public WifiLock(Context context, String tag)
	{
	    mContext = context;
	    
	    PowerManager    powerManager = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
	    mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
	    mWakeLock.setReferenceCounted(true);
	    
	    WifiManager     wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
	    mWifiLock = wifiManager.createWifiLock(tag);
	    mWifiLock.setReferenceCounted(true);
	}
	
	public void acquire()
	{
	    mWakeLock.acquire();
	    mWifiLock.acquire();
	    refCount ++;
	}
	
	public void release()
	{
		// Release calls beyond the number of acquires are ignored here and never reach the
		// platform locks.
		if(refCount > 0)
		{
		    mWakeLock.release();
		    mWifiLock.release();
		    refCount --;
		}
	}
}
