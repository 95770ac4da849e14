/*
 * Entry screen for keyboard and mouse mode. The Enter button sends a request on channel 5050 and
 * shows a waiting dialog, and update handles what comes back. A function status reply picks the
 * first free seat and connects KMWiFiSocket to that port. When no seat is free, a confirm dialog
 * appears: OK sends command 3840, and Cancel disconnects and closes the wait. A 20225 packet
 * connects to the port already stored. A Connected notice opens KeyboardMouseActivity, and a
 * Disconnected notice shows a warning. The screen listens on 5050 only between onResume and
 * onPause.
 */
package com.teltario.wifi.go;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.teltario.wifi.go.main.button.repeateTextButtonWG;
import com.teltario.wifi.go.main.packet.WGFuncStatus;
import com.teltario.wifi.go.main.packet.WGPktHeader;
import com.teltario.wifi.go.main.socket.WGSktCollection;
import com.teltario.wifi.go.wi_keyboard_mouse.socket.KMWiFiSocket;

import java.util.Observable;
import java.util.Observer;

import lib.com.asus.button.repeateButton;
import lib.com.asus.common.CommonFunc;
import lib.com.asus.dialog.CDialogFactory;
import lib.com.asus.dialog.CDialogResultBase;
import lib.com.asus.socket.NIOSocket.NIONotifyInfo;
import lib.com.asus.uiMaker.UIMaker;

