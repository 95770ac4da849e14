package com.teltario.wifi.go.wi_move.camera;

import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import lib.com.asus.timer.TimerControl;

//**************************************************************************
//  for Camera
//**************************************************************************
public class CameraHelp implements TimerControl.TriggerListener, MediaRecorder.OnInfoListener, MediaRecorder.OnErrorListener
{
	private static final String TAG = "Wi-Fi GO! Remote Camera";
	
	public static final int CAMERA_STAT_STANDBY = 0;
	public static final int CAMERA_STAT_TAKING_PIC = 1;
	public static final int CAMERA_STAT_RECORDING = 2;

	public static final int CAMERA_TAKE_PICTURE_SUCCESS = 1;
	public static final int CAMERA_TAKE_PICTURE_FAILED = 2;
	
	public static final int CAMERA_ERR_NONE = 0;
	public static final int CAMERA_ERR_NOT_STANDBY = 1;
	public static final int CAMERA_ERR_OPEN_CAMERA  = 0x10001;
	public static final int CAMERA_ERR_SAVE_PICTURE = 0x10002;
	public static final int CAMERA_ERR_OPEN_RECORDER = 0x20002;
	public static final int CAMERA_ERR_START_RECORDER = 0x20003;
		
	private CameraListener m_CameraListener = null;
	private int iStatus = CAMERA_STAT_STANDBY;	
    private Camera m_Camera = null;
	private String strPicFile = "";
	
	private TimerControl m_AutoFocusTimer = null;
	private int iIDAutoFocusTmr = 0x75;
	private int iTmrAutoFocus = 0;
	private int iTmrAutoFocusInteval = 500;
	private boolean bIsAutoFocused = false;
	private boolean bIsAutoFocusStarted = false;
	
	private MediaRecorder m_Recorder = null;
	private SurfaceView svPreview = null;
	
	public CameraHelp(SurfaceView svPreviewIn) {
		iStatus = CAMERA_STAT_STANDBY;
		svPreview = svPreviewIn;
	}
	
	public void setCameraListener(CameraListener l) {
		m_CameraListener = l;
	}
	
	public void Destroy() {
		CloseCamera();
		CloseRecorder();
		iStatus = CAMERA_STAT_STANDBY;
	}
	
	private class AutoFocusCallBackImpl implements Camera.AutoFocusCallback {
		public void onAutoFocus(boolean success, Camera camera) {
			Log.e("WiFI GO! Auto Focus Result", "Auto Focus:" + success);
			// This only records the result; the picture itself is taken by the timer in Trigger,
			// which polls this flag.
			bIsAutoFocused = success;			
		}
	};

	//- for camera
	private boolean OpenCamera(boolean bIsAutoFocus) {
    	
		boolean bReturn = true;
		
		try {
		    
	    	// The camera is opened only once and reused; CloseCamera or CloseRecorder must null it
	    	// before a fresh open picks a camera again.
	    	if (m_Camera == null) {
	    		
				// open the back-facing camera, or the only one there is
				int iNumberOfCameras = Camera.getNumberOfCameras();
				Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
				
				for (int i = 0; i < iNumberOfCameras; i++) {
					Camera.getCameraInfo(i, cameraInfo);
				    // The back-facing camera is preferred, but on a device with a single camera
				    // that one is taken whatever way it faces. If no camera matches, m_Camera
				    // stays null and the method still returns true, so callers must also check
				    // m_Camera.
				    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK || (iNumberOfCameras == 1)) {
				    	m_Camera = Camera.open(i);
				        break;
				    }
				}
	    	}
	    	
	    	if (m_Camera != null) {
		    	//- set picture format and auto focus, for camera
		    	Camera.Parameters m_CameraParam = m_Camera.getParameters();
		    	m_CameraParam.setPictureFormat(PixelFormat.JPEG);
		    	
		    	if (bIsAutoFocus) {
		    		m_CameraParam.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		    	}
		    	
		    	m_Camera.setParameters(m_CameraParam);
	    	}
		}
    	catch (Exception e) {
    		// Any failure while opening or setting parameters only turns into false; the camera
    		// that was opened is left in m_Camera, not released.
    		bReturn = false;
    	}
		
