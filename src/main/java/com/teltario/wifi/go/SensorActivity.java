/*
 * Shows a screen for one of two sensor setups and keeps its settings in configBank while
 * exchanging packets with the socket collection under key 5050. onCreate picks the layout from
 * VolatileSpace, binds views through AttachUI, registers this activity as an observer and sends
 * command 515. Replies reach update, which fills four direction labels from command 16898. The
 * seek bar and radio buttons write their choices back to configBank. Bitmaps are built in onResume
 * and released in onPause, so each visible period owns its own images.
 */
package com.teltario.wifi.go;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.wifi.go.main.configBank.configBank;
import com.teltario.wifi.go.main.packet.WGPktHeader;
import com.teltario.wifi.go.main.socket.WGSktCollection;
import com.teltario.wifi.go.main.volatileSpace.VolatileSpace;
import com.teltario.wifi.go.wi_move.SeekBarSensitive;
import com.teltario.wifi.go.wi_move.packet.WGSensorActions;

import java.util.Observable;
import java.util.Observer;

import lib.com.asus.common.CommonFunc;
import lib.com.asus.socket.NIOSocket.NIONotifyInfo;
import lib.com.asus.uiMaker.UIMaker;

public class SensorActivity extends BaseActivity implements View.OnClickListener, SeekBarSensitive.OnSensitiveChangedListener, Observer{
    /**
     * Sample rates that map one-to-one onto the four radio buttons and are the values stored as
     * the mic frequency in configBank.
     */
    private static int MIC_FREQUENCY_8K = 8000;
    private static int MIC_FREQUENCY_22K = 22050;
    private static int MIC_FREQUENCY_44K = 44100;
    private static int MIC_FREQUENCY_48K = 48000;

    /**
     * Filled in onCreate and read in onResume as the target density for bitmap scaling.
     */
    private DisplayMetrics dm = new DisplayMetrics();

    private RelativeLayout layoutMain = null;
    private ImageView ivBg1 = null;
    private Bitmap bmpBg1 = null;

    private ImageView ivMark = null;
    private Bitmap bmpMark = null;

    SeekBarSensitive sbSensitive = null;
    private ImageView ivDirection = null;
    private Bitmap bmpDirection = null;
    
    private TextView tvTopValue = null;
    private TextView tvDownValue = null;
    private TextView tvLeftValue = null;
    private TextView tvRightValue = null;
    
    private ImageView ivMicSketch = null;
    private Bitmap bmpMicSketch = null;
    private RadioGroup rdiogMic = null;
    private RadioButton radioMic8000 = null;
    private RadioButton radioMic22050 = null;
    private RadioButton radioMic44100 = null;
    private RadioButton radioMic48000 = null;

    /**
     * True only when VolatileSpace reports Win8 or later and board model 1; it decides the layout
     * and which view fields are bound.
     */
    private boolean bIsNewSensor = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        boolean bIsOSWin8OrLater = VolatileSpace.getInstance().IsOSWin8OrLater();
        // Both conditions must hold, so a model-1 board on an older OS still gets the original
        // layout.
        if ( bIsOSWin8OrLater && VolatileSpace.getInstance().getMBModel() == 1){
            bIsNewSensor = true;
        }   
        if (!bIsNewSensor) {
            setContentView(R.layout.activity_sensor);
        } else {
            setContentView(R.layout.activity_sensor_win8);
        }
        // Must follow setContentView, since every findViewById in AttachUI searches the layout
        // chosen just above.
        AttachUI();