public class KeyboardMouseIntroActivity extends BaseActivity
		implements View.OnClickListener, repeateButton.RepeatListener, Observer, CDialogFactory.DialogListener {
	
	// Windows Information
	private DisplayMetrics dm = new DisplayMetrics();
	
	// Views
    private repeateTextButtonWG btnEnter = null;
    private repeateTextButtonWG btnSetting = null;
    
    private ProgressDialog m_DlgProgress = null;
    
    private RelativeLayout layoutMain = null;
    private ImageView ivBg1 = null;
    private Bitmap bmpBg1 = null;
    private ImageView ivBg2 = null;
    private Bitmap bmpBg2 = null;
    private ImageView ivMark = null;
    private Bitmap bmpMark = null;
    private ImageView ivSketch = null;
    private Bitmap bmpSketch = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	// Set the content view for the activity
    	setContentView(R.layout.activity_keyboard_mouse_intro);
    		
    	// Get window size
       	getWindowManager().getDefaultDisplay().getMetrics(dm);

       	// Initialize UI View
        AttachUI();
	}
	
	public void AttachUI() {
        btnEnter = (repeateTextButtonWG)findViewById(R.id.kmintro_btnEnter);
        btnEnter.setOnClickListener(this);
        btnSetting = (repeateTextButtonWG)findViewById(R.id.kmintro_btnSetting);
        btnSetting.setOnClickListener(this);
        
        layoutMain = (RelativeLayout)findViewById(R.id.kmIntroLayout);
        
        ivBg1 = (ImageView)findViewById(R.id.kmintro_ivBg1);
        ivBg2 = (ImageView)findViewById(R.id.kmintro_ivBg2);
        if((getResources().getConfiguration().screenLayout&Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
           	ivMark = (ImageView)findViewById(R.id.kmintro_ivMark);
        }
        ivSketch = (ImageView)findViewById(R.id.kmintro_ivSketch);
	}
	
	@Override
	public void onClick(View v) {
		if(v == btnEnter) {
			WGPktHeader m_Header = new WGPktHeader();
			
			// Sends a header-only packet on channel 5050. Its reply reaches update only while this
			// screen is registered as an observer there, which onResume sets up.
			m_Header.nCmdID = 258;
			m_Header.iResult = 16;
			byte[] pbtCmd = m_Header.serialize();
			WGSktCollection.getInstance().SendData(5050, pbtCmd.length, pbtCmd);
			
			CDialogFactory m_DlgFactory = new CDialogFactory(this);
			// Wait dialog with identifier 8193. It is dismissed on Connected, on Disconnected, or
			// when the replace prompt is cancelled.
			m_DlgProgress = (ProgressDialog)m_DlgFactory.CreateWaitDialog(this,
									8193,
									getString(R.string.main_connecting), true, 0);
			m_DlgProgress.show();
		}
		else if(v == btnSetting) {
			Intent intentKMCfg = new Intent(this, KeyboardMouseCfgActivity.class);
			// Cleared before moving to another of this app's screens, as is also done before
			// opening KeyboardMouseActivity.
			bIsNeedBackToMain = false;
			startActivity(intentKMCfg);
		}
	}
	
	@Override
	public void onRepeat(View v, int repCount, int Type){
		onClick(v);
	}
	
	@Override
	public void update(Observable observable, Object data) {
		// Every notice from the 5050 channel and from KMWiFiSocket arrives here and is told apart
		// by btNotifyType and btNotifyCode.
		NIONotifyInfo m_Notify = (NIONotifyInfo)data;
		
		if(m_Notify.btNotifyType == 1) { // Receive data notify
			WGPktHeader m_PktHdr = new WGPktHeader();
			// Only the header is decoded first to read the command id. For a function status
			// reply, the same bytes are then decoded again as the larger WGFuncStatus.
			m_PktHdr.Deserialize(m_Notify.pbtData);
			
			if(m_PktHdr.nCmdID == 16642) { // Function status response
				WGFuncStatus m_FuncStatus = new WGFuncStatus();
				m_FuncStatus.Deserialize(m_Notify.pbtData);
				
				// Pick the first free seat
				int iConnectPort = 0;
				int i = 0;
				// The loop stops at whichever is smaller, iMaxClients or the seat array length, so
				// neither bound overruns. A seat value of 0 means free. For example, with
				// iPortBase 6000 and seats {1, 0, 1}, the port is 6001.
				for(i = 0; i < m_FuncStatus.iMaxClients && i < m_FuncStatus.ucSeats.length; i++) {
					if(m_FuncStatus.ucSeats[i] == 0) {
						iConnectPort = m_FuncStatus.iPortBase+i;
						break;
					}
				}
				
				// 0 is the "nothing found" marker, so every seat being taken leads to the
				// replace-user prompt.
				if(iConnectPort != 0) {
					// The keyboard and mouse socket connects to the same host as channel 5050, on
					// the chosen seat port.
					String strIP = WGSktCollection.getInstance().GetSktIP(5050);
					
					if(strIP != "") {
						// The port is stored before connecting, and this screen subscribes to
						// KMWiFiSocket so that its Connected or Disconnected notice reaches the
						// branch below.
						WGSktCollection.getInstance().iKeyboardMousePort = iConnectPort;
						KMWiFiSocket.getInstance().addObserver(this);
						KMWiFiSocket.getInstance().Connect(strIP, iConnectPort);
					}	
				}
				else {
					// pop up dialog
					CDialogFactory m_DlgFactory = new CDialogFactory(this);
					// With no free seat, the base port is stored. The 20225 branch then connects
					// to it, and the Cancel branch of OnDialogNotify disconnects it.
					WGSktCollection.getInstance().iKeyboardMousePort = m_FuncStatus.iPortBase;
					String strMsg = getString(R.string.only_one_user) + getString(R.string.replace_user);
					// Identifier 4101 is the one OnDialogNotify matches to handle the user's
					// answer.
					m_DlgFactory.CreateMsgDialog(this, 4101,
							getString(R.string.main_warning), strMsg, 2).show();
				}
			}
			else if(m_PktHdr.nCmdID == 20225) {

				// Unlike the status reply, no seat search happens here; the port saved earlier in
				// iKeyboardMousePort is reused.
				String strIP = WGSktCollection.getInstance().GetSktIP(5050);
				
				if(strIP != "") {
					int iConnectPort = WGSktCollection.getInstance().iKeyboardMousePort;
					KMWiFiSocket.getInstance().addObserver(this);
					KMWiFiSocket.getInstance().Connect(strIP, iConnectPort);
				}
			}
		}
		else if(m_Notify.btNotifyType == 0) { // Channel status 
			if(m_Notify.btNotifyCode == 17) { // Connected
				// Records the port that actually connected before handing over to
				// KeyboardMouseActivity.
				WGSktCollection.getInstance().iKeyboardMousePort = m_Notify.iPort;
				
				// Unsubscribes before leaving, so later KMWiFiSocket notices no longer reach this
				// screen.
				KMWiFiSocket.getInstance().deleteObserver(this);

				Intent intentKM = new Intent(this, KeyboardMouseActivity.class);
				bIsNeedBackToMain = false;
				startActivity(intentKM);

				if(m_DlgProgress != null) {
					m_DlgProgress.dismiss();
				}
			}
			else if(m_Notify.btNotifyCode == 18) { // Disconnected
				// Both unregistering and disconnecting use the port carried in the notice, so
				// whichever channel dropped is the one that is closed.
				WGSktCollection.getInstance().DeleteObserver(m_Notify.iPort, this);
				WGSktCollection.getInstance().Disconnect(m_Notify.iPort);
				
				if(m_DlgProgress != null) {
					m_DlgProgress.dismiss();
				}
				
				CDialogFactory m_DlgFactory = new CDialogFactory(this);
				m_DlgFactory.CreateMsgDialog(this,
						0, getString(R.string.main_warning), getString(R.string.main_disconnected), 1).show();
			}
		}
	}

	@Override
	public void OnDialogNotify(CDialogResultBase m_dialogResult) {
		// Only the replace-user prompt is handled; answers from other dialogs are ignored.
		if(m_dialogResult.iIdentify == 4101) {
			if(m_dialogResult.btResult == CDialogResultBase.RESULT_OK) {
				WGPktHeader m_Header = new WGPktHeader();
				
				m_Header.nCmdID = 3840;
				m_Header.iResult = 16;
				byte[] pbtCmd = m_Header.serialize();
				// Sent on channel 5050. Its outcome comes back through update, not through this
				// method.
				WGSktCollection.getInstance().SendData(5050, pbtCmd.length, pbtCmd);
			}
			else if(m_dialogResult.btResult == CDialogResultBase.RESULT_CANCEL) {
				// Closes the port stored when no seat was free and ends the wait started by the
				// Enter button.
				WGSktCollection.getInstance().DeleteObserver(WGSktCollection.getInstance().iKeyboardMousePort, this);
				WGSktCollection.getInstance().Disconnect(WGSktCollection.getInstance().iKeyboardMousePort);
				
				if(m_DlgProgress != null) {
					m_DlgProgress.dismiss();
				}
			}
		}
	}
	
	@Override 
	public void onResume() { 
		super.onResume(); 
		
		// Pairs with DeleteObserver in onPause, so replies arriving while the screen is paused are
		// not delivered here.
		WGSktCollection.getInstance().AddObserver(5050, this);
		CommonFunc.setActivity(this, 81);

		// Scales from the default 160 dpi to the device's dpi for the second background, the mark
		// and the sketch. The first background gets null options.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
    	options.inTargetDensity = dm.densityDpi;
    	options.inScaled = true;
    	
    	bmpBg1 = UIMaker.getInstance().CreateImage(this, R.drawable.ipad_bg01, null);
    	ivBg1.setImageBitmap(bmpBg1);
    	bmpBg2 = UIMaker.getInstance().CreateImage(this, R.drawable.pic_bg01, options);
    	ivBg2.setImageBitmap(bmpBg2);
        if((getResources().getConfiguration().screenLayout&Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
        	bmpMark = UIMaker.getInstance().CreateImage(this, R.drawable.keyboard_small_icon, options);
        	ivMark.setImageBitmap(bmpMark); 
        }
    	bmpSketch = UIMaker.getInstance().CreateImage(this, R.drawable.keyboard_mouse, options);
    	ivSketch.setImageBitmap(bmpSketch);
		
		layoutMain.setVisibility(View.VISIBLE);
	}
 
	@Override 
	public void onPause() { 
		super.onPause(); 
		
		// Stops listening before the images are released, so update no longer runs for this paused
		// screen.
		WGSktCollection.getInstance().DeleteObserver(5050, this);
		layoutMain.setVisibility(View.INVISIBLE);
		
		if(bmpBg1 != null) {
			ivBg1.setImageBitmap(null);
			UIMaker.getInstance().DestroyImage(bmpBg1);
		}
		if(bmpBg2 != null) {
			ivBg2.setImageBitmap(null);
			UIMaker.getInstance().DestroyImage(bmpBg2);
		}
		if(bmpMark != null) {
			ivMark.setImageBitmap(null);
			UIMaker.getInstance().DestroyImage(bmpMark);
		}
		if(bmpSketch != null) {
			ivSketch.setImageBitmap(null);
			UIMaker.getInstance().DestroyImage(bmpSketch);
		}
		// Requests collection right after the four bitmaps are released.
		System.gc();
	}
	
	@Override 
	public void onDestroy() { 
		super.onDestroy(); 
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
