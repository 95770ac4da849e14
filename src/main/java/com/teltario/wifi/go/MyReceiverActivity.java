package com.teltario.wifi.go;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.teltario.wifi.go.main.packet.WGPktHeader;
import com.teltario.wifi.go.main.packet.WGPktHeaderEx;
import com.teltario.wifi.go.main.socket.WGSktCollection;
import com.telverel.receiver.Receiver;

import java.util.Observable;
import java.util.Observer;

import lib.com.asus.common.CommonFunc;
import lib.com.asus.socket.NIOSocket.NIONotifyInfo;

/**
 * Hosts the receiver session on the port stored in WGSktCollection.iRemoteDesktopPort. It observes
 * that socket and forwards its lifecycle to the one static listener, which the intro screen sets
 * before it launches this activity.
 */
public class MyReceiverActivity extends Receiver implements Observer {
	/**
	 * Definitions for receiver event definitions
	 * All of the received event types should be declared below
	 */
	public  static final int RECEIVER_START_PLAY_IMAGE = 1;
	public  static final int RECEIVER_STOP_PLAY_IMAGE = 2;
	public  static final int RECEIVER_BACK_PRESSED = 3;
	public  static final int RECEIVER_DESTROY = 4;
	public  static final int RECEIVER_BEFORE_DESTROY = 5;
	public  static final int RECEIVER_READY = 6;
	public	static final int	RECEIVER_LOGIN	= 7;
	public	static final int	RECEIVER_LOGOUT	= 8;
	public  static final int RECEIVER_INIT_FAILED	= 9;
	public  static final int RECEIVER_OUT_OF_MEMORY	= 10;
	public interface OnReceiverEventListener{
		public	void	OnReceiverEvent(int eventType);
	}
	private static OnReceiverEventListener m_ReceiverEventListener	= null;
	/**
	 * These flags are static so the launching screen can set them before this activity exists.
	 * onCreate reads them to choose the button state.
	 */
	private	static boolean bIsSupportExtendedDesk = false;
	private	static boolean bIsExtendedDesk	= false;
	private boolean	bIsSettingStart	= false;
	private	boolean bIsBackPressed = false;
	
	/**
	 * OnCreate()	Override
	 * This function will be called when this activity is created
	 * Add the remote desktop callback function to the observer
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The port was chosen by the intro screen before launch. It is released in onBackPressed,
		// onPause or onStop.
		WGSktCollection.getInstance().AddObserver(WGSktCollection.getInstance().iRemoteDesktopPort, this);
		Log.e("[Eddy MyReceiver]", "On Create");
		if (bIsSupportExtendedDesk == false) {
			hideExtendDeskButton();
		} else {
			showExtendDeskButton();
		}
		if (bIsExtendedDesk) {
			exDeskButtonHover();
		} else {
			exDeskButtonHoverCancle();
		}
	}

	/**
	 * setOnReceiverListener()
	 * This is an interface for activity to set receiver listener
	 * All of the received event will be notified to this listener
	 * 
	 * @param	listener		The listener the activity want to acquire receiver event
	 */
	public static void setOnReceiverEventListener(OnReceiverEventListener listener) {
		m_ReceiverEventListener	= listener;
	}
	
	/**
	 * setExtendedDesk()
	 * This is an interface for activity to set is extended desk
	 * 
	 * @param	bValue		Value of whether is extended desk
	 */
	public static void setExtendedDesk(boolean bValue) {
		bIsExtendedDesk = bValue;
	}
	
	/**
	 * setSupportExtendedDesk()
	 * This is an interface for activity to set whether extended desk is supported
	 * 
	 * @param	bValue		Set whether is support extended desk
	 */
	public static void setSupportExtendedDesk(boolean bValue) {
		bIsSupportExtendedDesk = bValue;
	}
	
	/**
	 * OnReceiverReady()
	 * This function will be called when the receiver is ready
	 * Notify this event to the listening activity
	 */
	@Override
	public void onReceiverReady(){
		// The listener hears about readiness before the base class continues. The intro screen
		// answers by sending command 2049.
		if (m_ReceiverEventListener != null) {
			m_ReceiverEventListener.OnReceiverEvent(RECEIVER_READY);
		}
		super.onReceiverReady();
	}
	
	/**
	 * OnLogin()
	 * This function will be called when ASUSReceiver logged in
	 */
	@Override
	public void onLogin(int InputType, int OperationSystem, int RowCount) {
		Log.e("[Eddy MyReceiver]", "on Login");
		super.onLogin(InputType, OperationSystem, RowCount);
	}
	
	/**
	 * OnLogout()
	 * This function will be called when ASUSReceiver logged out
	 */
	@Override
	public void onLogout() {
		Log.e("[Eddy MyReceiver]", "on Logout");
		super.onLogout();
	}
	
	/**
	 * OnReceiverInitFail()
	 * This function will be called when ASUSReceiver initailization failed
	 */
	@Override
	public void onReceiverInitFail	(){
		Log.e("[Eddy MyReceiver]", "on Receiver Init Fail");
		super.onReceiverInitFail();
	}
	
