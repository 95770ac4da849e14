package com.teltario.wifi.go.wi_move.camera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.teltario.wifi.go.R;
import com.teltario.wifi.go.main.globalVariable.globalVariable;
import com.teltario.wifi.go.main.socket.WGSktCollection;
import com.teltario.wifi.go.wi_move.packet.WGPktPhoneCtrlInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

import lib.com.asus.button.repeateButton;
import lib.com.asus.socket.NIOSocket.NIONotifyInfo;

//**************************************************************************
//  dlg for camera
//**************************************************************************
public class dlgCamera extends Dialog implements View.OnClickListener,repeateButton.RepeatListener,SurfaceHolder.Callback, CameraHelp.CameraListener,DialogInterface.OnDismissListener,Observer
{
   	public static final int CAMERA_ACT_UNKNOWN = 0x0; 
    public static final int CAMERA_ACT_TAKE_PIC = 0x1;
    public static final int CAMERA_ACT_START_REC = 0x02;
    public static final int CAMERA_ACT_STOP_REC = 0x03;
    
    private int iAction = CAMERA_ACT_UNKNOWN;
    private DisplayMetrics dm = new DisplayMetrics();
    private int iIDBase = R.id.cameraViewBase;
    
    private Activity m_parentActivity = null;    
    private RelativeLayout layout = null;    
	
    private SurfaceView svPreview = null;	        
    private SurfaceHolder sholderPreview = null;
        
    CameraHelp m_CameraHelp = null;
    
    WGPktPhoneCtrlInfo m_PhoneCtrlInfo = new WGPktPhoneCtrlInfo();

    public dlgCamera(Context context) {
        super(context,
        		R.style.TranparentDialog);
    	
        m_parentActivity = (Activity) context;        
        
        WindowManager manager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		manager.getDefaultDisplay().getMetrics(dm);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       Window mWnd = getWindow(); 
       mWnd.setGravity(Gravity.FILL);
       mWnd.setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
       mWnd.requestFeature(Window.FEATURE_NO_TITLE);
       mWnd.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      
       setContentView(R.layout.dlg_camera);
       
       layout = (RelativeLayout)findViewById(R.id.cameraDlgLayout);      
       
       //- create surface view
       LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dm.widthPixels, dm.heightPixels);
       svPreview = new SurfaceView(m_parentActivity);
       svPreview.setLayoutParams(layoutParams);
       svPreview.setId(iIDBase + 0);             
		
       layout.addView(svPreview);
       
       
       sholderPreview = svPreview.getHolder();
       sholderPreview.addCallback(this);
       sholderPreview.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        
       m_CameraHelp = new CameraHelp(svPreview);
       m_CameraHelp.setCameraListener(this);
       
