/*
 * Asks for a password for one device and sends it as a WGPktPWInfo packet through WGSktCollection
 * on socket 5050. The device name shown and used as the remember-me key comes from a private
 * WGPktDevInfo built in the constructor. A password saved earlier in configBank prefills the field
 * and ticks the box. On OK, a ticked box stages the name and password in configBank's public
 * fields, and an unticked box clears any saved entry. Cancel disconnects socket 5050 instead of
 * sending anything.
 */
package com.teltario.wifi.go.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.teltario.wifi.go.R;
import com.teltario.wifi.go.main.button.repeateTextButtonWG;
import com.teltario.wifi.go.main.configBank.configBank;
import com.teltario.wifi.go.main.packet.WGPktDevInfo;
import com.teltario.wifi.go.main.packet.WGPktPWInfo;
import com.teltario.wifi.go.main.socket.WGSktCollection;

import lib.com.asus.compound_control.ImageCheckBox;

public class dlgPW extends Dialog implements View.OnClickListener{

	private DisplayMetrics dm = new DisplayMetrics(); 
	
	private TextView tvNameValue = null; 
	private EditText editPW = null; 
	private repeateTextButtonWG btnOk = null; 
	private repeateTextButtonWG btnCancel = null; 
	private ImageCheckBox cboxRememberMe = null; 
	
	private WGPktDevInfo m_CurDevInfo = null; 
	/**
	 * The constructor builds its own WGPktDevInfo from the caller's serialized bytes instead of
	 * keeping the caller's reference.
	 */
	public dlgPW(Context context, WGPktDevInfo m_DevInfo) {
		super(context, R.style.TranparentDialog);
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE); 
		wm.getDefaultDisplay().getMetrics(dm); 

		//keep a copy of the device info
		m_CurDevInfo = new WGPktDevInfo(); 
		byte[] pbtDevInfo = m_DevInfo.serialize(); 
		m_CurDevInfo.Deserialize(pbtDevInfo); 
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dlg_password);
		
		tvNameValue = (TextView)findViewById(R.id.pw_tvNameValue); 
		// Only the first iDevNameLen chars of wszDevName form the name. The same slice is rebuilt
		// below as the configBank key.
		tvNameValue.setText(String.valueOf(m_CurDevInfo.wszDevName, 0, m_CurDevInfo.iDevNameLen)); 
		
		editPW =  (EditText)findViewById(R.id.pw_editPW); 
		btnOk = (repeateTextButtonWG)findViewById(R.id.pw_btnOk); 
		btnOk.setOnClickListener(this); 
		btnCancel = (repeateTextButtonWG)findViewById(R.id.pw_btnCancel); 
		btnCancel.setOnClickListener(this); 
		
		cboxRememberMe = (ImageCheckBox)findViewById(R.id.pw_cboxRemember); 
		String strName = String.valueOf(m_CurDevInfo.wszDevName, 0, m_CurDevInfo.iDevNameLen); 
		// A non-empty saved password prefills the field and ticks the box. An empty one leaves
		// both cleared, so the box state always matches whether a password is stored.
		String strRememberMePW = configBank.getInstance().getRememberMePW(strName); 
		if(0 != strRememberMePW.compareTo(""))
		{
			editPW.setText(strRememberMePW); 
			cboxRememberMe.setChecked(true); 
		}
		else
		{
			editPW.setText(""); 
			cboxRememberMe.setChecked(false); 
		}
	}
	
    
    
	@Override  
	public void onClick(View v) {  
		if(v == btnCancel)
		{
			// Cancelling drops the connection on socket 5050 rather than just hiding the dialog.
			WGSktCollection.getInstance().Disconnect(5050); 
			dismiss(); 
		}
		else if(v == btnOk)
		{
			WGPktPWInfo m_PWInfo = new WGPktPWInfo(); 
			m_PWInfo.nCmdID = 259; 
			String strInputPW = editPW.getText().toString(); 
			m_PWInfo.wszPassword = strInputPW.toCharArray(); 
			// The length is a char count, not a byte count.
			m_PWInfo.iPasswordLen = strInputPW.length(); 
			
			String strName = String.valueOf(m_CurDevInfo.wszDevName, 0, m_CurDevInfo.iDevNameLen);
			// A ticked box only sets staging fields and the bRememberMeNeedToSave flag here;
			// setRememberMePW is not called. An unticked box clears the stored password, but only
			// if one is currently saved.
			if(cboxRememberMe.isChecked())
			{
				configBank.getInstance().bRememberMeNeedToSave = true; 
				configBank.getInstance().StrRememberMeName = strName; 
				configBank.getInstance().StrRememberMePW = strInputPW; 
			}
			else
			{
				String strRememeberMePW = configBank.getInstance().getRememberMePW(strName); 
				if(0 != strRememeberMePW.compareTo(""))
					configBank.getInstance().setRememberMePW(strName, "");
			}
			
			
			// The serialized packet goes out on socket 5050 together with its own byte length, and
			// then the dialog closes.
			byte[] pbtPWInfo = m_PWInfo.serialize(); 
			WGSktCollection.getInstance().SendData(5050, pbtPWInfo.length, pbtPWInfo); 
			dismiss(); 
		}
	}
}