	/**
	 * swtichScreen()	Override
	 * This function will be called when the switch screen button is toggled
	 */
	@Override
	public void switchScreen() {
		Log.e("[Eddy MyReceiver]", "Receiver::swtichScreen isExtend = "+bIsExtendedDesk);
		WGPktHeader	m_Header = new WGPktHeader();
		m_Header.nCmdID = 2052;
		// Toggles the mode. Command 2052 carries the new mode in ucReserve[0], 1 for extended and
		// 0 for main screen. The hover state and the flag are switched to match before the packet
		// is sent.
		if (bIsExtendedDesk	== true) {
			m_Header.ucReserve[0] = (byte)0x00;
			exDeskButtonHoverCancle();
			bIsExtendedDesk		= false;
		} else {
			m_Header.ucReserve[0]	=	(byte)0x01;
			exDeskButtonHover();
			bIsExtendedDesk	=	true;
		}
		byte[] pbtCmd = m_Header.serialize();
		WGSktCollection.getInstance().SendData(WGSktCollection.getInstance().iRemoteDesktopPort, pbtCmd.length, pbtCmd);
		super.switchScreen();
	}
	
	@Override
	public	void	onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		Log.e("[Eddy MyReceiver]", "onConfigurationChanged");
	}
	
	@Override
	public void onResume(){
		Log.e("[Eddy MyReceiver]", "on Resume");
		super.onResume();
		// The flags are reset on every resume, so a return from settings makes the next pause tear
		// down the session again.
		bIsSettingStart	=	false;
		bIsBackPressed = false;
		CommonFunc.setActivity(this, 112);
	}
	
	@Override
	public	void	onBeforeDestroy(int mes){
		
		if (m_ReceiverEventListener != null) {
			// Only mes 10 and mes 0 raise events. With no listener set, neither is raised. On 10
			// the activity also backs out, which releases the observer and the connection.
			if (mes == 10) {
				m_ReceiverEventListener.OnReceiverEvent(RECEIVER_OUT_OF_MEMORY);
				super.onBackPressed();
			} else if (mes == 0) {
				m_ReceiverEventListener.OnReceiverEvent(RECEIVER_BEFORE_DESTROY);
			}
		}
		super.onBeforeDestroy(mes);
	}

	protected void ForceFreeResource(){
		System.gc();
	}

	@Override
	public void	onDestroy()	{
		if (m_ReceiverEventListener != null) {
			m_ReceiverEventListener.OnReceiverEvent(RECEIVER_DESTROY);
		}
		super.onDestroy();
	}
	
	@Override
	public void onSettingStart(){
		Log.e("[Eddy MyReceiver]", "on Setting Start");
		bIsSettingStart	=	true;
	}
	
	@Override
	public	void	onBackPressed()	{
		bIsBackPressed = true;
		WGSktCollection.getInstance().DeleteObserver(WGSktCollection.getInstance().iRemoteDesktopPort, this);
		WGSktCollection.getInstance().Disconnect(WGSktCollection.getInstance().iRemoteDesktopPort);
		Log.e("[Eddy MyReceiver]", "on Back Pressed");
		super.onBackPressed();
	}
	
	@Override
	public void onStop(){
		Log.e("[Eddy MyReceiver]", "on Stop");
		super.onStop();
		// Leaving for any reason other than settings or back tears down the port and finishes.
		// onBackPressed has already disconnected, so its flag keeps the teardown from running
		// twice.
		if ((bIsSettingStart == false) && (bIsBackPressed == false)) {
			WGSktCollection.getInstance().DeleteObserver(WGSktCollection.getInstance().iRemoteDesktopPort, this);
			WGSktCollection.getInstance().Disconnect(WGSktCollection.getInstance().iRemoteDesktopPort);
			finish();
		}
	}
	
	@Override
	public void onPause(){
		Log.e("[Eddy MyReceiver]", "on Pause");
		super.onPause();
		// Same rule as onStop. Whichever of the two runs first does the teardown.
		if ((bIsSettingStart == false) && (bIsBackPressed == false)) {
			WGSktCollection.getInstance().DeleteObserver(WGSktCollection.getInstance().iRemoteDesktopPort, this);
			WGSktCollection.getInstance().Disconnect(WGSktCollection.getInstance().iRemoteDesktopPort);
			finish();
		}
	}
	
	/**
	 * update()	Override
	 * This function will be called when remote desktop command is received from socket
	 * Do proprietary process the action for some specific command
	 * 
	 * @param	o	socket observerable 
	 * @param	arg	NIONotifyInfo
	 * 
	 * @see	NIONotifyInfo
	 */
	@Override
	public void update(Observable o, Object arg) {
		// Every notification from the port's socket is assumed to be an NIONotifyInfo. Only type 1
		// carries packet data.
		NIONotifyInfo m_Notify = (NIONotifyInfo)arg;
		if (m_Notify.btNotifyType == 1) {
			WGPktHeaderEx m_PktHdrEx = new WGPktHeaderEx();
			m_PktHdrEx.Deserialize(m_Notify.pbtData);
			// Command 20224 ends the session the same way a back press does.
			if (m_PktHdrEx.iCmdID == 20224) {	// The command of exit
				onBackPressed();
			}
		}
	}
	
}
