/*
 * Connects to a remote desktop session from an intro screen. The enter button, or an OpenFunc
 * intent extra of 32, shows a wait dialog and sends a request header on port 5050, and update()
 * reads the status reply to pick a free seat port. It then asks for extended or main-screen mode,
 * offers to replace the current user when no seat is free, or connects straight to the seat port.
 * When that socket reports connected, it registers as the receiver event listener, sets the static
 * extended-desk flag and starts MyReceiverActivity. It answers that activity's ready event with a
 * mode command. Replies on 5050 reach update() only between onResume and onPause, because the
 * observer is added and removed there.
 */
package com.teltario.wifi.go;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.teltario.wifi.go.main.button.repeateTextButtonWG;
import com.teltario.wifi.go.main.packet.WGFuncStatus;
import com.teltario.wifi.go.main.packet.WGPktDevInfo;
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

/**
 * One instance serves as click and repeat handler, socket observer, dialog result listener and
 * MyReceiverActivity event listener, so all of the connection flow runs through its own callbacks.
 */
public class MyReceiverIntroActivity extends BaseActivity implements View.OnClickListener, repeateButton.RepeatListener, Observer, CDialogFactory.DialogListener, MyReceiverActivity.OnReceiverEventListener {
	private DisplayMetrics dm    = new DisplayMetrics();
	private repeateTextButtonWG		btnEnter	= null;
	ProgressDialog m_DlgProgress = null;
	/**
	 * Set to 1 only when the mode dialog 4103 returns OK, otherwise 0. It is read when the socket
	 * connects, to set the extended-desk flag, and on RECEIVER_READY, to fill ucReserve[0].
	 */
	private int		iExtendedDesktopType = 0;
	/**
	 * Request code passed to startActivityForResult; onActivityResult only calls super, so the
	 * result is not read.
	 */
	private	int		iActivityID	=	1416;
	
