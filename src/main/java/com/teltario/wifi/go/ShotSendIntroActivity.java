/*
 * Intro screen that switches a shot-send function on or off by managing a data-port connection to
 * a server. Pressing the enable button either sends a status request on port 5050 or tears down
 * the current data connection. update() reads the socket notifications, picks the first free seat
 * port and connects to it, or offers to replace the current user. OnDialogNotify then either asks
 * the server to replace that user or resets the switch. The data port is shared through
 * WGSktCollection.iShotSendPort, and the on/off flag is kept in VolatileSpace. onResume registers
 * this screen as the observer on 5050 and loads its bitmaps, and onPause undoes both.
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
import com.teltario.wifi.go.main.volatileSpace.VolatileSpace;

import java.util.Observable;
import java.util.Observer;

import lib.com.asus.button.repeateButton;
import lib.com.asus.common.CommonFunc;
import lib.com.asus.dialog.CDialogFactory;
import lib.com.asus.dialog.CDialogResultBase;
import lib.com.asus.socket.NIOSocket.NIONotifyInfo;
import lib.com.asus.uiMaker.UIMaker;

public class ShotSendIntroActivity extends BaseActivity implements View.OnClickListener, repeateButton.RepeatListener, Observer, CDialogFactory.DialogListener{

	/**
	 * Filled in onCreate from the default display; onResume reads densityDpi from it to scale the
	 * bitmaps, so it must be measured before any resume.
	 */
	private DisplayMetrics dm =new DisplayMetrics();
   	// button
	private repeateTextButtonWG	btnEnter = null;
	private repeateTextButtonWG	btnEnable = null;
	// dialog
	private ProgressDialog m_DlgProgress = null;
	// UI
	private RelativeLayout layoutMain = null;
  	/**
  	 * The view and bitmap fields work in pairs: onResume decodes each bitmap and puts it in its
  	 * view, and onPause detaches it and passes it to UIMaker.DestroyImage.
  	 */
  	private ImageView ivBg1 = null;
	private Bitmap bmpBg1 = null;
  	private ImageView ivBg2 = null;
	private Bitmap bmpBg2 = null;
	/**
	 * Looked up and filled only on extra-large screens; on other sizes both stay null, and onPause
	 * tests bmpMark before it touches ivMark.
	 */
	private ImageView ivMark = null;
	private Bitmap bmpMark = null;
	private ImageView ivSketch = null;
	private Bitmap bmpSketch = null;

	public ShotSendIntroActivity() {		
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_shotsend_intro);
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		AttachUI();
	}
	
	public void AttachUI(){
		// get button		
		btnEnter = (repeateTextButtonWG)findViewById(R.id.shotsendintro_btnEnter);
		btnEnter.setOnClickListener(this);
		btnEnable = (repeateTextButtonWG)findViewById(R.id.shotsendintro_btnEnable);
		btnEnable.setOnClickListener(this);
		// UI
		layoutMain = (RelativeLayout)findViewById(R.id.shotsendIntroLayout);
		ivBg1 = (ImageView)findViewById(R.id.shotsendintro_ivBg1);	
		ivBg2 = (ImageView)findViewById(R.id.shotsendintro_ivBg2);
	    // Masks out just the size bits of screenLayout; onResume repeats the same test, so ivMark
	    // and bmpMark are set under the same condition.
	    int screenSize=  this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		if( screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE )
			ivMark = (ImageView)findViewById(R.id.shotsendintro_ivMark);
		ivSketch = (ImageView)findViewById(R.id.shotsendintro_ivSketch);
	}
	
	@Override
	public void onClick(View v){
		// Views are matched by identity against the two buttons; onRepeat routes through here too,
		// so a held button acts like repeated clicks.
		if( v == btnEnter ){
			Intent intentShotSend = new Intent(this, ShotSendActivity.class);
			this.bIsNeedBackToMain = false;
			startActivity(intentShotSend);
		} else if( v == btnEnable ){
			// The stored flag, not the button label, decides whether to connect or disconnect.
			boolean  bIsShotSendWork = VolatileSpace.getInstance().GetIsShotSendWork();
			if( bIsShotSendWork == false ){
				// show Dialog
				CDialogFactory m_DlgFactory = new CDialogFactory(this);
				// The field keeps the wait dialog so that the connect notification, the failure
				// notification or a cancelled replace dialog can dismiss it later.
				m_DlgProgress = (ProgressDialog)m_DlgFactory.CreateWaitDialog(this, 8193, getString(R.string.main_connecting), true, 0);
				m_DlgProgress.show();
				// connect to Sharing
				WGPktHeader m_Header = new WGPktHeader();
				// Only a header is sent, with command 258 and result field 64; no body follows it.
				m_Header.nCmdID = 258;
				m_Header.iResult = 64;
				byte[]pbtCmd=m_Header.serialize();
				// send over the main server connection (port 5050)
				WGSktCollection.getInstance().SendData(5050, pbtCmd.length, pbtCmd);				
			} else{
				// already running, disconnect
				OnDisconnect();
			}
		}
	}
	
	@Override   
	public void onRepeat(View view, int Type, int value){   
		// The type and value arguments are ignored; the view alone chooses the action.
		onClick(view);
	}

	@Override
	public void update(Observable o, Object arg) {
		// Type 1 carries packet bytes that are decoded as commands; type 0 carries socket status
		// codes.
		NIONotifyInfo m_Notify = (NIONotifyInfo)arg;
		
		if (m_Notify.btNotifyType == 1) {
			// receive data from Server or other Clients
			WGPktHeader m_PktHdr = new WGPktHeader();
			// The header is decoded first to read the command; the same bytes are decoded again as
			// WGFuncStatus when the command is 16642.
			m_PktHdr.Deserialize(m_Notify.pbtData);
			if( m_PktHdr.nCmdID== 16642){	
				// server replies live view, then connect to data port
				// get function status
				WGFuncStatus m_FuncStatus = new WGFuncStatus();
				m_FuncStatus.Deserialize(m_Notify.pbtData);
				// search for Server data port
				int iConnectPort = 0;
				// Picks the first empty seat within both iMaxClients and the array length; for
				// example, iPortBase 6000, iMaxClients 4 and ucSeats {1, 0, 0, 0} give port 6001.
				for( int i=0; i < m_FuncStatus.iMaxClients && i < m_FuncStatus.ucSeats.length; i++ ){
					if( m_FuncStatus.ucSeats[i] == 0 ){
						iConnectPort = m_FuncStatus.iPortBase +i;
						break;
					}					
				}
				// Zero means no seat was found, so the else branch offers a takeover instead.
				if( iConnectPort != 0 ){
					// connect now
					String strIP = WGSktCollection.getInstance().GetSktIP(5050);
					if( strIP != "" ){
						// Stored before connecting, so that later notifications and OnDisconnect
						// refer to this port.
						WGSktCollection.getInstance().iShotSendPort = iConnectPort;
						// The socket is created with a 65536 argument, given this observer and
						// only then connected, so the connect result reaches update().
						WGSktCollection.getInstance().CreateSkt(iConnectPort, 65536);
						WGSktCollection.getInstance().AddObserver(iConnectPort, this);
						WGSktCollection.getInstance().Connect(iConnectPort, strIP);
					}
				} else{
					// no free seat, ask whether to replace the current user
					CDialogFactory m_DlgFactory = new CDialogFactory(this);
					// With no free seat, the base port is remembered; when command 20225 arrives
					// later, update() connects to this port.
					WGSktCollection.getInstance().iShotSendPort = m_FuncStatus.iPortBase;
					String strMsg= getString(R.string.only_one_user) + getString(R.string.replace_user);
					// Dialog id 4101 is what OnDialogNotify checks to pick up the user's answer.
					m_DlgFactory.CreateMsgDialog(this, 4101, getString(R.string.main_warning), strMsg, 2).show();
				}
				return;
			} else if( m_PktHdr.nCmdID == 20224){
				// server notifies disconnect
				if( m_Notify.iPort == WGSktCollection.getInstance().iShotSendPort ){
					// Tears down only when the disconnect names the current data port; other ports
					// are ignored.
					OnDisconnect();
					btnEnable.setBtnText(getString(R.string.intro_enable));
				}
			} else if( m_PktHdr.nCmdID == 20225 ){
				// server allow other client replace, connect by myself
				String strIP = WGSktCollection.getInstance().GetSktIP(5050);
				if( strIP != "" ){
					// Uses the port saved in the no-seat branch, not a searched seat.
					int iConnectPort = WGSktCollection.getInstance().iShotSendPort;
					WGSktCollection.getInstance().CreateSkt(iConnectPort, 65536);
					WGSktCollection.getInstance().AddObserver(iConnectPort, this);
					WGSktCollection.getInstance().Connect(iConnectPort, strIP);
				}
			}
		} else if (m_Notify.btNotifyType == 0 ) {
			// socket communication is created
			if( m_Notify.btNotifyCode == 17 ){
				// Code 17 records the notifying port as the data port and turns the switch on.
				WGSktCollection.getInstance().iShotSendPort = m_Notify.iPort;
				SetFuncSwitch(true);
				// dismiss waiting bar
				if( m_DlgProgress != null ) m_DlgProgress.dismiss();				
			} else if( m_Notify.btNotifyCode == 18 ){
				// Code 18 turns the switch off, removes this observer and closes that port before
				// warning the user.
				SetFuncSwitch(false);
				// delete socket
				WGSktCollection.getInstance().DeleteObserver(m_Notify.iPort, this);
				WGSktCollection.getInstance().Disconnect(m_Notify.iPort);
				// dismiss waiting bar
				if( m_DlgProgress != null ) m_DlgProgress.dismiss();
				CDialogFactory m_DlgFactory = new CDialogFactory(this);
				m_DlgFactory.CreateMsgDialog(this, 0, getString(R.string.main_warning), getString(R.string.main_disconnected), 1).show();
			}			
		}
	}
	
	@Override
	public void OnDialogNotify(CDialogResultBase m_dialogResult) {
		// Only the replace dialog is handled; other dialog ids pass through untouched.
		if (m_dialogResult.iIdentify == 4101) {
			if (m_dialogResult.btResult == CDialogResultBase.RESULT_OK) {
				// server, please start force replace process
				WGPktHeader m_Header = new WGPktHeader();
				// OK sends command 3840 on port 5050; the actual connect happens when command
				// 20225 arrives in update().
				m_Header.nCmdID = 3840;
				m_Header.iResult = 64;
				byte[]pbtCmd=m_Header.serialize();
				WGSktCollection.getInstance().SendData(5050, pbtCmd.length, pbtCmd);							
			} else if (m_dialogResult.btResult == CDialogResultBase.RESULT_CANCEL) {
				// reset function
				SetFuncSwitch(false);
				// delete socket
				WGSktCollection.getInstance().DeleteObserver(WGSktCollection.getInstance().iShotSendPort, this);
				// Cancel removes the observer from, and disconnects, the base port saved in the
				// no-seat branch.
				WGSktCollection.getInstance().Disconnect(WGSktCollection.getInstance().iShotSendPort);
				// dismiss waiting bar
				if( m_DlgProgress != null ) m_DlgProgress.dismiss();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
    	CommonFunc.setActivity(this, 129);
		// add socket observer
		WGSktCollection.getInstance().AddObserver(5050, this);
		// BG setting
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Sources are treated as default density and scaled to the screen's densityDpi; bmpBg1 is
		// decoded without these options.
		options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
		options.inTargetDensity = dm.densityDpi;
		options.inScaled=true;
		// BG setting
		bmpBg1 = UIMaker.getInstance().CreateImage(this, R.drawable.ipad_bg01, null);	
		ivBg1.setImageBitmap(bmpBg1);
		bmpBg2 = UIMaker.getInstance().CreateImage(this, R.drawable.pic_bg01, options);
		ivBg2.setImageBitmap(bmpBg2);
		// mark setting
	    int screenSize=  this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		if( screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE ){
			bmpMark = UIMaker.getInstance().CreateImage(this, R.drawable.capture_small_icon, options);
			ivMark.setImageBitmap(bmpMark);
		}
		// sketch setting
		bmpSketch = UIMaker.getInstance().CreateImage(this, R.drawable.capture, options);
		ivSketch.setImageBitmap(bmpSketch);
		//  show UI
		layoutMain.setVisibility(View.VISIBLE);
		// check on/off
		boolean bIsShotSendWork = VolatileSpace.getInstance().GetIsShotSendWork();
		// The label is rebuilt from the stored flag on every resume.
		if( bIsShotSendWork == false ) btnEnable.setBtnText(getString(R.string.intro_enable));
		else btnEnable.setBtnText(getString(R.string.intro_disable));
   	}

	@Override
	public void onPause() {
		// Removing the 5050 observer pairs with onResume, so status replies stop reaching this
		// screen while it is paused.
		super.onPause();
		// delete observer
		WGSktCollection.getInstance().DeleteObserver(5050, this);
		// hide UI
		layoutMain.setVisibility(View.INVISIBLE);
		// BG
		if( bmpBg1 != null ){
			// Each view drops its bitmap before DestroyImage, so it no longer holds a destroyed
			// bitmap.
			ivBg1.setImageBitmap(null);
			UIMaker.getInstance().DestroyImage(bmpBg1);
		}
		if( bmpBg2 != null ){
			ivBg2.setImageBitmap(null);
			UIMaker.getInstance().DestroyImage(bmpBg2);
		}
		// mark
		if( bmpMark != null ){
			ivMark.setImageBitmap(null);
			UIMaker.getInstance().DestroyImage(bmpMark);
		}
		// sketch
		if( bmpSketch != null ){
			ivSketch.setImageBitmap(null);
			UIMaker.getInstance().DestroyImage(bmpSketch);
		}
		System.gc();
	}

	/**
	 * Only the data-port observer is removed here; onPause has already removed the 5050 one.
	 */
	@Override
	public void onDestroy() {		
		// remove data port observer
		WGSktCollection.getInstance().DeleteObserver(WGSktCollection.getInstance().iShotSendPort, this);
		super.onDestroy();        
	}

	@Override
	public void onBackPressed(){
		super.onBackPressed();
	}
	
	/**
	 * Serves both the enable button while the function is on and the server's disconnect notice;
	 * it removes the observer, closes the data port, then clears the flag and label.
	 */
	private void OnDisconnect(){
		// delete socket
		WGSktCollection.getInstance().DeleteObserver(WGSktCollection.getInstance().iShotSendPort, this);
		WGSktCollection.getInstance().Disconnect(WGSktCollection.getInstance().iShotSendPort);
		// set function switch
		SetFuncSwitch(false);
	}
	
	/**
	 * Keeps the VolatileSpace flag and the button label in step: true shows the disable label and
	 * false shows the enable label.
	 */
	private void SetFuncSwitch(boolean bValue ){
		// set to volatile space
		VolatileSpace.getInstance().SetIsShotSendWork(bValue);
		// set button
		if( bValue == true ) btnEnable.setBtnText(getString(R.string.intro_disable));
		else btnEnable.setBtnText(getString(R.string.intro_enable));
	}

}
