/*
 * Shows the intro screen that switches motion-sensor or microphone streaming to the remote peer on
 * or off, and keeps its buttons and the shared on/off flag in VolatileSpace in step. Pressing an
 * enable button shows a progress dialog and sends a request on control socket 5050. Replies reach
 * update() through the Observer link, which is registered on 5050 only between onResume and
 * onPause. A status reply picks a free seat port, then opens and connects a data socket for that
 * port. Connection notifications from that socket then call SetFuncSwitch, which starts or stops
 * sensor registration or mic recording and relabels the buttons.
 */
package com.teltario.wifi.go;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.teltario.wifi.go.main.button.repeateTextButtonWG;
import com.teltario.wifi.go.main.configBank.configBank;
import com.teltario.wifi.go.main.globalVariable.globalVariable;
import com.teltario.wifi.go.main.packet.WGFuncStatus;
import com.teltario.wifi.go.main.packet.WGPktHeader;
import com.teltario.wifi.go.main.socket.WGSktCollection;
import com.teltario.wifi.go.main.volatileSpace.VolatileSpace;
import com.teltario.wifi.go.wi_move.WGMicHelp;
import com.teltario.wifi.go.wi_move.WGSensorHelp;

import java.util.Observable;
import java.util.Observer;

import lib.com.asus.button.repeateButton;
import lib.com.asus.common.CommonFunc;
import lib.com.asus.dialog.CDialogFactory;
import lib.com.asus.dialog.CDialogResultBase;
import lib.com.asus.socket.NIOSocket.NIONotifyInfo;
import lib.com.asus.uiMaker.UIMaker;

public class SensorIntroActivity extends BaseActivity implements View.OnClickListener, repeateButton.RepeatListener, Observer, CDialogFactory.DialogListener 
{
    /**
     * Values stored in iCurFuncType and sent as the first reserved byte of the request header, so
     * the peer is told which function to start.
     */
    protected static int FUNCTYPE_UNKNOWN = 0;
    protected static int FUNCTYPE_SENSOR  = 1;
    protected static int FUNCTYPE_MIC     = 2;
	
    /**
     * Filled in onCreate from the default display; onResume uses its densityDpi as the target
     * density when decoding bitmaps.
     */
    private DisplayMetrics dm = new DisplayMetrics();
    
    private repeateTextButtonWG btnEnable   = null;
    /**
     * Bound only when bIsNewSensor is set, so it stays null otherwise and every use of it is
     * null-checked.
     */
    private repeateTextButtonWG btnMicEnable= null;
    private repeateTextButtonWG btnSetting  = null;
    /**
     * Shown when an enable request goes out and dismissed when the data socket reports code 17 or
     * 18, or when the replace-user dialog is cancelled.
     */
    private ProgressDialog      m_DlgProgress=null;
    
    private RelativeLayout layoutMain = null;
    private ImageView ivBg1 = null;
    private Bitmap    bmpBg1= null;
    private ImageView ivBg2 = null;
    private Bitmap    bmpBg2= null;
    private ImageView ivMark= null;
    private Bitmap    bmpMark= null;
    private ImageView ivSketch=null;
    private Bitmap    bmpSketch =null;
    private ImageView ivSketchSensor=null;
    private Bitmap    bmpSketchSensor=null;
    private ImageView ivSketchMic=null;
    private Bitmap    bmpSketchMic=null;
    
    /**
     * Selects both the layout and which indices of the sensor mask SetFuncSwitch sets.
     */
    private boolean   bIsNewSensor = false;
    /**
     * Stays FUNCTYPE_UNKNOWN until an enable button is clicked; onResume and SetFuncSwitch treat
     * that value the same as FUNCTYPE_SENSOR.
     */
    protected int iCurFuncType     = FUNCTYPE_UNKNOWN;

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
                             WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // Must run before onResume, which reads dm.densityDpi to scale the images.
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        boolean bIsOSWin8OrLater = VolatileSpace.getInstance().IsOSWin8OrLater();
        if(bIsOSWin8OrLater)
        {
            // The model check only matters on Win8 or later; the value it sets is overwritten on
            // the next line.
            if(VolatileSpace.getInstance().getMBModel() == 1)
                bIsNewSensor = true;
        }
        // the new sensor layout is always turned off
        bIsNewSensor = false;
        
