/*
 * Shows the main menu, where each button opens a different feature intro screen, and keeps
 * watching the port 5050 socket while the screen is visible. onCreate picks one of two layouts
 * from VolatileSpace's function-support value. It can open MyReceiverIntroActivity at once when
 * the intent's OpenFunc extra is 32. update passes camera commands 17411 and 17412 to
 * globalVariable, and on command 20224 shuts down the sensor or file-to-pad socket that sent it.
 * The back key releases sensors, recording, shared state and all sockets before the screen closes.
 */
package com.teltario.wifi.go;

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
import com.teltario.wifi.go.main.packet.WGPktHeader;
import com.teltario.wifi.go.main.socket.WGSktCollection;
import com.teltario.wifi.go.main.volatileSpace.VolatileSpace;
import com.teltario.wifi.go.wi_move.WGMicHelp;
import com.teltario.wifi.go.wi_move.WGSensorHelp;
import com.teltario.wifi.go.wi_move.packet.WGPktPhoneCtrlInfo;

import java.util.Observable;
import java.util.Observer;

import lib.com.asus.button.repeateButton;
import lib.com.asus.common.CommonFunc;
import lib.com.asus.dialog.CDialogFactory;
import lib.com.asus.dialog.CDialogResultBase;
import lib.com.asus.socket.NIOSocket.NIONotifyInfo;
import lib.com.asus.uiMaker.UIMaker;

/**
 * Acts as click, repeat, socket observer and dialog listener; the dialog callback is left empty.
 */
