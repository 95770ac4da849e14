/*
 * Shows the cloud feature introduction screen and runs the connection handshake that leads into
 * CloudActivity. Tapping the enter button opens a wait dialog and sends a header with command 258
 * to the socket on port 5050. Replies come back through update as socket notifications. A 16642
 * status packet picks a free seat and opens a new socket, and the connect event on it sends 2305.
 * Packet 18689 stores the device list and sends 2315, and packet 18699 stores the backup path and
 * opens CloudActivity. Failures tear the socket down and show a warning. Bitmaps and the port 5050
 * observer exist only while the activity is resumed.
 */
package com.teltario.wifi.go;

import android.annotation.SuppressLint;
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
import com.teltario.wifi.go.main.globalVariable.globalVariable;
import com.teltario.wifi.go.main.packet.WGFuncStatus;
import com.teltario.wifi.go.main.packet.WGPktHeader;
import com.teltario.wifi.go.main.packet.WGPktHeaderEx;
import com.teltario.wifi.go.main.socket.WGSktCollection;
import com.teltario.wifi.go.wi_cloud.packet.WGPktCloudDevList;
import com.teltario.wifi.go.wi_cloud.packet.WGPktCloudItemInfo;

import java.util.Observable;
import java.util.Observer;

import lib.com.asus.button.repeateButton;
import lib.com.asus.common.CommonFunc;
import lib.com.asus.dialog.CDialogFactory;
import lib.com.asus.dialog.CDialogResultBase;
import lib.com.asus.socket.NIOSocket.NIONotifyInfo;
import lib.com.asus.uiMaker.UIMaker;

public class CloudIntroActivity extends BaseActivity implements View.OnClickListener, repeateButton.RepeatListener, Observer, CDialogFactory.DialogListener  {
	private DisplayMetrics dm = new DisplayMetrics();
	private repeateTextButtonWG btnEnter = null;
	private ProgressDialog m_DlgProgress = null;

	/**
	 * Set to 128 on each enter tap; the handlers use or clear iCloudPort only while it still holds
	 * 128.
	 */
	int iConnectType = 128;
	