        // The two layouts contain different views, and AttachUI looks them up according to this
        // same flag, so the flag must be settled before setContentView.
        if(bIsNewSensor)
            setContentView(R.layout.activity_sensor_intro_win8);
        else
            setContentView(R.layout.activity_sensor_intro);
        AttachUI();
    }
    
    @SuppressWarnings("deprecation")
	public void AttachUI()
    {
        btnEnable= (repeateTextButtonWG)findViewById(R.id.sensorintro_btnEnable);
        btnEnable.setOnClickListener(this);
        btnSetting=(repeateTextButtonWG)findViewById(R.id.sensorintro_btnSetting);
        btnSetting.setOnClickListener(this);
        
        layoutMain = (RelativeLayout) findViewById(R.id.sensorIntroLayout);
        ivBg1      = (ImageView) findViewById(R.id.sensorintro_ivBg1);
        ivBg2      = (ImageView) findViewById(R.id.sensorintro_ivBg2);
        
        // The mark view is only looked up on extra-large screens, so ivMark stays null on smaller
        // ones; onResume repeats the same test before using it.
        if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
           Configuration.SCREENLAYOUT_SIZE_XLARGE)
            ivMark     = (ImageView) findViewById(R.id.sensorintro_ivMark);
        
        if(bIsNewSensor)
        {
            btnMicEnable= (repeateTextButtonWG)findViewById(R.id.sensorintro_btnMicEnable);
            btnMicEnable.setOnClickListener(this);
            
            ivSketchSensor = (ImageView) findViewById(R.id.sensorintro_sketchSensor);
            ivSketchMic    = (ImageView) findViewById(R.id.sensorintro_sketchMic);
        }
        else
        {
            ivSketch   = (ImageView) findViewById(R.id.sensorintro_ivSketch);
        }
    }
    
    @Override
    public void onClick(View v) 
    {
        // Both enable buttons share this path; the clicked button decides the function type, which
        // the request and the later SetFuncSwitch calls depend on.
        if((v == btnEnable) || (v == btnMicEnable))
        {
            if(v == btnEnable)
                iCurFuncType = FUNCTYPE_SENSOR;
            else
            if(v == btnMicEnable)
                iCurFuncType = FUNCTYPE_MIC;

            // The shared flag turns the click into a toggle: if the function is off, a start
            // request is sent, and if it is on, the current data socket is torn down.
            boolean bIsSensorWork = VolatileSpace.getInstance().GetIsSensorWork();
            if(bIsSensorWork == false)
            {
                CDialogFactory m_DlgFactory =new CDialogFactory(this);
                m_DlgProgress = (ProgressDialog) m_DlgFactory.CreateWaitDialog(this, 8193, 
                                                                               this.getString(R.string.main_connecting), 
                                                                               true,
                                                                               ProgressDialog.STYLE_SPINNER);
                m_DlgProgress.show();
                
                // The request carries command 258 with iResult 2, and the function type in
                // ucReserve[0]. For example, the mic button puts 2 there.
                WGPktHeader m_Header = new WGPktHeader();
                m_Header.nCmdID      = 258;
                m_Header.iResult     = 2;
                m_Header.ucReserve[0]= (byte)iCurFuncType;

                byte[] pbtCmd = m_Header.serialize();
                // The reply arrives asynchronously in update() as a type-1 notification whose
                // command ID is 16642.
                WGSktCollection.getInstance().SendData(5050,
                                                       pbtCmd.length, pbtCmd);
            }
            else
            {
            	// Uses the port saved in WGSktCollection.iSensorPort, not the clicked button, to
            	// find the socket to close.
            	OnDisconnect();
            }
        }
        else
        if(v == btnSetting)
        {
            Intent intentSensor = new Intent(this, com.teltario.wifi.go.SensorActivity.class);
            // Cleared before starting the settings screen so that BaseActivity does not treat this
            // transition as a return to the main screen.
            bIsNeedBackToMain   = false;
            startActivity(intentSensor);
        }
    }
    
    @Override
    public void onRepeat(View view, int Type, int value) 
    {
        // A held repeat button counts as one click per repeat event.
        onClick(view);
    }
    
	@Override
	public void update(Observable o, Object arg) 
	{
		// Type-1 notifications carry packet bytes that are parsed by command ID; type-0
		// notifications are handled by btNotifyCode and the port they came from.
		NIONotifyInfo m_Notify = (NIONotifyInfo) arg;
		if(m_Notify.btNotifyType == 1)
		{
		    WGPktHeader m_PktHdr = new WGPktHeader();
		    m_PktHdr.Deserialize(m_Notify.pbtData);
		    if(m_PktHdr.nCmdID == 16642)
		    {
		        WGFuncStatus m_FuncStatus = new WGFuncStatus();
		        // The whole packet is parsed again as a WGFuncStatus, which reads the seat table
		        // that follows the header.
		        m_FuncStatus.Deserialize(m_Notify.pbtData);

		        // pick the first free seat
		        int iConnectPort = 0;
		        // Seat k maps to port iPortBase + k. For example, iPortBase 6000, iMaxClients 3
		        // and ucSeats {1,0,0} stop the loop at k=1, giving port 6001.
		        for(int k=0 ; k<m_FuncStatus.iMaxClients ; k++)
		        {
	                if(m_FuncStatus.ucSeats[k] == 0)
	                {
	                    iConnectPort = m_FuncStatus.iPortBase + k;
	                    break;
	                }
		        }

	            // A value of 0 means no seat with value 0 was found among the first iMaxClients
	            // entries.
	            if(iConnectPort != 0)
	            {
                    String strIP = WGSktCollection.getInstance().GetSktIP(5050);
                    if(strIP != "")
                    {
                        // The port is stored in the shared singleton so that OnDisconnect,
                        // onDestroy, the 20224 check and the dialog handler can all find the same
                        // socket later.
                        WGSktCollection.getInstance().iSensorPort = iConnectPort;
                        WGSktCollection.getInstance().CreateSkt(iConnectPort, 65536);
                        // This activity and the MenuActivity, when one exists, both observe the
                        // new port, so notifications keep reaching the menu after this screen is
                        // gone.
                        WGSktCollection.getInstance().AddObserver(iConnectPort, this);

                        MenuActivity m_Menu = globalVariable.getMenuActivity();
                        if(m_Menu != null)
                            WGSktCollection.getInstance().AddObserver(iConnectPort, m_Menu);

                        WGSktCollection.getInstance().Connect(iConnectPort, strIP);
                    }
                }
	            else
	            {
	                CDialogFactory m_DlgFactory =new CDialogFactory(this);
	                
	                // With every seat taken, the base port is remembered, and the replace-user
	                // dialog is offered. If the user accepts, a 20225 reply later connects to this
	                // stored port.
	                WGSktCollection.getInstance().iSensorPort = m_FuncStatus.iPortBase;
	                String strMsg = getString(R.string.only_one_user);
	                strMsg += getString(R.string.replace_user);
	                m_DlgFactory.CreateMsgDialog(this, 
	                        				 4101, 
	                        				 getString(R.string.main_warning), 
	                        				 strMsg, 
	                        				 2).show();
	            }
	        }
	        else
	        if(m_PktHdr.nCmdID == 20224)
	        {
	            // Only a 20224 coming from the current data-socket port restores the buttons to
	            // their enabled state and enable labels.
	            if(m_Notify.iPort == WGSktCollection.getInstance().iSensorPort)
	            {
                    btnEnable.setBtnText(getString(R.string.intro_enable));
                    btnEnable.setEnabled(true);
                    if(btnMicEnable != null)
                    {
                        btnMicEnable.setBtnText(getString(R.string.intro_enable));
                        btnMicEnable.setEnabled(true);
                    }
	                btnSetting.setEnabled(true);
	            }
	        }
	        else
	        if(m_PktHdr.nCmdID == 20225)
	        {
	            // Follows the 20225 reply to a replace request; it connects to whatever port
	            // iSensorPort holds, normally the base port stored when no seat was free.
	            String strIP = WGSktCollection.getInstance().GetSktIP(5050);
                if(strIP != "")
                {
                    int iConnectPort = WGSktCollection.getInstance().iSensorPort;
                    WGSktCollection.getInstance().CreateSkt(iConnectPort, 65536);
                    WGSktCollection.getInstance().AddObserver(iConnectPort, this);

                    MenuActivity m_Menu = globalVariable.getMenuActivity();
                    if(m_Menu != null)
                        WGSktCollection.getInstance().AddObserver(iConnectPort, m_Menu);

                    WGSktCollection.getInstance().Connect(iConnectPort, strIP);
                }
	        }
		}
		else
		if(m_Notify.btNotifyType == 0)
		{
		    if(m_Notify.btNotifyCode == 17)
		    {
		        // The port is recorded from the notification so that later teardown targets the
		        // socket that actually produced code 17.
		        WGSktCollection.getInstance().iSensorPort = m_Notify.iPort;
		        SetFuncSwitch(true);
		        
                WGPktHeader m_Header = new WGPktHeader();
                m_Header.nCmdID      = 514;
                // The iResult field is reused to carry the configured sensitivity value in command
                // 514.
                m_Header.iResult     = configBank.getInstance().getSensitive();

                byte[] pbtCmd = m_Header.serialize();
                WGSktCollection.getInstance().SendData(5050,
                                                       pbtCmd.length, pbtCmd);
		    
                if(m_DlgProgress != null)
                    m_DlgProgress.dismiss();
		    }
		    else
		    if(m_Notify.btNotifyCode == 18)
		    {
	            // On code 18 the function is switched off, this activity stops observing that
	            // port, the socket is disconnected, and a warning dialog is shown.
	            SetFuncSwitch(false);
	            WGSktCollection.getInstance().DeleteObserver(m_Notify.iPort, this);
	            WGSktCollection.getInstance().Disconnect(m_Notify.iPort);

	            if(m_DlgProgress != null)
	                m_DlgProgress.dismiss();
	            
	            CDialogFactory m_DlgFactory =new CDialogFactory(this);
	            m_DlgFactory.CreateMsgDialog(this, 
	            							 0, 
	            							 getString(R.string.main_warning), 
	            							 getString(R.string.main_disconnected), 
	            							 1).show();
		    }    
		}
	}
	
	@Override
	public void OnDialogNotify(CDialogResultBase m_dialogResult) 
	{
	    // 4101 is the identifier given to the replace-user dialog created in update().
	    if(m_dialogResult.iIdentify == 4101)
	    {
	        if(m_dialogResult.btResult == CDialogResultBase.RESULT_OK)
	        {
	            WGPktHeader m_Header = new WGPktHeader();
	            // On OK, command 3840 is sent on control socket 5050; its 20225 reply is handled
	            // in update().
	            m_Header.nCmdID      = 3840;
	            m_Header.iResult     = 2;

	            byte[] pbtCmd = m_Header.serialize();
	            WGSktCollection.getInstance().SendData(5050,
	                                                   pbtCmd.length, pbtCmd);
	        }
	        else
	        if(m_dialogResult.btResult == CDialogResultBase.RESULT_CANCEL)
	        {
	            // On cancel, the function is switched off and the socket on the stored port is
	            // dropped, as in OnDisconnect, and the progress dialog is closed.
	            SetFuncSwitch(false);
	        
	            WGSktCollection.getInstance().DeleteObserver(WGSktCollection.getInstance().iSensorPort, this);
	            WGSktCollection.getInstance().Disconnect(WGSktCollection.getInstance().iSensorPort);
	            
	            if(m_DlgProgress != null)
	                m_DlgProgress.dismiss();
	        }
	    }
	}
	
	@Override
	public void onResume()
	{
	    super.onResume();
	    
        CommonFunc.setActivity(SensorIntroActivity.this, 49);

	    // This activity observes control socket 5050 only while it is resumed; onPause removes the
	    // observer again.
	    WGSktCollection.getInstance().AddObserver(5050, this);
	    
        // Decoding assumes a source density of 160 dpi, the default, and scales to the device
        // density. On a 320 dpi screen, for example, each image is decoded at twice its pixel
        // size.
        BitmapFactory.Options options = new BitmapFactory.Options(); 
        options.inDensity = DisplayMetrics.DENSITY_DEFAULT; 
        options.inTargetDensity = dm.densityDpi;
        options.inScaled = true;
        
        bmpBg1 = UIMaker.getInstance().CreateImage(this, R.drawable.ipad_bg01, options);
        ivBg1.setImageBitmap(bmpBg1);

        if(bIsNewSensor)
        {
            bmpSketchSensor= UIMaker.getInstance().CreateImage(this, R.drawable.sensor_intro_gyr, options);
            ivSketchSensor.setImageBitmap(bmpSketchSensor);       
            
            bmpSketchMic   = UIMaker.getInstance().CreateImage(this, R.drawable.sensor_intro_mcp, options);
            ivSketchMic.setImageBitmap(bmpSketchMic);
        }
        else
        {
            bmpBg1 = UIMaker.getInstance().CreateImage(this, R.drawable.ipad_bg01, null);
            ivBg1.setImageBitmap(bmpBg1);
            
            bmpBg2 = UIMaker.getInstance().CreateImage(this, R.drawable.pic_bg01, options);
            ivBg2.setImageBitmap(bmpBg2);
            
            bmpSketch = UIMaker.getInstance().CreateImage(this, R.drawable.smart_motion, options);
            ivSketch.setImageBitmap(bmpSketch);
        }

        // This repeats the screen-size test from AttachUI, so ivMark is only used where it was
        // found.
        if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
           Configuration.SCREENLAYOUT_SIZE_XLARGE)
        {
            bmpMark= UIMaker.getInstance().CreateImage(this, R.drawable.wi_move_small_icon, options);
            ivMark.setImageBitmap(bmpMark);
        }
        
        layoutMain.setVisibility(RelativeLayout.VISIBLE);

        // The label of the current function's button follows the shared flag. Because of the else
        // branches, an unknown type relabels the sensor button.
        boolean bIsSensorWork = VolatileSpace.getInstance().GetIsSensorWork();
        if(bIsSensorWork == false)
        {
            if(iCurFuncType == FUNCTYPE_MIC)
            {
                if(btnMicEnable != null)
                    btnMicEnable.setBtnText(getString(R.string.intro_enable));
            }
            else
                btnEnable.setBtnText(getString(R.string.intro_enable));
        }
        else
        {
            if(iCurFuncType == FUNCTYPE_MIC)
            {
                if(btnMicEnable != null)
                    btnMicEnable.setBtnText(getString(R.string.intro_disable));
            }
            else
                btnEnable.setBtnText(getString(R.string.intro_disable));
        }
	}
	
	@Override
	public void onPause()
	{
	    super.onPause();
	    // Removing the observer here matches the one added in onResume, so control-socket replies
	    // that arrive while paused are not handled by this screen.
	    WGSktCollection.getInstance().DeleteObserver(5050, this);

        layoutMain.setVisibility(RelativeLayout.INVISIBLE);
        
        // Each bitmap is detached from its view before it is freed, so a view is never left
        // drawing a destroyed bitmap; the null checks skip images the current layout never loaded.
        if(bmpBg1 != null)
        {
            ivBg1.setImageBitmap(null);
            UIMaker.getInstance().DestroyImage(bmpBg1);
        }
        if(bmpBg2 != null)
        {
            ivBg2.setImageBitmap(null);
            UIMaker.getInstance().DestroyImage(bmpBg2);
        }
        if(bmpMark != null)
        {
            ivMark.setImageBitmap(null);
            UIMaker.getInstance().DestroyImage(bmpMark);
        }
        if(bmpSketch != null)
        {
            ivSketch.setImageBitmap(null);
            UIMaker.getInstance().DestroyImage(bmpSketch);
        }        
        if(bmpSketchSensor != null)
        {
            ivSketchSensor.setImageBitmap(null);
            UIMaker.getInstance().DestroyImage(bmpSketchSensor);
        }
        if(bmpSketchMic != null)
        {
            ivSketchMic.setImageBitmap(null);
            UIMaker.getInstance().DestroyImage(bmpSketchMic);
        }
        System.gc();
	}
	
	@Override
	public void onDestroy()
	{
	    // Only the observer link on the data port is removed; the socket itself and the
	    // MenuActivity observer stay in place.
	    WGSktCollection.getInstance().DeleteObserver(WGSktCollection.getInstance().iSensorPort, this);
	    super.onDestroy();
	}
	
    @Override
    public void onBackPressed() 
    {
        super.onBackPressed();
    }
    
    /**
     * Detaches this activity from the stored data port, disconnects it and switches the function
     * off.
     */
    private void OnDisconnect()
    {
    	WGSktCollection.getInstance().DeleteObserver(WGSktCollection.getInstance().iSensorPort, this);
        WGSktCollection.getInstance().Disconnect(WGSktCollection.getInstance().iSensorPort);	    
        SetFuncSwitch(false);
    }
    
    /**
     * Writes the shared on/off flag, then starts or stops the function picked by iCurFuncType and
     * enables or disables the other buttons so that sensor and mic cannot both be turned on from
     * this screen.
     */
    private void SetFuncSwitch(boolean bValue)
    {
        VolatileSpace.getInstance().SetIsSensorWork(bValue);

        if(bValue == true)
        {
            // Any type other than mic, including unknown, takes the sensor path.
            if(iCurFuncType != FUNCTYPE_MIC)
            {
                btnEnable.setBtnText(getString(R.string.intro_disable));
                if(btnMicEnable != null)
                    btnMicEnable.setEnabled(false);

                // A 12-entry mask in which nonzero entries are passed to RegisterSensor. The new
                // layout sets indices 1 and 4, and the classic layout sets indices 1 and 8.
                byte[] pbtSensorStatus = new byte[12];
                for(int k=0 ; k<pbtSensorStatus.length ; k++)
                    pbtSensorStatus[k] = 0;

                if(bIsNewSensor)
                {
                    pbtSensorStatus[ 1] = 1;
                    pbtSensorStatus[ 4] = 1;
                }
                else
                {
                    pbtSensorStatus[ 1] = 1;
                    pbtSensorStatus[ 8] = 1;
                }

                WGSensorHelp.getInstance().RegisterSensor(pbtSensorStatus);
            }
            else
            {
                if(btnMicEnable != null)
                    btnMicEnable.setBtnText(getString(R.string.intro_disable));
                // While the mic runs, the sensor and settings buttons are disabled; the mic-off
                // branch below enables them again.
                btnSetting.setEnabled(false);
                btnEnable.setEnabled(false);

                int iMicFequency  = configBank.getInstance().getMicFrequency();
                // Records stereo 16-bit PCM at the frequency stored in configBank.
                WGMicHelp.getInstance().StartRecord(iMicFequency, 
                                                    AudioFormat.CHANNEL_IN_STEREO,
                                                    AudioFormat.ENCODING_PCM_16BIT, 
                                                    0); 
            }
        }
        else
        {
            // Turning off mirrors the on branches: mic stops recording and enables the other
            // buttons, and the sensor path unregisters all sensors and enables the mic button
            // again.
            if(iCurFuncType == FUNCTYPE_MIC)
            {
                if(btnMicEnable != null)
                    btnMicEnable.setBtnText(getString(R.string.intro_enable));
                btnSetting.setEnabled(true);
                btnEnable.setEnabled(true);

                WGMicHelp.getInstance().StopRecord();
            } 
            else
            {
                btnEnable.setBtnText(getString(R.string.intro_enable));
                if(btnMicEnable != null)
                    btnMicEnable.setEnabled(true);

                WGSensorHelp.getInstance().UnregisterAllSensor();
            }
        }
    }
}
