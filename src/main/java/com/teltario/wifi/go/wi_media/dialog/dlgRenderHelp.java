/*
 * Shows a help dialog with two pages, picked by radio buttons and each held in its own scroll
 * view, plus two buttons: one opens a web page in a browser and the other closes the dialog. The
 * constructor reads display metrics before any layout exists. onCreate inflates the layout, looks
 * up the views and registers the dialog as their listener, so onClick and onCheckedChanged can
 * only fire after onCreate has run.
 */
package com.teltario.wifi.go.wi_media.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.teltario.wifi.go.R;
import com.teltario.wifi.go.main.button.TextRadioButtonWG;
import com.teltario.wifi.go.main.button.repeateTextButtonWG;
import com.teltario.wifi.go.main.volatileSpace.VolatileSpace;

public class dlgRenderHelp extends Dialog implements View.OnClickListener, RadioGroup.OnCheckedChangeListener 
{
	private DisplayMetrics dm = new DisplayMetrics();
	
	private RadioGroup rdiogType = null;
	private TextRadioButtonWG radioPC = null;
	private TextRadioButtonWG radioDevice = null;
	private ScrollView svPC = null;
	private ScrollView svDevice = null;
	private repeateTextButtonWG btnHelp = null;
	private repeateTextButtonWG btnOk = null;
	
   public dlgRenderHelp(Context context) 
   {  
       super(context, R.style.TranparentDialog);  
       WindowManager WM = (WindowManager) context.getSystemService("window" );
       WM.getDefaultDisplay().getMetrics(dm);
   }  
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.dlg_render_help);
    	
		rdiogType = (RadioGroup)findViewById(R.id.rhelp_radiog);
		rdiogType.setOnCheckedChangeListener(this);
		radioPC = (TextRadioButtonWG)findViewById(R.id.rhelp_radioPC);
		radioDevice = (TextRadioButtonWG)findViewById(R.id.rhelp_radioDevice);
		svPC = (ScrollView)findViewById(R.id.rhelp_scrollPC);
		svDevice = (ScrollView)findViewById(R.id.rhelp_scrollDevice);
		btnHelp = (repeateTextButtonWG)findViewById(R.id.rhelp_btnHelp);
		btnHelp.setOnClickListener(this);
		// INVISIBLE keeps the button's space in the layout, so hiding it when getFuncSupport
		// returns 44 does not reflow the other views.
		if(VolatileSpace.getInstance().getFuncSupport() == 44)
		{
			btnHelp.setVisibility(View.INVISIBLE);
		}
		else
		{
			btnHelp.setVisibility(View.VISIBLE);
		}
		btnOk = (repeateTextButtonWG)findViewById(R.id.rhelp_btnOk);
		btnOk.setOnClickListener(this);
    }

	@Override
	public void onClick(View v) 
	{
		if(v==btnHelp)
		{
			// The browser is started from the dialog's context; if no app can handle ACTION_VIEW
			// for this URI, startActivity throws ActivityNotFoundException.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://event.example/2012/mb/P8Z77_Series_Motherboards/page2_WIFI.htm"));  
			this.getContext().startActivity(browserIntent);
		}
		else if(v==btnOk)
		{
			dismiss();
		}
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		// Reads the buttons' checked state rather than checkedId; if neither button is checked,
		// both scroll views keep their current visibility.
		if(radioPC.isChecked())
		{
			svPC.setVisibility(View.VISIBLE);
			svDevice.setVisibility(View.INVISIBLE);
		}
		else if(radioDevice.isChecked())
		{
			svPC.setVisibility(View.INVISIBLE);
			svDevice.setVisibility(View.VISIBLE);
		}
	}
}