	private	RelativeLayout	layoutMain	=	null;
	private	ImageView		ivBg1		=	null;
	private	Bitmap			bmpBg1		=	null;
	private	ImageView		ivBg2		=	null;
	private	Bitmap			bmpBg2		=	null;
	private	ImageView		ivMark		=	null;
	private	Bitmap			bmpMark		=	null;
	private	ImageView		ivSketch	=	null;
	private	Bitmap			bmpSketch	=	null;
	/**
	 * Copied from the intent extra in onCreate. 32 starts the connection at once, and any non-zero
	 * value also skips the mode dialog. It is reset to 0 before a direct connect.
	 */
	private	int				iOpenFunc		=	0;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Keeps the display on while this screen is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_remote_desktop_intro);
		// dm.densityDpi is later used in onResume as the target density for scaling bitmaps.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		AttachUI();
		
		// Open the remote desktop automatically when requested by the intent
		iOpenFunc	=	getIntent().getIntExtra("OpenFunc", 0);
		// AttachUI must run first, since btnEnter is only assigned there and onClick compares the
		// view against it.
		if(iOpenFunc == 32){
			onClick(btnEnter);
		}
	}
	
	/**
	 * AttachUI()
	 * This function is used to attaching UI
	 */
	public void AttachUI() {
		btnEnter	= (repeateTextButtonWG)findViewById(R.id.remoteintro_btnEnter);
		btnEnter.setOnClickListener(this);
				
		ivSketch	=	(ImageView)findViewById(R.id.remoteintro_ivSketch);
		// A function-support value of 44 selects the alternate background; onResume later sets the
		// image bitmap separately from this background.
		if(VolatileSpace.getInstance().getFuncSupport() == 44){
			ivSketch.setBackgroundResource(R.drawable.remote_desktop_02);
		}else{
			ivSketch.setBackgroundResource(R.drawable.remote_desktop);
		}
		layoutMain	=	(RelativeLayout)findViewById(R.id.remotedesktopIntroLayout);
		ivBg1		=	(ImageView)findViewById(R.id.remoteintro_ivBg1);
		ivBg2		=	(ImageView)findViewById(R.id.remoteintro_ivBg2);
		// ivMark is looked up only on extra-large screens and stays null elsewhere. onResume
		// repeats this check, and onPause only touches ivMark when bmpMark was created.
		if ((getResources().getConfiguration().screenLayout &Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			ivMark	=	(ImageView)findViewById(R.id.remoteintro_ivMark);
		}
	}
	
	/**
	 * onClick()	Override
	 * This function is used to handle onClick event
	 * @see View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		if (v == btnEnter) {	// Enter button
			CDialogFactory m_DlgFactory	= new CDialogFactory(this);
			// The stored dialog is dismissed later when the socket connects or disconnects, or
			// when the user declines replacing the other user.
			m_DlgProgress		= (ProgressDialog)m_DlgFactory.CreateWaitDialog(this, 8193, getString(R.string.main_connecting), true, 0);
			m_DlgProgress.show();	// Show the progress and connecting main socket

			WGPktHeader	m_Header	= new WGPktHeader();
			m_Header.nCmdID	= 258;				// Going to reserve
			m_Header.iResult	= 32;	// With the remote desktop status
			
			byte[] pbtCmd = m_Header.serialize();
			// The reply arrives asynchronously in update() through the observer on 5050 that
			// onResume registers.
			WGSktCollection.getInstance().SendData(5050, pbtCmd.length, pbtCmd);
		}
	}
	
	/**
	 * onRepeat()	Override
	 * This function is used to handle onRepeat event
	 * It actually use onClick function to process
	 * @see repeateButton.RepeatListener#onRepeat(android.view.View, int, int)
	 */
	@Override
	public void onRepeat(View view, int howlong, int repeatcount) {
		// A repeated press is treated as another click, so each repeat sends another request.
		onClick(view);
	}
	
	/**
	 * update()
	 * This function will be called when a new msg received from observable object
	 */
	@Override
	public void update(Observable o, Object arg) {
		NIONotifyInfo m_Notify 	= (NIONotifyInfo)arg;
		// Type 1 carries packet bytes in pbtData, while type 0 reports socket state through
		// btNotifyCode and iPort.
		if (m_Notify.btNotifyType == 1) {
			WGPktHeader	m_PktHdr	= new WGPktHeader();
			// The header is decoded first only to read the command id; the same bytes are then
			// decoded again as a WGFuncStatus.
			m_PktHdr.Deserialize(m_Notify.pbtData);
			if (m_PktHdr.nCmdID == 16642) {			// the command of status
				WGFuncStatus m_FuncStatus = new WGFuncStatus();
				m_FuncStatus.Deserialize(m_Notify.pbtData);
				int iConnectPort = 0;
				// The first zero seat among the first iMaxClients gives the port. For example,
				// with iPortBase 6000 and seats [1, 0, 0], i is 1 and the port is 6001. If
				// iMaxClients is 0 or every seat is taken, iConnectPort stays 0.
				for (int i = 0; i < m_FuncStatus.iMaxClients; i++) {				// Loop for all of the status to check whether is in used
					if (m_FuncStatus.ucSeats[i] == 0) {
						iConnectPort = m_FuncStatus.iPortBase + i;
						break;
					}
				}
				if (iConnectPort != 0) {
					String strIP = WGSktCollection.getInstance().GetSktIP(5050);	
					if (strIP != "") {
						// Stored in the shared collection so the mode dialog handler and
						// MyReceiverActivity use the same port.
						WGSktCollection.getInstance().iRemoteDesktopPort	= iConnectPort;
						// The connect is deferred here: returning leaves the socket uncreated
						// until OnDialogNotify handles dialog 4103.
						if (m_FuncStatus.ucReserve[0] == (byte)1 && iOpenFunc == 0) {	// New receiver (support Multi-monitor)
							MyReceiverActivity.setSupportExtendedDesk(true);
							iExtendedDesktopType = 0;
							CDialogFactory m_DlgFactory	= new CDialogFactory(this);
							m_DlgFactory.CreateRDesktopModeDialog(this, 4103, getString(R.string.func_name_remote_desktop), getString(R.string.rd_enable_extended_desktop), 2, getString(R.string.rd_extended_mode), getString(R.string.rd_main_screen_mode)).show();
							return;
						}
						// Clearing the flag lets a later status reply show the mode dialog again.
						iOpenFunc	=	0;
						MyReceiverActivity.setSupportExtendedDesk(false);
						iExtendedDesktopType = 0;
						WGSktCollection.getInstance().CreateSkt(iConnectPort, 1024);	// Create a socket with the specific port
						WGSktCollection.getInstance().AddObserver(iConnectPort, this);				// Add this activity to observer
								
						// The result comes back as a type 0 notification with code 17 or 18.
						WGSktCollection.getInstance().Connect(iConnectPort, strIP);					// Connect the socket with specific port and IP
					}
				} else {
					CDialogFactory m_DlgFactory	= new CDialogFactory(this);
					// With no free seat, the base port is saved so that both the replace path and
					// the cancel path use the first seat's port.
					WGSktCollection.getInstance().iRemoteDesktopPort	= m_FuncStatus.iPortBase;
						// The user number is on limited, need to replace the user or not
					String strMsg = getString(R.string.only_one_user);	// Only one user
					strMsg += getString(R.string.replace_user);	// Do you want to replace the user?
					m_DlgFactory.CreateMsgDialog(this, 4101, getString(R.string.main_warning), strMsg, 2).show();
				}
			} else if (m_PktHdr.nCmdID == 20225) {		// Replace user
				// This reply follows the 3840 request that OnDialogNotify sends on OK of dialog
				// 4101. It connects to the port saved in the no-seat branch.
				String strIP = WGSktCollection.getInstance().GetSktIP(5050);
				if (strIP != "") {
					int iConnectPort = WGSktCollection.getInstance().iRemoteDesktopPort;
					WGSktCollection.getInstance().CreateSkt(iConnectPort, 1024);	// Create a socket with the specific port
					WGSktCollection.getInstance().AddObserver(iConnectPort, this);				// Add this activity to observer
					WGSktCollection.getInstance().Connect(iConnectPort, strIP);					// Connect the socket with specific port and IP
				}
			}
		} else if (m_Notify.btNotifyType == 0) {
			if (m_Notify.btNotifyCode == 17) {		// Connected
				// The port reported by the socket replaces the stored one, so later sends use the
				// port that actually connected.
				WGSktCollection.getInstance().iRemoteDesktopPort	=	m_Notify.iPort;
				// The listener is static, so MyReceiverActivity forwards its ready, before-destroy
				// and destroy events to this instance.
				MyReceiverActivity.setOnReceiverEventListener(this);
				// MyReceiverActivity.onCreate reads this static flag to set its button hover
				// state.
				if (iExtendedDesktopType == 1) {
					MyReceiverActivity.setExtendedDesk(true);
				} else {
					MyReceiverActivity.setExtendedDesk(false);
				}
				Intent intentRemoteDesktop = new Intent(this, MyReceiverActivity.class);
				Bundle			bundle		= new Bundle();
				WGPktDevInfo	m_DevInfo	= new WGPktDevInfo();
				m_DevInfo = VolatileSpace.getInstance().GetRemoteDevInfo();
				// Without device info the activity is not started, but the wait dialog is still
				// dismissed below.
				if (m_DevInfo != null) {
					String strIP = String.valueOf(m_DevInfo.wszIP,0,m_DevInfo.iIPLen);	// Get IP string
					bundle.putString("ASUSReceiver", strIP);		// IP	
					byte btPCOSMajorVersion = VolatileSpace.getInstance().getPCOSMajorVersion();
					byte btPCOSMinorVersion = VolatileSpace.getInstance().getPCOSMinorVersion();
					Log.d("Wi-Fi GO!", "PC OS Version : "+btPCOSMajorVersion+"."+btPCOSMinorVersion);
					bundle.putInt("launchapptype", 1000);
					intentRemoteDesktop.putExtras(bundle);
					bIsNeedBackToMain	=	false;
					startActivityForResult(intentRemoteDesktop, iActivityID);
				}
				if (m_DlgProgress != null) {	// Dismiss the progress
					m_DlgProgress.dismiss();
				}
			} else if (m_Notify.btNotifyCode == 18) {	// Disconnected
				// Removes the observer before disconnecting, so no further notifications for that
				// port reach this activity.
				WGSktCollection.getInstance().DeleteObserver(m_Notify.iPort, this);
				WGSktCollection.getInstance().Disconnect(m_Notify.iPort);
				if (m_DlgProgress != null) {	// Dismiss the progress
					m_DlgProgress.dismiss();
				}
				
				CDialogFactory m_DlgFactory	= new CDialogFactory(this);
				m_DlgFactory.CreateMsgDialog(this, 0, getString(R.string.main_warning), getString(R.string.main_disconnected), 1).show();
			}
		}
	}
	
	@Override
	public void OnDialogNotify(CDialogResultBase m_dialogResult) {
		// Dialog 4101 asks whether to replace the current user.
		if (m_dialogResult.iIdentify == 4101) {	// For replacing the user
			if (m_dialogResult.btResult == CDialogResultBase.RESULT_OK) {
				WGPktHeader	m_Header = new WGPktHeader();
				m_Header.nCmdID = 3840;
				m_Header.iResult = 32;
				
				byte[] pbtCmd = m_Header.serialize();
				WGSktCollection.getInstance().SendData(5050, pbtCmd.length, pbtCmd);
			} else if (m_dialogResult.btResult == CDialogResultBase.RESULT_CANCEL) {
				// Declining closes the base-port socket stored in the no-seat branch.
				WGSktCollection.getInstance().DeleteObserver(WGSktCollection.getInstance().iRemoteDesktopPort, this);
				WGSktCollection.getInstance().Disconnect(WGSktCollection.getInstance().iRemoteDesktopPort);
				if (m_DlgProgress != null) {	// Dismiss the progress
					m_DlgProgress.dismiss();
				}
			}
		} else if (m_dialogResult.iIdentify == 4103) {
			// Any result other than OK or CANCEL leaves the flag false, so no socket is opened.
			boolean bIsOkOrCancel	= false;
			if (m_dialogResult.btResult == CDialogResultBase.RESULT_OK) {		// Extended desktop mode
				iExtendedDesktopType	= 1;
				bIsOkOrCancel	=	true;
			} else if (m_dialogResult.btResult == CDialogResultBase.RESULT_CANCEL) {
				iExtendedDesktopType	= 0;
				bIsOkOrCancel	=	true;
			}
			
			if (bIsOkOrCancel) {
				// The port was stored in update() before the dialog was shown.
				WGSktCollection.getInstance().CreateSkt(WGSktCollection.getInstance().iRemoteDesktopPort, 32);
				WGSktCollection.getInstance().AddObserver(WGSktCollection.getInstance().iRemoteDesktopPort, this);
								
				String strIP = WGSktCollection.getInstance().GetSktIP(5050);
				if (strIP != "") {
					WGSktCollection.getInstance().Connect(WGSktCollection.getInstance().iRemoteDesktopPort, strIP);
				}
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		CommonFunc.setActivity(this, 113);
		// Each resume observes 5050 again and disconnects any remote desktop socket still open,
		// such as after MyReceiverActivity returns.
		WGSktCollection.getInstance().AddObserver(5050, this);
		WGSktCollection.getInstance().Disconnect(WGSktCollection.getInstance().iRemoteDesktopPort);
		
		BitmapFactory.Options options = new	BitmapFactory.Options();
		// The options scale drawables from medium density to the device density, e.g. a factor of
		// 2 at 320 dpi; the first background is created without these options.
		options.inDensity = DisplayMetrics.DENSITY_MEDIUM;
		options.inTargetDensity = dm.densityDpi;
		options.inScaled = true;
		bmpBg1	=	UIMaker.getInstance().CreateImage(this,R.drawable.ipad_bg01, null);
		ivBg1.setImageBitmap(bmpBg1);
		bmpBg2	=	UIMaker.getInstance().CreateImage(this,R.drawable.pic_bg01,options);
		ivBg2.setImageBitmap(bmpBg2);
		if ((getResources().getConfiguration().screenLayout &Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			bmpMark	=	UIMaker.getInstance().CreateImage(this,R.drawable.desktop_small_icon, options);
			ivMark.setImageBitmap(bmpMark);
		}
		
		bmpSketch	=	UIMaker.getInstance().CreateImage(this,R.drawable.remote_desktop, options);
		ivSketch.setImageBitmap(bmpSketch);
		
		layoutMain.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		WGSktCollection.getInstance().DeleteObserver(5050, this);
		// The bitmaps created in onResume are detached from their views and released here, so each
		// resume rebuilds them.
		layoutMain.setVisibility(View.INVISIBLE);
		if(bmpBg1	!= null){
			ivBg1.setImageBitmap(null);
			UIMaker.getInstance().DestroyImage(bmpBg1);
		}
		if(bmpBg2 != null){
			ivBg2.setImageBitmap(null);
			UIMaker.getInstance().DestroyImage(bmpBg2);
		}
		if(bmpMark != null){
			ivMark.setImageBitmap(null);
			UIMaker.getInstance().DestroyImage(bmpMark);
		}
		if(bmpSketch != null){
			ivSketch.setImageBitmap(null);
			UIMaker.getInstance().DestroyImage(bmpSketch);
		}
		System.gc();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	@Override
	public void	onBackPressed(){
		super.onBackPressed();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public	void	OnReceiverEvent(int iEventType){
		// MyReceiverActivity sends this only when onBeforeDestroy gets 0. The wait dialog shown on
		// extra-large screens is dismissed when RECEIVER_DESTROY arrives.
		if (iEventType == MyReceiverActivity.RECEIVER_BEFORE_DESTROY) {
			Log.e("[Eddy MyReceiver]", "On Before Destroy");
			if ((getResources().getConfiguration().screenLayout &Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				CDialogFactory m_DlgFactory	= new CDialogFactory(this);
				m_DlgProgress		= (ProgressDialog)m_DlgFactory.CreateWaitDialog(this, 8196, getString(R.string.main_free_resource), false, 0);
				m_DlgProgress.show();
			}
		} else if (iEventType == MyReceiverActivity.RECEIVER_DESTROY) {
			Log.e("[Eddy MyReceiver]", "On Destroy");
			if (m_DlgProgress != null) {
				m_DlgProgress.dismiss();
			}
		} else if (iEventType == MyReceiverActivity.RECEIVER_READY) {
			// On ready, command 2049 is sent on the remote desktop port, with ucReserve[0] set to
			// 1 for extended mode and 0 for main-screen mode.
			WGPktHeader m_Header = new WGPktHeader();
			m_Header.nCmdID	= 2049;
			if (iExtendedDesktopType == 1) {
				m_Header.ucReserve[0] = (byte)1;
			} else {
				m_Header.ucReserve[0] = (byte)0;
			}
			byte[] pbtCmd = m_Header.serialize();
			WGSktCollection.getInstance().SendData(WGSktCollection.getInstance().iRemoteDesktopPort, pbtCmd.length, pbtCmd);
			Log.e("[Eddy MyReceiver]", "On Ready");
		}
	}
}