public class MenuActivity   extends BaseActivity
                            implements View.OnClickListener,
                                       repeateButton.RepeatListener,
                                       Observer,
                                       CDialogFactory.DialogListener
{
	
	/**
	 * Filled in onCreate and read in onResume for bitmap scaling.
	 */
	private DisplayMetrics dm = new DisplayMetrics();
	
    private repeateTextButtonWG btnMedia = null;
    private repeateTextButtonWG btnSensor = null;
    private repeateTextButtonWG btnFileTransfer = null;
    private repeateTextButtonWG btnKeyboardMouse = null;
    private repeateTextButtonWG btnRemoteDesktop = null;
    private repeateTextButtonWG btnShotSend = null;
    private repeateTextButtonWG btnCloud = null;
    
    //UI
    private RelativeLayout layoutMain = null;
    
    private ImageView ivBg1 = null;
    private Bitmap bmpBg1 = null;
    
    private ImageView ivMark = null;
    private Bitmap bmpMark = null;
    
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
        
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
                             WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // Either layout must define every id that AttachUI looks up, or the setOnClickListener
        // calls there fail on a null view.
        if(VolatileSpace.getInstance().getFuncSupport() == 44)
        {
            setContentView(R.layout.activity_menu_remotego);
        }
        else
        {
            setContentView(R.layout.activity_menu);
        }

        // Fills dm before onResume uses it.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        AttachUI();
        
        // Defaults to 0 when the extra is absent, which leaves the menu showing.
        int iOpenFunc = getIntent().getIntExtra("OpenFunc",0);
        if(iOpenFunc == 32)
        {
            //Go Remote Desktop            
            Intent intentRemoteDesktopIntro = new Intent(this, MyReceiverIntroActivity.class);
            bIsNeedBackToMain = false;
            // Passes the same OpenFunc value on, so the next screen can tell it was opened
            // directly.
            intentRemoteDesktopIntro.putExtra("OpenFunc", iOpenFunc);
            startActivity(intentRemoteDesktopIntro);
        }
    }
    
    public void AttachUI()
    {
    	btnMedia = (repeateTextButtonWG)findViewById(R.id.menu_btnMedia);
        btnMedia.setOnClickListener(this);
        
        btnSensor = (repeateTextButtonWG)findViewById(R.id.menu_btnSensor);
        btnSensor.setOnClickListener(this);
        
        btnFileTransfer = (repeateTextButtonWG)findViewById(R.id.menu_btnFile);
        btnFileTransfer.setOnClickListener(this);
        
        btnKeyboardMouse = (repeateTextButtonWG)findViewById(R.id.menu_btnKeyboardMouse);
        btnKeyboardMouse.setOnClickListener(this);
        
        btnRemoteDesktop = (repeateTextButtonWG)findViewById(R.id.menu_btnRemoteDesktop);
        btnRemoteDesktop.setOnClickListener(this);
                
        btnShotSend = (repeateTextButtonWG)findViewById(R.id.menu_btnShotSend);
        btnShotSend.setOnClickListener(this);
        
        btnCloud = (repeateTextButtonWG)findViewById(R.id.menu_btnCloud);
        btnCloud.setOnClickListener(this);
        
        layoutMain = (RelativeLayout)findViewById(R.id.menuLayout);
        
        ivBg1 = (ImageView)findViewById(R.id.menu_ivBg1); 
        
        // ivMark exists only on extra-large screens and is used under the same test in onResume.
        if((this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==  Configuration.SCREENLAYOUT_SIZE_XLARGE)
        {
            ivMark = (ImageView)findViewById(R.id.menu_ivMark);
        }
        	
    }
    
    public void onClick(View v)
    {
        // Each button opens exactly one intro activity, and bIsNeedBackToMain is cleared before it
        // starts.
        if ( v == btnMedia )
        {
        	Intent intentMediaIntro = new Intent(this, MediaIntroActivity.class);
            bIsNeedBackToMain = false;
            startActivity(intentMediaIntro);
        }
        else if ( v == btnSensor )
        {	
            Intent intentSensorIntro = new Intent(this, SensorIntroActivity.class);
            bIsNeedBackToMain = false;
            startActivity(intentSensorIntro);

        }
        else if ( v == btnFileTransfer )
        {	
            Intent intentFileIntro = new Intent(this, FileIntroActivity.class);
            bIsNeedBackToMain = false;            
            startActivity(intentFileIntro);		
        }
        else if ( v == btnKeyboardMouse )
        {
            Intent intentKeyboardMouseIntro = new Intent(this, KeyboardMouseIntroActivity.class);
            bIsNeedBackToMain = false;
            startActivity(intentKeyboardMouseIntro);
            
        }
        else if ( v == btnRemoteDesktop )
        {	
            Intent intentRemoteDesktopIntro = new Intent(this, MyReceiverIntroActivity.class);
            bIsNeedBackToMain = false;
            startActivity(intentRemoteDesktopIntro);
        }
        else if ( v == btnShotSend )
        {
            Intent intentShotSendIntro = new Intent(this, ShotSendIntroActivity.class);
            bIsNeedBackToMain = false;
            startActivity(intentShotSendIntro);
        }
        else if ( v == btnCloud )
        {
            Intent intentCloudIntro = new Intent(this, CloudIntroActivity.class);
            bIsNeedBackToMain = false;
            startActivity(intentCloudIntro);
        }
    }
    
    @Override
    public void onRepeat(View view, int Type, int value)
    {
    	// A repeat is handled exactly as a click, so a repeat event starts the same screen again.
    	onClick(view);
    }
    
    @Override
    public void update(Observable o, Object arg)
    {
        // Only type 1 (packet data) notifications are handled; all other types are ignored.
        NIONotifyInfo m_Notify = (NIONotifyInfo)arg;
        if ( m_Notify.btNotifyType == 1 )
        {
            WGPktHeader m_PktHdr = new WGPktHeader();
            m_PktHdr.Deserialize(m_Notify.pbtData);
            // Both command ids share one handler. The bytes are parsed again as WGPktPhoneCtrlInfo
            // and run against CommonFunc.getActivity(), the activity set last by setActivity,
            // which may not be this one.
            if ( ( m_PktHdr.nCmdID == 17411 ) ||
                 ( m_PktHdr.nCmdID == 17412 ) )
            {
                WGPktPhoneCtrlInfo m_CtrlInfo = new WGPktPhoneCtrlInfo();
                m_CtrlInfo.Deserialize(m_Notify.pbtData);
                globalVariable.getInstance().DoCameraAction(CommonFunc.getActivity(), m_CtrlInfo);
            }
            else if ( m_PktHdr.nCmdID == 20224 )
            {
                // The notifying port is matched against the ports stored in WGSktCollection, so a
                // 20224 from any other port does nothing.
                if ( m_Notify.iPort == WGSktCollection.getInstance().iSensorPort )
                {
                    // Removes the observer before disconnecting so that no further notifications
                    // arrive. It then clears the sensor flag and stops sensors and recording.
                    WGSktCollection.getInstance().DeleteObserver(WGSktCollection.getInstance().iSensorPort, this);
                    WGSktCollection.getInstance().Disconnect(WGSktCollection.getInstance().iSensorPort);
                    VolatileSpace.getInstance().SetIsSensorWork(false);
                    
                    WGSensorHelp.getInstance().UnregisterAllSensor();
                    WGMicHelp.getInstance().StopRecord();
                }
                else if ( m_Notify.iPort == WGSktCollection.getInstance().iFileToPadPort )
                {
                    // Same teardown order for the file-to-pad socket, then its work flag is
                    // cleared.
                    WGSktCollection.getInstance().DeleteObserver(WGSktCollection.getInstance().iFileToPadPort, this);
                    WGSktCollection.getInstance().Disconnect(WGSktCollection.getInstance().iFileToPadPort);
                    VolatileSpace.getInstance().SetIsFileToPadWork(false);
                }
            }
        }
    }
    
    /**
     * Empty because no dialog is created on this screen.
     */
    @Override
    public void OnDialogNotify(CDialogResultBase m_dialogResult) 
    {
        
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        
        // Paired with DeleteObserver in onPause, so control packets reach the menu only while it
        // is in the foreground.
        WGSktCollection.getInstance().AddObserver(5050, this);
        
        // Registers this screen as the menu and as the current activity, which the camera branch
        // of update later reads back.
        globalVariable.setMenuActivity(this);
        CommonFunc.setActivity(this, 32);
        
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
        options.inTargetDensity = dm.densityDpi;
        options.inScaled = true; 
        
        // Extra-large screens get a different background plus the mark image; other screens load
        // only the background.
        if ((this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==  Configuration.SCREENLAYOUT_SIZE_XLARGE) 
        {
            bmpBg1 = UIMaker.getInstance().CreateImage(this, R.drawable.main_bg_down01, options);
	        ivBg1.setImageBitmap(bmpBg1);
	        
	        bmpMark = UIMaker.getInstance().CreateImage(this, R.drawable.wi_move_small_icon, options);
	        ivMark.setImageBitmap(bmpMark); 
        }
        else
        {
           	bmpBg1 = UIMaker.getInstance().CreateImage(this, R.drawable.main_bg01_android, options);
            ivBg1.setImageBitmap(bmpBg1);
        }
        
        layoutMain.setVisibility(View.VISIBLE);        
    }

    @Override
    public void onPause()
    {
        super.onPause();
        
        WGSktCollection.getInstance().DeleteObserver(5050, this);
        
        layoutMain.setVisibility(View.INVISIBLE);
        
        // Detaches each bitmap from its view before DestroyImage; bmpMark stays null off
        // extra-large screens, so ivMark is touched only where it exists.
        if(bmpBg1!=null)
        {
        ivBg1.setImageBitmap(null);
        UIMaker.getInstance().DestroyImage(bmpBg1);
        }
        
        if(bmpMark!=null)
        {
        ivMark.setImageBitmap(null);
        UIMaker.getInstance().DestroyImage(bmpMark);
        }
        System.gc();         
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();        
    }
    
    
    @Override
    public void onBackPressed() 
    {
        // Everything is released before super.onBackPressed closes the menu: sensors, recording,
        // VolatileSpace state, then every socket in WGSktCollection.
        WGSensorHelp.getInstance().UnregisterAllSensor();
        WGMicHelp.getInstance().StopRecord();
        VolatileSpace.getInstance().SetToDefault();
        WGSktCollection.getInstance().DestroyAllSkts();

        super.onBackPressed();
    }    
	
}