	private RelativeLayout 	layoutMain = null;
	private ImageView  		ivBg1 = null;
	private Bitmap     		bmpBg1 = null;
	private ImageView  		ivBg2 = null;
	private Bitmap     		bmpBg2 = null;
	private ImageView  		ivMark = null;
	private Bitmap     		bmpMark = null;
	private ImageView  		ivSketch = null;
	private Bitmap     		bmpSketch = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_cloud_intro);
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		AttachUI();
	}
	
	public void AttachUI(){
		btnEnter = (repeateTextButtonWG)findViewById(R.id.cloudintro_btnEnter);
		btnEnter.setOnClickListener(this);
		layoutMain = (RelativeLayout)findViewById(R.id.cloudIntroLayout);			
		ivBg1 = (ImageView)findViewById(R.id.cloudintro_ivBg1);
		ivBg2 = (ImageView)findViewById(R.id.cloudintro_ivBg2);
		// ivMark is looked up only on extra-large screens and stays null elsewhere, so onResume
		// repeats the same screen-size test before touching it.
		if((this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE){ 			
			ivMark = (ImageView)findViewById(R.id.cloudintro_ivMark);
		}
		ivSketch = (ImageView)findViewById(R.id.cloudintro_ivSketch);
		
	}
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		if(v == btnEnter){
			iConnectType = 128;
			CDialogFactory m_DlgFactory = new CDialogFactory(this);
			// The wait dialog stays up until a success, failure or disconnect branch below
			// dismisses it.
			m_DlgProgress = (ProgressDialog)m_DlgFactory.CreateWaitDialog(this, 8193, getString(R.string.main_connecting), true, 0);
			m_DlgProgress.show();

			// Ask the discovery socket for a free function port
			WGPktHeader m_Header = new WGPktHeader();
			m_Header.nCmdID = 258;
			m_Header.iResult = 128;
			
			byte []pbtCmd = m_Header.serialize();
			WGSktCollection.getInstance().SendData(5050, pbtCmd.length, pbtCmd);	
		}
	}

	@Override
	public void onRepeat(View view, int Type, int value) {
		onClick(view);
	}

	@Override
	public void update(Observable observable, Object data) {
		// Type 1 notifications carry a received packet in pbtData; type 0 carry a socket status in
		// btNotifyCode.
		NIONotifyInfo m_Notify = (NIONotifyInfo) data;
        if (m_Notify.btNotifyType == 1 )
        {
            WGPktHeader m_PktHdr = new WGPktHeader();
            m_PktHdr.Deserialize(m_Notify.pbtData);
            if(m_PktHdr.nCmdID == 16642){
            	WGFuncStatus m_FuncStatus = new WGFuncStatus();
            	m_FuncStatus.Deserialize(m_Notify.pbtData);
            	
            	// Pick the first vacant seat
            	int iConnectPort = 0;
            	// Seats are scanned in order and the first zero seat gives the port, e.g.
            	// iPortBase 6000 with ucSeats {1,0,0} stops at i = 1 and yields 6001; if every
            	// seat is taken, the port stays 0.
            	for(int i =0; i< m_FuncStatus.iMaxClients; i++){
            		if(m_FuncStatus.ucSeats[i] == 0){
            			iConnectPort = m_FuncStatus.iPortBase +i;
            			break;
            		}
            	}
            	if(iConnectPort != 0){
                	// Zero lets the connection go ahead; 1 and 2 pick a specific warning, and any
                	// other value shows the warning with an empty message.
                	if(m_FuncStatus.ucReserve[0] == 0){
                		String strIP = WGSktCollection.getInstance().GetSktIP(5050);
                		// The new socket connects to the same host as the port 5050 socket, so
                		// nothing is attempted until that address is known.
                		if(strIP != ""){
                			if(iConnectType == 128){
                				// Stored globally so later sends and teardown, here and elsewhere,
                				// can find the socket.
                				WGSktCollection.getInstance().iCloudPort = iConnectPort;
                			}
							int iMaxPktSize = 65536;
                			//Build socket for connection
                			WGSktCollection.getInstance().CreateSkt(iConnectPort, iMaxPktSize);
                			// The observer is added before Connect so the status-17 connect
                			// notification is delivered to this activity.
                			WGSktCollection.getInstance().AddObserver(iConnectPort, this);
                			WGSktCollection.getInstance().Connect(iConnectPort, strIP);
                		}
                	}else{
    					CDialogFactory m_DlgFactory = new CDialogFactory(this);
    					String strMsg = "";
    					if(m_FuncStatus.ucReserve[0] == 1){
    						strMsg = getString(R.string.cloud_no_jre);
    					}else if(m_FuncStatus.ucReserve[0] == 2){
    						strMsg = getString(R.string.cloud_pc_login);
    					}
    					// iFuncPort stays 0 unless the connect type is 128, in which case the
    					// stored cloud port is closed.
    					int iFuncPort = 0;
    					if(iConnectType == 128){
    						iFuncPort = WGSktCollection.getInstance().iCloudPort;
    					}
    					WGSktCollection.getInstance().DeleteObserver(iFuncPort, this);
    					WGSktCollection.getInstance().Disconnect(iFuncPort);
    					if(m_DlgProgress != null){
    						m_DlgProgress.dismiss();
    					}
						m_DlgFactory.CreateMsgDialog(this, 0, getString(R.string.main_warning), strMsg, 1).show();                		
                	}
            		
            	}else{
					CDialogFactory m_DlgFactory = new CDialogFactory(this);
					// Reached when the seat scan found no free seat.
					String strMsg = getString(R.string.only_one_user);
					int iFuncPort = 0;
					if(iConnectType == 128){
						iFuncPort = WGSktCollection.getInstance().iCloudPort;
					}
					WGSktCollection.getInstance().DeleteObserver(iFuncPort, this);
					WGSktCollection.getInstance().Disconnect(iFuncPort);
					if(m_DlgProgress != null){
						m_DlgProgress.dismiss();
					}
					m_DlgFactory.CreateMsgDialog(this, 0, getString(R.string.main_warning), strMsg, 1).show();    
            	}
            }
            else if(m_PktHdr.nCmdID == 18689){
            	// A fresh list replaces any earlier one on each 18689 packet, and other screens
            	// read it through globalVariable.
            	globalVariable.getInstance().listCloudDevices = new WGPktCloudDevList();
            	globalVariable.getInstance().listCloudDevices.Deserialize(m_Notify.pbtData);
            	// Only the single array element is ever used; it carries command 2315 back on the
            	// cloud port.
            	WGPktHeaderEx []p_HdrEx = new WGPktHeaderEx[1];
            	p_HdrEx[0] = new WGPktHeaderEx();
            	p_HdrEx[0].iCmdID = 2315;
            	
            	byte []pbtHdrEx = p_HdrEx[0].serialize();
				WGSktCollection.getInstance().SendData(WGSktCollection.getInstance().iCloudPort, pbtHdrEx.length, pbtHdrEx);	
            }
            else if(m_PktHdr.nCmdID == 18699){
            	WGPktCloudItemInfo m_CloudItemInfo = new WGPktCloudItemInfo();
            	m_CloudItemInfo.Deserialize(m_Notify.pbtData);
            	// Only the observer for this port is removed; the socket itself is not
            	// disconnected here.
            	WGSktCollection.getInstance().DeleteObserver(m_Notify.iPort, this);
            	// The path is the first iIDLen characters of wszID.
            	globalVariable.getInstance().strBackupPath = String.valueOf(m_CloudItemInfo.wszID, 0, m_CloudItemInfo.iIDLen);
				if(m_DlgProgress != null){
					m_DlgProgress.dismiss();
				}
				Intent intentCloud = new Intent(this,CloudActivity.class);
				// Cleared so the onPause triggered by leaving for CloudActivity skips
				// BaseActivity's back-to-main branch.
				this.bIsNeedBackToMain = false;
				startActivity(intentCloud);
            }
        }
        else if (m_Notify.btNotifyType == 0)
        {
        	// Status 17 arrives on the newly connected port; that port is recorded and command
        	// 2305 is sent on it.
        	if(m_Notify.btNotifyCode == 17 ){
        		if(iConnectType == 128){
        			WGSktCollection.getInstance().iCloudPort = m_Notify.iPort;
        			WGPktHeaderEx []p_HdrEx = new WGPktHeaderEx[1];
        			p_HdrEx[0] = new WGPktHeaderEx();
        			p_HdrEx[0].iCmdID = 2305;
        			byte []pbtHdrEx = p_HdrEx[0].serialize();
        			WGSktCollection.getInstance().SendData(WGSktCollection.getInstance().iCloudPort, pbtHdrEx.length, pbtHdrEx);
        		}
        	}
            else if (m_Notify.btNotifyCode == 18)
            {
            	// Status 18 closes the port named in the notification, clears the wait dialog and
            	// tells the user the link dropped.
            	WGSktCollection.getInstance().DeleteObserver(m_Notify.iPort, this);
            	WGSktCollection.getInstance().Disconnect(m_Notify.iPort);
				if(m_DlgProgress != null){
					m_DlgProgress.dismiss();
				}
            	CDialogFactory m_DlgFactory = new CDialogFactory(this);
				m_DlgFactory.CreateMsgDialog(this, 0, getString(R.string.main_warning), getString(R.string.main_disconnected), 1).show();
            }
        }		
	}

	@Override
	public void OnDialogNotify(CDialogResultBase m_dialogResult) {
		// For dialog 4101, OK sends a header with command 3840 and result 128 to port 5050, and
		// Cancel closes the cloud socket and dismisses the wait dialog.
		if(m_dialogResult.iIdentify == 4101){
			if(m_dialogResult.btResult == CDialogResultBase.RESULT_OK){
				WGPktHeader m_Header = new WGPktHeader();
				m_Header.nCmdID = 3840;
				if(iConnectType == 128){
					m_Header.iResult = 128;
				}
				
				byte []pbtCmd = m_Header.serialize();
				WGSktCollection.getInstance().SendData(5050, pbtCmd.length, pbtCmd);

			}else if(m_dialogResult.btResult == CDialogResultBase.RESULT_CANCEL){
				if(iConnectType == 128){
					WGSktCollection.getInstance().DeleteObserver(WGSktCollection.getInstance().iCloudPort, this);
					WGSktCollection.getInstance().Disconnect(WGSktCollection.getInstance().iCloudPort);
				}	
				if(m_DlgProgress != null){
					m_DlgProgress.dismiss();
				}		
			}
		}		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Registers this activity with CommonFunc under id 145 on every resume.
		CommonFunc.setActivity(this,145);
		// Added here and removed in onPause, so port 5050 packets reach this screen only while it
		// is in the foreground.
		WGSktCollection.getInstance().AddObserver(5050, this);
		// These options scale images from the default density to the screen's densityDpi;
		// ipad_bg01 alone is decoded without them.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
		options.inTargetDensity = dm.densityDpi;
		options.inScaled = true;
		bmpBg1 = UIMaker.getInstance().CreateImage(this, R.drawable.ipad_bg01, null);
		ivBg1.setImageBitmap(bmpBg1);
		bmpBg2 = UIMaker.getInstance().CreateImage(this, R.drawable.pic_bg01, options);
		ivBg2.setImageBitmap(bmpBg2);		
		if((this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE){			
			bmpMark = UIMaker.getInstance().CreateImage(this, R.drawable.cloud_small_icon, options);
			ivMark.setImageBitmap(bmpMark);
		}
		bmpSketch = UIMaker.getInstance().CreateImage(this, R.drawable.introduce_cloud, options);
		ivSketch.setImageBitmap(bmpSketch);
		layoutMain.setVisibility(View.VISIBLE);
	}	
	@Override
	public void onPause() {
		super.onPause();
		WGSktCollection.getInstance().DeleteObserver(5050, this);
		// The layout is hidden while its bitmaps are released below, and onResume shows it again
		// after reloading them.
		layoutMain.setVisibility(View.INVISIBLE);

		if (bmpBg1!=null){
			// Each view is detached from its bitmap before the bitmap is destroyed, so no view is
			// left pointing at a released image.
			ivBg1.setImageBitmap(null);
			UIMaker.getInstance().DestroyImage(bmpBg1);
		}
		if (bmpBg2!=null){
			ivBg2.setImageBitmap(null);
			UIMaker.getInstance().DestroyImage(bmpBg2);
		}
		if (bmpMark!=null){
			ivMark.setImageBitmap(null);
			UIMaker.getInstance().DestroyImage(bmpMark);
		}
		if (bmpSketch!=null){
			ivSketch.setImageBitmap(null);
			UIMaker.getInstance().DestroyImage(bmpSketch);
		}
		// Asks for a garbage collection once all four bitmaps have been released.
		System.gc();			
	}

	@Override
	public void onDestroy() {		
		super.onDestroy();
	}
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		
	}	
}