        // The observer is registered before command 515 is sent, so a quick reply still reaches
        // update.
        WGSktCollection.getInstance().AddObserver(5050, this);
        WGPktHeader m_Header = new WGPktHeader();
        m_Header.nCmdID = 515;
        byte[] pbtCmd = m_Header.serialize();
        WGSktCollection.getInstance().SendData(5050, pbtCmd.length, pbtCmd);
    }
    
    public void AttachUI() {

        ivBg1 = (ImageView)findViewById(R.id.sensor_ivBg1);
        // The mark view is only looked up on extra-large screens; onResume repeats the same test
        // before using it.
        if( (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE ) {
            ivMark = (ImageView)findViewById(R.id.sensor_ivMark);
        }
        if (!bIsNewSensor) {
            layoutMain = (RelativeLayout) findViewById(R.id.sensorLayout);
            sbSensitive = (SeekBarSensitive) findViewById(R.id.sensor_sbarSensitive);
            ivDirection = (ImageView) findViewById(R.id.sensor_ivDirection);

            // Stored sensitivity 6, 4 and 2 map to levels 0, 1 and 2; any other value leaves the
            // seek bar at whatever level it starts with.
            int iSensitive=configBank.getInstance().getSensitive();
            if(iSensitive==6){
                sbSensitive.setLevel(0);
            }else if(iSensitive==4){
                sbSensitive.setLevel(1);
            }else if(iSensitive==2){
                sbSensitive.setLevel(2);
            }
            // Registered after the initial setLevel calls, so restoring the saved level does not
            // report a change back.
            sbSensitive.setSensitiveChangedListener(this);

            tvTopValue = (TextView) findViewById(R.id.sensor_tvUpValue);
            tvDownValue = (TextView) findViewById(R.id.sensor_tvDownValue);
            tvLeftValue = (TextView) findViewById(R.id.sensor_tvLeftValue);
            tvRightValue = (TextView) findViewById(R.id.sensor_tvRightValue);
        } else {
            layoutMain = (RelativeLayout) findViewById(R.id.sensorLayoutWin8);
            ivMicSketch = (ImageView) findViewById(R.id.sensor_ivAudioSketch);
            rdiogMic = (RadioGroup) findViewById(R.id.sensor_radiogMic);
            radioMic8000 = (RadioButton) findViewById(R.id.sensor_radio8000);
            radioMic22050 = (RadioButton) findViewById(R.id.sensor_radio22050);
            radioMic44100 = (RadioButton) findViewById(R.id.sensor_radio44100);
            radioMic48000 = (RadioButton) findViewById(R.id.sensor_radio48000);
            radioMic8000.setOnClickListener(this);
            radioMic22050.setOnClickListener(this);
            radioMic44100.setOnClickListener(this);
            radioMic48000.setOnClickListener(this);
            // If the stored rate matches none of the four constants, no radio button is checked.
            int iMicFequency = configBank.getInstance().getMicFrequency();
            if (iMicFequency == MIC_FREQUENCY_8K) {
                radioMic8000.setChecked(true);
            } else if (iMicFequency == MIC_FREQUENCY_22K) {
                radioMic22050.setChecked(true);
            } else if (iMicFequency == MIC_FREQUENCY_44K) {
                radioMic44100.setChecked(true);
            } else if (iMicFequency == MIC_FREQUENCY_48K) {
                radioMic48000.setChecked(true);
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        // Starts at 8000, so a click from any other view also stores 8000.
        int iSelFrequency = MIC_FREQUENCY_8K;
        if (v == radioMic8000) {
            iSelFrequency = MIC_FREQUENCY_8K;
        } else if (v == radioMic22050) {
            iSelFrequency = MIC_FREQUENCY_22K;
        } else if (v == radioMic44100) {
            iSelFrequency = MIC_FREQUENCY_44K;
        } else if (v == radioMic48000) {
            iSelFrequency = MIC_FREQUENCY_48K;
        }
        // Only saved to configBank; no packet is sent from here.
        configBank.getInstance().setMicFrequency(iSelFrequency);
    }
    
    @Override
    public void OnSensitiveChanged(int iSensitive) {
        
        // The value is stored first and then read back below, so the packet carries whatever
        // configBank keeps, not the raw argument.
        configBank.getInstance().setSensitive(iSensitive);
        
        // Command 514 is sent only while VolatileSpace reports the sensor as working; otherwise
        // the change is just saved.
        if(VolatileSpace.getInstance().GetIsSensorWork()){
            WGPktHeader m_Header = new WGPktHeader();
            m_Header.nCmdID = 514;
            m_Header.iResult=configBank.getInstance().getSensitive();
            byte[] pbtCmd = m_Header.serialize();
            WGSktCollection.getInstance().SendData(5050, pbtCmd.length, pbtCmd);
        }
    }

    @Override
    public void update(Observable o, Object arg) {

        NIONotifyInfo m_Notify = (NIONotifyInfo) arg;
        
        // Only notify type 1 is handled, and within it only command 16898; other notifications and
        // commands are ignored.
        switch(m_Notify.btNotifyType)
        {
            case 1:
            WGPktHeader m_PktHdr = new WGPktHeader();
            // The header is parsed first only to read the command ID; the same bytes are then
            // parsed again as the full action packet.
            m_PktHdr.Deserialize(m_Notify.pbtData);
            switch( m_PktHdr.nCmdID ){
                case 16898:
                    final WGSensorActions m_SensorActions = new WGSensorActions();
                    m_SensorActions.Deserialize( m_Notify.pbtData );
                    
                    // Each label uses only the first iAction...Len chars of its array;
                    // String.valueOf throws IndexOutOfBoundsException if a length exceeds the
                    // array.
                    String strUpAction = String.valueOf(m_SensorActions.wszActionUp, 0, m_SensorActions.iActionUpLen);
                    tvTopValue.setText(strUpAction);
                    
                    String strDownAction = String.valueOf(m_SensorActions.wszActionDown, 0, m_SensorActions.iActionDownLen);
                    tvDownValue.setText(strDownAction);
                    
                    String strLeftAction = String.valueOf(m_SensorActions.wszActionLeft, 0, m_SensorActions.iActionLeftLen);
                    tvLeftValue.setText(strLeftAction);
                    
                    String strRightAction = String.valueOf(m_SensorActions.wszActionRight, 0, m_SensorActions.iActionRightLen);
                    tvRightValue.setText(strRightAction);
                    
                    break;
            }
            
            break;
            
        }//end of switch()
    }

    @Override
    public void onResume() {
        super.onResume();
        CommonFunc.setActivity(this, 48);
        
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Scales from the default 160 dpi to the device density, so on a 320 dpi screen these
        // images are decoded at twice their pixel size.
        options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
        options.inTargetDensity = dm.densityDpi;
        options.inScaled = true;
        
        // Passed null options, so the background does not get the density scaling set up above.
        bmpBg1 = UIMaker.getInstance().CreateImage( this, R.drawable.main_bg_down01, null );
        ivBg1.setImageBitmap(bmpBg1);

        // Same screen-size test as AttachUI, so ivMark is only used when it was bound there.
        if( (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE ) {
            bmpMark = UIMaker.getInstance().CreateImage( this, R.drawable.phone_small_icon, options );
            ivMark.setImageBitmap(bmpMark);
        }

        // Only the image for the active layout is built, matching the views AttachUI bound.
        if (!bIsNewSensor) {
            bmpDirection = UIMaker.getInstance().CreateImage(this, R.drawable.pad_sample01, options);
            ivDirection.setImageBitmap(bmpDirection);
        } else {
            bmpMicSketch = UIMaker.getInstance().CreateImage(this, R.drawable.soundgraphic, options);
            ivMicSketch.setImageBitmap(bmpMicSketch);
        }
        
        // Shown only after the images are set; onPause hides it again before they are released.
        layoutMain.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        layoutMain.setVisibility(View.INVISIBLE);

        if (null != bmpBg1) {
            // The view is cleared before DestroyImage so it no longer draws the bitmap being
            // released.
            ivBg1.setImageBitmap(null);

            UIMaker.getInstance().DestroyImage(bmpBg1);
        }

        if (null != bmpMark) {
            ivMark.setImageBitmap(null);

            UIMaker.getInstance().DestroyImage(bmpMark);
        }

        // Uses the same branch as onResume, so each bitmap created there is released here.
        if (!bIsNewSensor) {
            if (null != bmpDirection) {
                ivDirection.setImageBitmap(null);
                UIMaker.getInstance().DestroyImage(bmpDirection);
            }
        } else {
            if (null != bmpMicSketch) {
                ivMicSketch.setImageBitmap(null);

                UIMaker.getInstance().DestroyImage(bmpMicSketch);
            }
        }
        
        // Requests a collection after the bitmaps are released; the VM may ignore it.
        System.gc();

    }

    protected void ForceFreeResource() {
        // Drops the seek bar reference during onDestroy, before super.onDestroy.
        sbSensitive=null;
        System.gc();
    }

    @Override
    public void onDestroy(){
        // Unregisters from key 5050 before teardown.
        WGSktCollection.getInstance().DeleteObserver(5050, this);
        ForceFreeResource();
        super.onDestroy();
    }
    
    @Override
    public void onBackPressed(){  
        // The observer is removed on back press and again in onDestroy, so leaving the screen
        // another way does not keep it registered with the socket collection.
        WGSktCollection.getInstance().DeleteObserver(5050, this);
        super.onBackPressed();  
    } 

}
