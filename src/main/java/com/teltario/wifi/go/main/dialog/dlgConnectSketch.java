/*
 * Shows an informational dialog with two buttons. Help opens a web page through a VIEW intent and
 * leaves the dialog open. OK closes it.
 */
package com.teltario.wifi.go.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.teltario.wifi.go.R;
import com.teltario.wifi.go.main.button.repeateTextButtonWG;

public class dlgConnectSketch extends Dialog implements View.OnClickListener{

	private DisplayMetrics dm = new DisplayMetrics(); 

	private repeateTextButtonWG btnHelp = null; 
	private repeateTextButtonWG btnOk = null; 
	
	public dlgConnectSketch(Context context) {
		super(context, R.style.TranparentDialog);
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE); 
		wm.getDefaultDisplay().getMetrics(dm); 
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dlg_connect_sketch);

		// The buttons are wired here, so click handling only works after onCreate has inflated the
		// layout.
		btnHelp = (repeateTextButtonWG)findViewById(R.id.csketch_btnHelp); 
		btnHelp.setOnClickListener(this); 
		btnOk = (repeateTextButtonWG)findViewById(R.id.csketch_btnOk); 
		btnOk.setOnClickListener(this); 
	}
	
	@Override
	public void onClick(View v) {
		if(v == btnHelp)
		{
			//open the help page in a browser
			Intent intent = new Intent();
            // This action string is the same value as Intent.ACTION_VIEW, which lets the system
            // pick any app that can open the link.
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse("http://event.example/help/page2_WIFI.htm");
            intent.setData(content_url);
            // If no installed app handles the intent, startActivity throws
            // ActivityNotFoundException and nothing here catches it.
            getContext().startActivity(intent); 
		}
		else if(v == btnOk)
		{
			dismiss(); 
		}
	}
	
}