       this.setOnDismissListener(this);
       WGSktCollection.getInstance().AddObserver(WGSktCollection.getInstance().iSensorPort, this);
    }
    public void DoCameraAction(WGPktPhoneCtrlInfo m_CtrlInfo){
		// A copy of the request is kept so the reply in SendCameraResult reuses its fields and
		// changes only the command id and result.
		m_PhoneCtrlInfo.Deserialize(m_CtrlInfo.serialize());
		if(m_CtrlInfo.nCmdID == 17411){
			iAction = CAMERA_ACT_TAKE_PIC;
		}
		else if(m_CtrlInfo.nCmdID == 17412){
			iAction = CAMERA_ACT_START_REC;
		}
		else if(m_CtrlInfo.nCmdID == 17413){
			iAction = CAMERA_ACT_STOP_REC;
		}
		// The action runs once the dialog's surface is created, in surfaceCreated, not here.
		show();
	}
    private void SendCameraResult(int iResult, String strFileName){
    	// reply command ids for each action
    	if(iAction==CAMERA_ACT_TAKE_PIC)
			m_PhoneCtrlInfo.nCmdID = 1027;
		else if(iAction==CAMERA_ACT_START_REC)
			m_PhoneCtrlInfo.nCmdID = 1028;
		else if(iAction==CAMERA_ACT_STOP_REC)
			m_PhoneCtrlInfo.nCmdID = 1029;
		//- send result
		m_PhoneCtrlInfo.iResult = iResult;
		// The length is in chars, matching the char array that follows; an empty name gives length
		// 0.
		m_PhoneCtrlInfo.iFileNameLen = strFileName.length();
		m_PhoneCtrlInfo.wszFileName = strFileName.toCharArray();
		byte[] pbtCtrlInfo = m_PhoneCtrlInfo.serialize();
		WGSktCollection.getInstance().SendData(WGSktCollection.getInstance().iSensorPort, pbtCtrlInfo.length, pbtCtrlInfo);
    }
    private boolean IsSDCardExist(){
    	return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }
	@Override
	public void update(Observable o, Object arg) {
        NIONotifyInfo m_Notify = (NIONotifyInfo)arg;        
        // notify type 1: data received
        if (m_Notify.btNotifyType == 1)
        {                        
			WGPktPhoneCtrlInfo m_CtrlInfo = new WGPktPhoneCtrlInfo();
			m_CtrlInfo.Deserialize(m_Notify.pbtData);					
			// A stop request on the socket runs the stop branch of surfaceCreated directly, since
			// no new surface is created for it.
			if(m_CtrlInfo.nCmdID == 17413){	
				
				iAction = CAMERA_ACT_STOP_REC;			
								
				surfaceCreated(sholderPreview);
			}
        }
	}	
	@Override    
	public void onClick(View v)
	{
		
	}		
	@Override
	public void onRepeat(View view, int Type, int value) {
		onClick(view);
	}
	
	@Override
	public void OnCameraNotify(int iType, int iValue, String StrFileName) {
		//- send result
		if (iType == CameraHelp.CAMERA_TAKE_PICTURE_SUCCESS)
			SendCameraResult(0, StrFileName);
		else if (iType == CameraHelp.CAMERA_TAKE_PICTURE_FAILED)
			SendCameraResult(1, StrFileName);

		//- hide after sending result
		hide();
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.e("WiFi GO! Camera", "surfaceChanged");
	}  

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		 Log.e("WiFi GO! Camera", "surfaceCreated");
		 
		 boolean bResult = IsSDCardExist();
		 
		 if (!bResult) {
			 SendCameraResult(6, "");
		 } else {
			 String strWiFiGODir = globalVariable.getInstance().GetProjectDir();
		 
			 // The file name is made from the time to the second, so two captures in the same
			 // second use the same name.
			 String strTimeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			 
			 if (iAction == CAMERA_ACT_TAKE_PIC) {
				String strPic = strWiFiGODir + "IMG_" + strTimeStamp + ".jpg";			
				int iReturn = m_CameraHelp.TakePicture(strPic, 
						getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS));
				
				// open camera failed or busy reports 5, any other error reports 1
				if (iReturn != CameraHelp.CAMERA_ERR_NONE) {
					if ((iReturn == CameraHelp.CAMERA_ERR_OPEN_CAMERA) || (iReturn == CameraHelp.CAMERA_ERR_NOT_STANDBY))
						SendCameraResult(5, "");
					else 
						SendCameraResult(1, "");
					hide();
				}					
				
			 } else if(iAction == CAMERA_ACT_START_REC) {
				String strVideoFileName = "VID_" + strTimeStamp + ".3gp";					
				String strVideo = strWiFiGODir + strVideoFileName;
				
				int iReturn = m_CameraHelp.StartRecord(strVideo, 
						getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS));
				
				if (iReturn == CameraHelp.CAMERA_ERR_NONE) {
					// For recording, success is reported as soon as it starts, carrying the full
					// file path.
					SendCameraResult(0, strVideo);
				} else {
					if ((iReturn == CameraHelp.CAMERA_ERR_OPEN_CAMERA) || (iReturn == CameraHelp.CAMERA_ERR_NOT_STANDBY) || (iReturn == CameraHelp.CAMERA_ERR_OPEN_RECORDER))
					   SendCameraResult(5, "");
					else
					   SendCameraResult(2, "");
					iAction = CAMERA_ACT_UNKNOWN;
					hide();
				}
			 
			 } else if(iAction == CAMERA_ACT_STOP_REC) {				
				int iReturn = m_CameraHelp.StopRecord();
				
				if (iReturn == CameraHelp.CAMERA_ERR_NONE) {
					SendCameraResult(0, "");					
				} else {
					SendCameraResult(3, "");
				}
					
				//- hide after sending result
				hide();
			 }
		 }
	}


	@Override
	public void surfaceDestroyed(SurfaceHolder holder)  {
		Log.e("WiFi GO! Camera", "surfaceDestroyed");
		// When the surface goes away during a recording, the recording is stopped and reported
		// before the camera is torn down.
		if (iAction == CAMERA_ACT_START_REC) {
			iAction = CAMERA_ACT_STOP_REC;
			surfaceCreated(sholderPreview);
		}
		// no action until the next command arrives
		iAction = CAMERA_ACT_UNKNOWN;
		
		//- close camera and media recorder		
		if (m_CameraHelp != null) {
			m_CameraHelp.Destroy();
		}
		
		hide();
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		Log.e("WiFi GO! Camera", "onDismiss");
	}
}
