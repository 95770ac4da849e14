/*
 * Shows a file-transfer intro screen whose two buttons ask a remote program, over the control
 * socket on port 5050, for a connection of type 8 (to PC) or 4 (to Pad). update() receives the
 * reply, picks a free seat to work out a function port, then creates, observes and connects a
 * socket there. Later connect or disconnect events for that port record it, switch the shared pad
 * flag and button text, and for type 8 open FileActivity. iConnectType, set by the last button
 * pressed, decides which port field and flag every later callback touches. onResume registers the
 * 5050 observer and loads bitmaps, and onPause undoes both.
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

public class FileIntroActivity extends BaseActivity 
						implements View.OnClickListener, repeateButton.RepeatListener, Observer, CDialogFactory.DialogListener {
	
	/**
	 * Filled in onCreate; onResume reads densityDpi from it as the bitmap target density, so it
	 * must be filled before the first resume.
	 */
	private DisplayMetrics dm = new DisplayMetrics();
	// 子畫面所要使用到的變數宣告
	private repeateTextButtonWG btnEnter = null;
	private repeateTextButtonWG btnEnable = null;
	/**
	 * Holds the last wait dialog a button showed; the callbacks dismiss it when they finish, and
	 * it stays null until the first press.
	 */
	private ProgressDialog m_DlgProgress = null;
	// 連線類型: 8 = 傳到PC, 4 = 傳到Pad
	int	iConnectType = 8;
	// OnCreate會使用到的變數宣告
	private RelativeLayout layoutMain = null;
	/**
	 * Each ImageView pairs with a Bitmap that is loaded in onResume and released in onPause;
	 * ivMark and bmpMark are only set on xlarge screens.
	 */
	private ImageView ivBg1 = null;
	private Bitmap bmpBg1 = null;
	private ImageView ivBg2 = null;
	private Bitmap bmpBg2 = null;
	private ImageView ivMark = null;
	private Bitmap bmpMark = null;
	private ImageView ivSketch = null;
	private Bitmap bmpSketch = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 共用函數
		super.onCreate(savedInstanceState);
		// 不要讓螢幕關掉
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
								WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// 設定要顯示的畫面
		setContentView(R.layout.activity_file_intro);
		// Captures the display density that onResume later uses for scaling.
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		AttachUI();
	}
	
	public void AttachUI() {
		btnEnter = (repeateTextButtonWG) findViewById(R.id.fileintro_btnEnter);
		btnEnter.setOnClickListener(this);
		btnEnable = (repeateTextButtonWG) findViewById(R.id.fileintro_btnEnable);
		btnEnable.setOnClickListener(this);
		
		// 設定UI顯示資訊
		layoutMain = (RelativeLayout) findViewById(R.id.fileIntroLayout);
		ivBg1 = (ImageView) findViewById(R.id.fileintro_ivBg1);
		ivBg2 = (ImageView) findViewById(R.id.fileintro_ivBg2);
		// On non-xlarge screens ivMark stays null, so onResume repeats this same check before
		// using it.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			ivMark = (ImageView) findViewById(R.id.fileintro_ivMark);
		}
		ivSketch = (ImageView) findViewById(R.id.fileintro_ivSketch);
	}

	@Override
	public void onClick(View v) {
		// Views are compared by reference against the two button fields found in AttachUI.
		if (v == btnEnter) {
			// 檔案傳輸到PC的WiFi-Go Utility
			iConnectType = 8;
			
			// Show a progress dialog
			CDialogFactory m_DlgFactory = new CDialogFactory(this);
			m_DlgProgress = (ProgressDialog)
			m_DlgFactory.CreateWaitDialog(this, 8193, getString(R.string.main_connecting), true, 0);
			m_DlgProgress.show();

			// 送連線要求給WiFi-Go Utility
			WGPktHeader m_Header = new WGPktHeader();
			// iResult carries the connect type (8 here); the server's function status reply is
			// handled in update().
			m_Header.nCmdID = 258;
			m_Header.iResult = 8;
			byte[] pbtCmd = m_Header.serialize();
			WGSktCollection.getInstance().SendData(5050, pbtCmd.length, pbtCmd);
		}
		else if (v == btnEnable) {
			// 檔案傳輸到Pad的WiFi-Go Utility
			iConnectType = 4;
			
			// 判斷Utility軟體有沒有在運作
			boolean bIsToPadWork = VolatileSpace.getInstance().GetIsFileToPadWork();
			
			// When pad transfer is already on, the button acts as a toggle and tears the
			// connection down instead of requesting one.
			if (bIsToPadWork == false) {
				// Show a progress dialog
				CDialogFactory m_DlgFactory = new CDialogFactory(this);
				m_DlgProgress = (ProgressDialog)
				m_DlgFactory.CreateWaitDialog(this, 8193, getString(R.string.main_connecting), true, 0);
				m_DlgProgress.show();

				// 送連線要求給WiFi-Go Utility
				WGPktHeader m_Header = new WGPktHeader();
				m_Header.nCmdID = 258;
				m_Header.iResult = 4;
				byte[] pbtCmd = m_Header.serialize();
				WGSktCollection.getInstance().SendData(5050, pbtCmd.length, pbtCmd);	
			}
			else {
				OnDisconnect();
			}
		}
	}

	@Override
	public void onRepeat(View view, int what, int amount) {
		// Repeat events are routed to onClick, so holding a button can send the request more than
		// once.
		onClick(view);
	}

	@Override
	public void update(Observable observable, Object data) {
		// 解開訊息
		NIONotifyInfo m_Notify = (NIONotifyInfo) data;
		// Type 1 carries received packet data, and type 0 carries a connection state change.
		if (m_Notify.btNotifyType == 1) {
			// 處理收到的網路資料
			WGPktHeader m_PktHdr = new WGPktHeader();
			m_PktHdr.Deserialize(m_Notify.pbtData);
			if (m_PktHdr.nCmdID == 16642) {
				// 接收Server回傳的功能狀態
				WGFuncStatus m_FuncStatus = new WGFuncStatus();
				m_FuncStatus.Deserialize(m_Notify.pbtData);

				int	iConnectPort = 0;	// 準備要連接的FuncSkt Port
				// Takes the first seat marked 0 and uses port = iPortBase + index; for example,
				// base 6000 with seats {1,0,…} gives 6001. If no seat is free the port stays 0 and
				// the else branch shows the single-user warning.
				for (int i = 0; i < m_FuncStatus.iMaxClients; i++) {
					if (m_FuncStatus.ucSeats[i] == 0) {
						iConnectPort = m_FuncStatus.iPortBase + i;
						break;
					}
				}
				if (iConnectPort != 0) {
					// 連接到FuncPort
					String strIP = WGSktCollection.getInstance().GetSktIP(5050);
					if (strIP != "") {
						// 紀錄連接資訊
						if (iConnectType == 8) WGSktCollection.getInstance().iFileToPCPort = iConnectPort;
						else if (iConnectType == 4) WGSktCollection.getInstance().iFileToPadPort = iConnectPort;
						
						// 建立FuncSkt並連接
						int	iMaxPktSize = 65536;
						// The observer is added before Connect so that the later connect event
						// (code 17) for this port reaches update().
						WGSktCollection.getInstance().CreateSkt(iConnectPort, iMaxPktSize);
						WGSktCollection.getInstance().AddObserver(iConnectPort, this);
						WGSktCollection.getInstance().Connect(iConnectPort, strIP);
					}				
				}
				else {
					// Show a message
					CDialogFactory m_DlgFactory = new CDialogFactory(this);
					String strMsg = getString(R.string.only_one_user);
					SetFuncSwitch(false);
					
					// 關閉FuncSkt
					int 	iFuncPort = 0;
					// Closes the function port recorded earlier for the current connect type.
					if (iConnectType == 8) iFuncPort = WGSktCollection.getInstance().iFileToPCPort;
					else if (iConnectType == 4) iFuncPort = WGSktCollection.getInstance().iFileToPadPort;
					WGSktCollection.getInstance().DeleteObserver(iFuncPort, this);
					WGSktCollection.getInstance().Disconnect(iFuncPort);
					if (m_DlgProgress != null) m_DlgProgress.dismiss();
					m_DlgFactory.CreateMsgDialog(this, 0, getString(R.string.main_warning), strMsg, 1).show();
				}
			}
			// This is a separate check rather than an else; on the pad port it resets only the
			// button text and leaves the shared flag unchanged.
			if (m_PktHdr.nCmdID == 20224) {
				// Pad連線收到此封包時，按鈕恢復為啟用
				if (m_Notify.iPort == WGSktCollection.getInstance().iFileToPadPort) {
					btnEnable.setBtnText(getString(R.string.intro_enable));
				}
			}
		}
		else if (m_Notify.btNotifyType == 0) {
			// 連線狀態
        	if (m_Notify.btNotifyCode == 17) { 
            	// Server已開啟或Client已連線
        		if (iConnectType == 8) WGSktCollection.getInstance().iFileToPCPort = m_Notify.iPort;
        		else if (iConnectType == 4) WGSktCollection.getInstance().iFileToPadPort = m_Notify.iPort;
        		// Only has an effect for type 4, where it sets the shared pad flag and shows the
        		// disable text.
        		SetFuncSwitch(true);
        		if (iConnectType == 8) {
        			// For the PC path, this screen stops observing the function port and hands off
        			// to FileActivity after clearing bIsNeedBackToMain.
        			WGSktCollection.getInstance().DeleteObserver(m_Notify.iPort, this);
        			Intent intentFile = new Intent(this, FileActivity.class);
        			bIsNeedBackToMain = false;
					startActivity(intentFile);
        		}
             	if (m_DlgProgress != null)
        			m_DlgProgress.dismiss();
			}
        	else if (m_Notify.btNotifyCode == 18) {
        		// Code 18: clears the pad state, drops the observer and closes the port that
        		// reported it, then warns the user.
        		SetFuncSwitch(false);
        		// 關閉連線
        		WGSktCollection.getInstance().DeleteObserver(m_Notify.iPort, this);
				WGSktCollection.getInstance().Disconnect(m_Notify.iPort);
				// Show a warning message
				if (m_DlgProgress != null)
        			m_DlgProgress.dismiss();
				CDialogFactory m_DlgFactory = new CDialogFactory(this);
				m_DlgFactory.CreateMsgDialog(this, 0, getString(R.string.main_warning), getString(R.string.main_disconnected), 1).show();
			}
		}
	}
	
	@Override
	public void OnDialogNotify(CDialogResultBase m_dialogResult) {
		// OK sends command 3840 on 5050 with the current connect type as iResult; cancel tears
		// down the function socket for that type and closes the wait dialog.
		if (m_dialogResult.iIdentify == 4101) {
			if (m_dialogResult.btResult == CDialogResultBase.RESULT_OK) {
				// 傳送回應給WiFi-Go Utility
				WGPktHeader m_Header = new WGPktHeader();
				m_Header.nCmdID = 3840;
				if (iConnectType == 4) m_Header.iResult = 4;
				else if (iConnectType == 8) m_Header.iResult = 8;
				byte[] pbtCmd = m_Header.serialize();
				WGSktCollection.getInstance().SendData(5050, pbtCmd.length, pbtCmd);
			}
			else if (m_dialogResult.btResult == CDialogResultBase.RESULT_CANCEL) {
				SetFuncSwitch(false);
				if (iConnectType == 4) {
					WGSktCollection.getInstance().DeleteObserver(WGSktCollection.getInstance().iFileToPadPort, this);
					WGSktCollection.getInstance().Disconnect(WGSktCollection.getInstance().iFileToPadPort);
				}
				else if (iConnectType == 8) {
					WGSktCollection.getInstance().DeleteObserver(WGSktCollection.getInstance().iFileToPCPort, this);					
					WGSktCollection.getInstance().Disconnect(WGSktCollection.getInstance().iFileToPCPort);					
				}
				if (m_DlgProgress != null) m_DlgProgress.dismiss();
			}
		}
	}
	
	@Override
	public void onResume() {
		// 共用函數
		super.onResume();
		
		// 設定目前的Activity
		CommonFunc.setActivity(this, 81);
		
		// 監聽網路訊息
		WGSktCollection.getInstance().AddObserver(5050, this);
		
		// 設定UI的圖示與內容		
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Scales images from the default 160 dpi to the device density, so a 320 dpi screen
		// doubles their size; bmpBg1 is loaded with null options.
		options.inDensity = DisplayMetrics.DENSITY_DEFAULT; 
		options.inTargetDensity = dm.densityDpi;
		options.inScaled = true;
		
		// 設定背景
		bmpBg1 = UIMaker.getInstance().CreateImage(this, R.drawable.ipad_bg01, null);
		ivBg1.setImageBitmap(bmpBg1);
		bmpBg2 = UIMaker.getInstance().CreateImage(this, R.drawable.pic_bg01, options);
		ivBg2.setImageBitmap(bmpBg2);
		// 設定功能圖示
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			bmpMark = UIMaker.getInstance().CreateImage(this, R.drawable.file_small_icon, options);
			ivMark.setImageBitmap(bmpMark);
		}
		// 設定功能示意圖
		bmpSketch = UIMaker.getInstance().CreateImage(this, R.drawable.file_transfer, options);
		ivSketch.setImageBitmap(bmpSketch);
		
		// 顯示畫面
		layoutMain.setVisibility(View.VISIBLE);
		
		// 需要特別做設定的UI
		if (VolatileSpace.getInstance().GetIsFileToPadWork() == false) {
			btnEnable.setBtnText(getString(R.string.intro_enable));
		}
		else {
			btnEnable.setBtnText(getString(R.string.intro_disable));
		}
	}

	@Override
	public void onPause() {
		// 共用函數
		super.onPause();
		
		// 取消網路訊息的監聽
		WGSktCollection.getInstance().DeleteObserver(5050, this);
		
		// 隱藏畫面
		layoutMain.setVisibility(View.INVISIBLE);
		
		// 釋放Image
		if (bmpBg1 != null) {
			// Each view is detached before its bitmap is destroyed, so it does not keep drawing a
			// released image.
			ivBg1.setImageBitmap(null);
			UIMaker.getInstance().DestroyImage(bmpBg1);
		}
		if (bmpBg2 != null) {
			ivBg2.setImageBitmap(null);
			UIMaker.getInstance().DestroyImage(bmpBg2);
		}
		if (bmpMark != null) {
			ivMark.setImageBitmap(null);
			UIMaker.getInstance().DestroyImage(bmpMark);
		}
		if (bmpSketch != null) {
			ivSketch.setImageBitmap(null);
			UIMaker.getInstance().DestroyImage(bmpSketch);
		}
		System.gc();
	}
	
	@Override
	public void onDestroy() {
		// Removes this activity as observer of the pad function port only.
		WGSktCollection.getInstance().DeleteObserver(WGSktCollection.getInstance().iFileToPadPort, this);
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	private void OnDisconnect() {
		// btnEnable sets iConnectType to 4 just before calling this, so this branch is the one
		// that runs from there.
		if (iConnectType == 4) {
			WGSktCollection.getInstance().DeleteObserver(WGSktCollection.getInstance().iFileToPadPort, this);
			WGSktCollection.getInstance().Disconnect(WGSktCollection.getInstance().iFileToPadPort);
			SetFuncSwitch(false);
		}
	}
	
	private void SetFuncSwitch(boolean bValue) {
		// Only the pad type touches the shared flag and button text; type 8 changes nothing here.
		if (iConnectType == 4) {
			VolatileSpace.getInstance().SetIsFileToPadWork(bValue);
	 		if (bValue == true) {
				btnEnable.setBtnText(getString(R.string.intro_disable));
	 		}
	 		else {
	 			btnEnable.setBtnText(getString(R.string.intro_enable));
	 		}
		}
	}
}