    	return bReturn;
	}
	
	private void CloseCamera() {
		
		if (m_Camera != null) {
			//- stop preview and release
			m_Camera.stopPreview();
			m_Camera.release();
			m_Camera = null;
		}
		
    }
		
    /*-------------take picture-------------*/
	private Camera.PictureCallback jepgCallback = new Camera.PictureCallback() {
	    public void onPictureTaken(byte[] data, Camera camera) {

		   	try {  		  		  		
		   		File filePic = new File(strPicFile);
		   		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filePic));
		   		bos.write(data);
		   		bos.flush();
		   		bos.close();
		   		
		   		// The camera is released right after the JPEG is written, so each picture opens
		   		// the camera again. On a write failure the camera stays open for the next call to
		   		// reuse.
		   		CloseCamera();
		   		
		   		if (m_CameraListener != null) {
		   			m_CameraListener.OnCameraNotify(CAMERA_TAKE_PICTURE_SUCCESS, 0, filePic.getPath());		   			
		   		}
		   		
		   	} catch (Exception e) {
		   		e.printStackTrace();
		   		
		   		if (m_CameraListener != null) {
		   			m_CameraListener.OnCameraNotify(CAMERA_TAKE_PICTURE_FAILED, 0, "");
		   		}
		   	}
	    	
	    	// Status goes back to standby on success and on failure alike, so a new TakePicture is
	    	// accepted after either.
	    	iStatus = CAMERA_STAT_STANDBY;
	    }
	};
	
	private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
	    public void onShutter() {
	    }
	};
	
	private Camera.PictureCallback rawCallback = new Camera.PictureCallback() {
	    public void onPictureTaken(byte[] data, Camera camera) {
	    }
	};
	
	@Override
	public void Trigger(int iType, int iValue) {
		// Each tick adds one timer period of 500, so the 5000 limit is reached after ten ticks; a
		// picture is then taken whether focus succeeded or not.
		iTmrAutoFocus += iTmrAutoFocusInteval;
		boolean bIsAutoFocusTimeout = false;
		
		if (iTmrAutoFocus >= 5000) {
			bIsAutoFocusTimeout = true;		
		}
		
		if (bIsAutoFocused || bIsAutoFocusTimeout) {
			//- stop timer
			m_AutoFocusTimer.StopTimer();
			
			try {
				//- take picture
		    	m_Camera.takePicture(shutterCallback, rawCallback, jepgCallback);
			}catch (Exception e) {						
				// When takePicture throws here, the camera is closed and iStatus goes back to
				// standby, so a later TakePicture is accepted.
				CloseCamera();
				iStatus = CAMERA_STAT_STANDBY;
				if (m_CameraListener != null) {
		   			m_CameraListener.OnCameraNotify(CAMERA_TAKE_PICTURE_FAILED, 0, "");
		   		}
			}
		}
	}
	
	public int TakePicture(String strFile, boolean bIsAutoFocus) {
		int iReturn = CAMERA_ERR_NOT_STANDBY;
		
		// Only one operation runs at a time; a call during a picture or recording returns
		// CAMERA_ERR_NOT_STANDBY without touching the camera.
		if (iStatus == CAMERA_STAT_STANDBY) {
			iStatus = CAMERA_STAT_TAKING_PIC;
			// CAMERA_ERR_NONE here means only that the picture was started; the real result
			// reaches the listener later through OnCameraNotify.
			iReturn = CAMERA_ERR_NONE;
			
	    	//- open camera
	    	boolean bReturn = OpenCamera(bIsAutoFocus);
	    	
	    	if (bReturn && m_Camera != null) {
	    		//- save picture file
		    	strPicFile = strFile;
		    	
		    	try {
		    		//- set holder and start preview
			    	m_Camera.setPreviewDisplay(svPreview.getHolder());
			    	m_Camera.startPreview();
			    	
			    	//- take picture after auto focused
			    	//		w/o auto focused, takes picture directly
			    	if (bIsAutoFocus) {
			    		AutoFocusCallBackImpl autoFocusCallBack = new AutoFocusCallBackImpl();
			    		m_Camera.autoFocus(autoFocusCallBack);
			    		// The counters are reset before the timer starts, so a flag left over from
			    		// an earlier picture cannot trigger an early shot.
			    		iTmrAutoFocus = 0;
			    		bIsAutoFocused = false;
			    		bIsAutoFocusStarted = true;
			    		
			    		//- start af timer
			    		m_AutoFocusTimer = new TimerControl();
			    		m_AutoFocusTimer.SetTriggerType(iIDAutoFocusTmr);
			    		m_AutoFocusTimer.setTriggerListener(this);
			    		
			    		m_AutoFocusTimer.SetFirstDelayMs(iTmrAutoFocusInteval);
			    		m_AutoFocusTimer.SetTimerPeriod(iTmrAutoFocusInteval);
			    		m_AutoFocusTimer.StartTimer();
			    	} else {
				    	m_Camera.takePicture(shutterCallback, rawCallback, jepgCallback);
			    	}   			    		
				}catch (Exception e) {
					iReturn = CAMERA_ERR_OPEN_CAMERA;
					iStatus = CAMERA_STAT_STANDBY;
				}
	    	}else {
	    		iReturn = CAMERA_ERR_OPEN_CAMERA;
	    		iStatus = CAMERA_STAT_STANDBY;
	    	}
		}
		
		return iReturn;
	}
	
	//- for record
	private boolean checkProfile(CamcorderProfile profile) {
		Log.e(TAG, String.format("profile: duration=%d, quality=%d, " + 
                "fileFormat=%d, videoCodec=%d, videoBitRate=%d, videoFrameRate=%d, " + 
                "videoFrameWidth=%d, videoFrameHeight=%d, audioCodec=%d, audioBitRate=%d, " + 
                "audioSampleRate=%d, audioChannels=%d", profile.duration, profile.quality, 
                profile.fileFormat, profile.videoCodec, profile.videoBitRate, 
                profile.videoFrameRate, profile.videoFrameWidth, profile.videoFrameHeight, 
                profile.audioCodec, profile.audioBitRate, profile.audioSampleRate, 
                profile.audioChannels));
		
		// A profile passes only when it is QUALITY_LOW or QUALITY_HIGH and every duration, rate,
		// size and audio field is positive; a profile with zeros is treated as unusable.
		return ((profile.duration > 0) &&
			(profile.quality == CamcorderProfile.QUALITY_LOW || profile.quality == CamcorderProfile.QUALITY_HIGH) &&
			(profile.videoBitRate > 0) &&
			(profile.videoFrameRate > 0) &&
			(profile.videoFrameWidth > 0) &&
			(profile.videoFrameHeight > 0) &&
			(profile.audioBitRate > 0) &&
			(profile.audioSampleRate > 0) &&
			(profile.audioChannels > 0));
	}
	
	public boolean OpenRecorder(String strFile, boolean bIsAutoFocus)
	{
	
		boolean bReturn = OpenCamera(bIsAutoFocus);
		
  		if (bReturn && m_Camera != null) {

  			// An earlier recorder is closed first; that also locks and releases the camera it
  			// held.
  			if (m_Recorder != null) CloseRecorder();
  			
  			//- new m_Recorder
  			m_Recorder = new MediaRecorder();
  			
  			//- set camera/video/audio/encode/save and start recorder
			//- the order of setting is important
			int iNumberOfCameras = Camera.getNumberOfCameras();
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			
			CamcorderProfile cprofile = null;
			
			for (int i = 0; i < iNumberOfCameras; i++) {
				Camera.getCameraInfo(i, cameraInfo);
			    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK || (iNumberOfCameras == 1)) {
			    	//- set video size
			    	cprofile = CamcorderProfile.get(i, CamcorderProfile.QUALITY_HIGH);
			    	
			    	boolean bIsPrevSupported = false;
			    	// A rejected profile leaves the camera parameters unchanged, and recording
			    	// still goes on with the defaults below.
			    	if (checkProfile(cprofile)) {
						//- check if following have been supported or not
						Camera.Parameters m_CameraParam = m_Camera.getParameters();
						m_CameraParam.setPictureFormat(PixelFormat.JPEG);
						m_CameraParam.set("cam_mode", 1);										
						
						List<Camera.Size> listPreviewSize = m_CameraParam.getSupportedPreviewSizes();
    			    	
    			    	for (int iPrev = 0; iPrev < listPreviewSize.size(); iPrev++) {
    			    		Camera.Size szPreviewSize = listPreviewSize.get(iPrev);
    			    		
    			    		// The preview size is set only when it exactly equals the profile's
    			    		// frame size; otherwise the current preview size is kept and only
    			    		// logged.
    			    		if ((szPreviewSize.width == cprofile.videoFrameWidth) &&
    			    			(szPreviewSize.height == cprofile.videoFrameHeight)) {
    			    			bIsPrevSupported = true;
    			    			//- set preview size
    			    			m_CameraParam.setPreviewSize(cprofile.videoFrameWidth, cprofile.videoFrameHeight);
    			    			break;
    			    		} 
    			    	}
    			    	
    			    	if (!bIsPrevSupported) {
    			    		Log.e(TAG, "Video size is not match preview size.");
    			    	} else {
    			    		Camera.Size szPreview = m_CameraParam.getPreviewSize();
    			    		Log.e(TAG, "Preview Size: W=" + szPreview.width + "H=" + szPreview.height);
    			    	}
    			    	
    			    	//- check focus
    			    	String strFocusModeSet = "";
        				
    			    	List<String> listFocusMode = m_CameraParam.getSupportedFocusModes();
    			    	
    			    	for (int iFocus = 0; iFocus < listFocusMode.size(); iFocus++) {
    			    		String strFocusMode = listFocusMode.get(iFocus);
    			    		
    			    		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
        			    		// Continuous-video focus wins and ends the loop at once; infinity
        			    		// is kept only as a fallback while the search goes on.
        			    		if (strFocusMode.compareTo(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO) == 0){
        			    			strFocusModeSet = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
            		    	    	break;
        			    		}else if (strFocusMode.compareTo(Camera.Parameters.FOCUS_MODE_INFINITY) == 0) {	
        			    			strFocusModeSet = Camera.Parameters.FOCUS_MODE_INFINITY;
        			    		}
    			    		} else {
    			    			if (strFocusMode.compareTo(Camera.Parameters.FOCUS_MODE_INFINITY) == 0) {
        			    			strFocusModeSet = Camera.Parameters.FOCUS_MODE_INFINITY;
        			    			m_CameraParam.setFocusMode(strFocusModeSet);
        			    			break;
    			    			}
    			    		}
    			    	}
    			    	
    			    	// This compares references, not contents; it works only because
    			    	// strFocusModeSet is either the "" literal or one of the mode constants.
    			    	if (strFocusModeSet != "") {
    			    		m_CameraParam.setFocusMode(strFocusModeSet);
    			    	}
    			    			    
    			    	m_Camera.setParameters(m_CameraParam);
			    	}
				    // Only the first matching camera is configured, the same rule OpenCamera uses,
				    // so the parameters apply to the camera that is really open.
				    break;
				}
			}
  			
			//- the camera must be unlocked before it is handed to the recorder
  			m_Camera.unlock();
			// The recorder calls that follow go in the order MediaRecorder requires: camera,
			// sources, output format, encoders, output file, preview, then prepare.
			m_Recorder.setCamera(m_Camera);
			
			//- set listener
			m_Recorder.setOnErrorListener(this);
			m_Recorder.setOnInfoListener(this);
			
			//- set audio & video source
			m_Recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);				
			// Sources must be set before the output format or setProfile, or MediaRecorder throws
			// IllegalStateException.
			m_Recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			
  			//- the rule to set attributes
			if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD) {
				//- set profle
				m_Recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
				m_Recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
				m_Recorder.setVideoEncoder(MediaRecorder.VideoEncoder.DEFAULT);
			}
			else {
				
				int iNumberOfCamerasTmp = Camera.getNumberOfCameras();			
				Camera.CameraInfo cameraInfoTmp = new Camera.CameraInfo();
				
				CamcorderProfile cprofileTmp = null;
				
				for (int i = 0; i < iNumberOfCamerasTmp; i++) {
					Camera.getCameraInfo(i, cameraInfoTmp);
				    if (cameraInfoTmp.facing == Camera.CameraInfo.CAMERA_FACING_BACK || (iNumberOfCamerasTmp == 1)) {
				    	//- set video size
				    	cprofileTmp = CamcorderProfile.get(i, CamcorderProfile.QUALITY_HIGH);				    	
				    	// The result is only logged here; a profile that fails the check is still
				    	// applied below.
				    	checkProfile(cprofileTmp);
				    	break;
				    }
				}
								
				String strModel = android.os.Build.MODEL;
				
				// This model gets each field set by hand with a fixed 480x320 size in place of
				// setProfile. It assumes a back camera was found, since cprofileTmp is used
				// without a null check.
				if( strModel.equals("HTC Incredible S")){
				
					Log.e(TAG, "Camera Rule 1");
					//- for HTC  Incredible S 
					m_Recorder.setOutputFormat(cprofileTmp.fileFormat);									
					
					m_Recorder.setVideoFrameRate(cprofileTmp.videoFrameRate);									
					
					//- set size
					m_Recorder.setVideoSize(480, 320);
					
					//- set video encoding bit rate
					m_Recorder.setVideoEncodingBitRate(cprofileTmp.videoBitRate);					
											
					//- set audio encoding bit rate
					m_Recorder.setAudioEncodingBitRate(cprofileTmp.audioBitRate);
											
					//- set channel for audio
					m_Recorder.setAudioChannels(cprofileTmp.audioChannels);
											
					//- set audio sampling rate
					m_Recorder.setAudioSamplingRate(cprofileTmp.audioSampleRate);
					
					//- set video encoder & audio encoder
					m_Recorder.setVideoEncoder(cprofileTmp.videoCodec);
					// Encoders are set after the output format, as MediaRecorder requires.
					m_Recorder.setAudioEncoder(cprofileTmp.audioCodec);
									
				} else {
					
					Log.e(TAG, "Camera Rule 2");
					//- this is for another phones
					if (cprofileTmp != null) {
						// setProfile sets format, size, rates and codecs at once. Without a
						// profile none of these are set and prepare is likely to fail.
						m_Recorder.setProfile(cprofileTmp);
					} else {
						Log.e(TAG, "Can't get facing back camera.");					
					}
				}			
   		 	}
			
		  	m_Recorder.setOutputFile(strFile);
		  	
		  	//- set preview with surface holder
		  	m_Recorder.setPreviewDisplay(svPreview.getHolder().getSurface());

		  	//- prepare
		  	try {
		  		//- set orientation hint
		  		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) 				
		  			m_Recorder.setOrientationHint(0);
		  		m_Recorder.prepare();
		  	} catch (IllegalStateException e) {
		  		Log.d("WiFi GO! Camera", "IllegalStateException preparing MediaRecorder: " + e.getMessage());
		  		// On a prepare failure the recorder is released and the camera is locked and
		  		// closed again, so a failed open leaves nothing held.
		  		CloseRecorder();
		  		return false;
		  	} catch (IOException e) {
		  		Log.d("WiFi GO! Camera", "IOException preparing MediaRecorder: " + e.getMessage());
		  		CloseRecorder();
		  		return false;
		  	}
		}
		
		return bReturn; 		 		        
	}
	
	public int StartRecord(String strFile, boolean bIsAutoFocus) {
		//- if recording, return, no need to open camera
		if (iStatus != CAMERA_STAT_STANDBY) {
			
			return  CAMERA_ERR_NOT_STANDBY;
		}
		
  		int iReturn = CAMERA_ERR_NONE;  		
  		boolean bReturn = OpenRecorder(strFile, bIsAutoFocus);
  	  			
		// If start throws, the recorder and camera are closed and status stays standby.
		if (bReturn) {
			try { 
				//- start
				m_Recorder.start();
				iStatus = CAMERA_STAT_RECORDING;
			}catch (Exception e) {
				e.printStackTrace();					
				iReturn = CAMERA_ERR_START_RECORDER;
				CloseRecorder();
			}
		}
		else
		{
			iReturn = CAMERA_ERR_OPEN_RECORDER;
		}
		
		return iReturn;
	}
	
	
	public int StopRecord() {
		int iReturn = CAMERA_ERR_NONE;
	
		if (m_Recorder != null) {
			// If stop throws, the recorder and camera are still closed and the status is reset
			// below.
			try {
				m_Recorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			
			CloseRecorder();

		}
		  
		iStatus = CAMERA_STAT_STANDBY;
		
		return iReturn;
	}
	
	
	public void CloseRecorder() {
		
		if (m_Recorder != null) {
			// reset comes before release; the camera is locked back only after the recorder has
			// let go of it.
			m_Recorder.reset();   // You can reuse the object by going back to setAudioSource() step
			m_Recorder.release(); // Now the object cannot be reused
			m_Recorder = null;
			
			if (m_Camera != null) {
  			
				m_Camera.lock(); // take the camera back from the recorder before releasing it
			  				
				CloseCamera();
			}
		}
	}
	
	public void onError(MediaRecorder mr, int what, int extra) {
		// Callbacks from an earlier recorder that was already replaced are ignored.
		if (mr.equals(m_Recorder)) {
			Log.e("Wi-Fi GO! Camera", "MediaRecorder error " + Integer.toString(what) + "." + Integer.toString(extra));
		}
	}

	public void onInfo(MediaRecorder mr, int what, int extra) {
		if (mr.equals(m_Recorder)) {
			if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
				Log.e("Wi-Fi GO! Camera", "Maximum duration had been reached");
			}
			else if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
				Log.e("Wi-Fi GO! Camera", "Maximum filesize had been reached");
			}
			else {
	  		Log.e("Wi-Fi GO! Camera", String.format("MediaRecorder.onInfo(): %d %d", what, extra));
			}
		}
	}

//**********************************************************************
////  interface - CameraListener
////**********************************************************************
	public interface CameraListener {
		public void OnCameraNotify(int iType, int iValue, String StrFileName);
	}
}
