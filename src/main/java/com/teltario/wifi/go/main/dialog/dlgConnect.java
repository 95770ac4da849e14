/*
 * Shows a dialog that asks for a device IP address, prefilled with the last address the user
 * entered. On OK, the typed text is saved back to configBank as the new last-input IP. It is then
 * handed to the registered DevConnectListener and the dialog closes. On Cancel, it only closes.
 */
package com.teltario.wifi.go.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.teltario.wifi.go.R;
import com.teltario.wifi.go.main.button.repeateTextButtonWG;
import com.teltario.wifi.go.main.configBank.configBank;

public class dlgConnect extends Dialog implements View.OnClickListener{

	
	private DevConnectListener m_DevConnectListener = null; 
	private DisplayMetrics dm = new DisplayMetrics(); 
	
	private EditText editIP = null; 
	private repeateTextButtonWG btnOk = null; 
	private repeateTextButtonWG btnCancel = null; 
	
	private String strIP = ""; 
	
	public dlgConnect(Context context) {
		super(context, R.style.TranparentDialog);
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE); 
		wm.getDefaultDisplay().getMetrics(dm); 
		// The stored IP is read here, before onCreate runs, and onCreate copies it into the edit
		// box.
		strIP = configBank.getInstance().getLastInputIP(); 
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dlg_connect);
		
		editIP = (EditText)findViewById(R.id.connect_editIP); 
		//edit the last remember IP
		editIP.setText(strIP); 
		btnOk = (repeateTextButtonWG)findViewById(R.id.connect_btnOk); 
		btnOk.setOnClickListener(this); 
		btnCancel = (repeateTextButtonWG)findViewById(R.id.connect_btnCancel); 
		btnCancel.setOnClickListener(this); 
	}
	
    public void setDevConnectListener(DevConnectListener l) {  
    	m_DevConnectListener = l; 
    }  
    
	/**
	 * The callback receives the raw text exactly as typed. It is not trimmed or validated, so it
	 * may be an empty string.
	 */
	public interface DevConnectListener {  
		public void OnDevConnect(String strIP); 
	}
	
	@Override  
	public void onClick(View v) {  
		// Views are matched by reference against the two buttons found in onCreate, so onClick
		// relies on onCreate having run first.
		if(v == btnCancel)
		{
			dismiss(); 
		}
		else if(v == btnOk)
		{
			//record the last input IP
			String strIP = editIP.getText().toString(); 
			// The value is saved before the listener check, so the next dialog is prefilled even
			// when no listener was set.
			configBank.getInstance().setLastInputIP(strIP); 
			if ( m_DevConnectListener != null) {  
				m_DevConnectListener.OnDevConnect(strIP);  
			} 
			// dismiss runs after the callback returns, which means the dialog is still showing
			// while the listener works.
			dismiss(); 
		}
	}
	  
}
