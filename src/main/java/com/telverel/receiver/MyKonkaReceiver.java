/*
 * Answers an IS_RECEIVER_READY broadcast by broadcasting RECEIVER_READY, but only when
 * Global.isReceiverReady is set; otherwise the query gets no reply, and other actions are ignored.
 */
package com.telverel.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MyKonkaReceiver extends BroadcastReceiver
{

	public void onReceive(Context context, Intent intent) 
	{
		
		Log.i(Global.szLog, "My\"K\"Receiver::onReceive");
		if(intent.getAction().equals("com.telverel.action.IS_RECEIVER_READY"))
		{
			Log.i(Global.szLog, "receive broadcast IS_RECEIVER_READY");
			if(Global.isReceiverReady == true)
			{
				Log.i(Global.szLog, "receive broadcast IS_RECEIVER_READY isReceiverReady = true");
				Intent myIntent = new Intent().setAction("com.telverel.action.RECEIVER_READY");
				context.sendBroadcast(myIntent);
			}
		}
	}

}
