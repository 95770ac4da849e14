/*
 * Drives the intro screen that opens a media session with the server and then waits for a receiver
 * to join it. Pressing the Enter button sends command 258 on the port 5050 socket. update, as an
 * Observer of the sockets in WGSktCollection, reads the seat-status reply and connects a media
 * socket to the first free seat. If no seat is free it asks the user through dialog 4101 instead.
 * The bIsFindReceiver flag switches update from this seat phase to a receiver phase, which starts
 * once a socket reports code 17. In that phase command 17681 opens MediaActivity, while the search
 * timer's Trigger closes the session and shows a help dialog.
 */
package com.teltario.wifi.go;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.teltario.wifi.go.main.button.repeateTextButtonWG;
import com.teltario.wifi.go.main.packet.WGFuncStatus;
import com.teltario.wifi.go.main.packet.WGPktHeader;
import com.teltario.wifi.go.main.packet.WGPktHeaderEx;
import com.teltario.wifi.go.main.socket.WGSktCollection;
import com.teltario.wifi.go.wi_media.dialog.dlgRenderHelp;

import java.util.Observable;
import java.util.Observer;

import lib.com.asus.button.repeateButton;
import lib.com.asus.common.CommonFunc;
import lib.com.asus.dialog.CDialogFactory;
import lib.com.asus.dialog.CDialogResultBase;
import lib.com.asus.socket.NIOSocket.NIONotifyInfo;
import lib.com.asus.timer.TimerControl;
import lib.com.asus.uiMaker.UIMaker;

/**
 * One object serves as click and repeat listener, socket observer, dialog listener and timer
 * listener, so each of those callbacks reads and writes the same fields.
 */
public class MediaIntroActivity   extends BaseActivity
                                  implements View.OnClickListener,
                                             repeateButton.RepeatListener,
                                             Observer,
                                             CDialogFactory.DialogListener,
	                                     TimerControl.TriggerListener
{

	/**
	 * Filled in onCreate; onResume uses its densityDpi as the target density for the scaled
	 * bitmaps.
	 */
	private DisplayMetrics dm = new DisplayMetrics();
	
    private repeateTextButtonWG btnEnter = null;
    
    private ProgressDialog m_DlgProgress = null;
    
    /**
     * Created in onCreate and started when a socket reports code 17. It is stopped by command
     * 17681, by the back key, or by its own Trigger.
     */
    private TimerControl m_SearchReceiverTimer = null;
    
    //Handler event ID
    private int iIDSearchReceiverTmr = 128;
    
    /**
     * Built only inside ConnectedHandler.handleMessage, on the main looper.
     */
    private dlgRenderHelp dlgRenderHelp = null;
    
    //UI
    private RelativeLayout layoutMain = null;
    
    private ImageView ivBg1 = null;
    private Bitmap bmpBg1 = null;
    
    private ImageView ivBg2 = null;
    private Bitmap bmpBg2= null;
    
    /**
     * Looked up only on extra-large screens; elsewhere it stays null, and so does bmpMark, so the
     * bmpMark check in onPause keeps ivMark from being touched.
     */
    private ImageView ivMark = null;
    private Bitmap bmpMark = null;
    
    private ImageView ivSketch = null;
    private Bitmap bmpSketch = null;    
    
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	
	// Keeps the display awake for as long as this window is shown.
	getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
                             WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_media_intro);

        // Must run before onResume, which reads dm.densityDpi.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        m_SearchReceiverTimer = new TimerControl();
        // Trigger compares its iType with iIDSearchReceiverTmr, so this value marks events as
        // coming from the search timer.
        m_SearchReceiverTimer.SetTriggerType(iIDSearchReceiverTmr);
        m_SearchReceiverTimer.setTriggerListener(this);
        // The first trigger comes 5*1000 ms after StartTimer, which is called only once a media
        // connection reports code 17.
        m_SearchReceiverTimer.SetFirstDelayMs(5*1000);
        
        // Needs the views from setContentView above; findViewById would return null before it.
        AttachUI();
        
        Log.e("WiFi-GO Debug","Your Resolution" + dm.widthPixels + "*" + dm.heightPixels + "dip :" + dm.density );
    }
    
    public void AttachUI()
    {
    	// Only a click listener is set here; onRepeat forwards to onClick in case repeat events
    	// arrive.
    	btnEnter = (repeateTextButtonWG)findViewById(R.id.mediaintro_btnEnter);
        btnEnter.setOnClickListener(this);
        
        layoutMain = (RelativeLayout)findViewById(R.id.mediaIntroLayout);
        
        ivBg1 = (ImageView)findViewById(R.id.mediaintro_ivBg1);       
        
        ivBg2 = (ImageView)findViewById(R.id.mediaintro_ivBg2);
        
        // The same screen-size test is repeated in onResume, so ivMark is used only where it was
        // found.
        if((this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==  Configuration.SCREENLAYOUT_SIZE_XLARGE)
        {
        	ivMark = (ImageView)findViewById(R.id.mediaintro_ivMark);
        }
        
        ivSketch = (ImageView)findViewById(R.id.mediaintro_ivSketch);
    }
    
    public void onClick(View v)
    {
        if ( v == btnEnter )
        {	
            // Resets the flag so that replies on port 5050 are handled by the seat phase of
            // update.
            bIsFindReceiver = false;

            // A plain header with nCmdID 258 and iResult 1 is serialized and sent on the port 5050
            // socket; update expects the seat reply 16642 on that port.
            WGPktHeader m_Header = new WGPktHeader();
            m_Header.nCmdID = 258;
            m_Header.iResult = 1;
            byte [] pbtCmd = m_Header.serialize();
            WGSktCollection.getInstance().SendData(5050, pbtCmd.length, pbtCmd);

            CDialogFactory m_DlgFactory = new CDialogFactory(this);
            // Wait dialog 8193. It is replaced at code 17, and dismissed on code 18, on cancel of
            // dialog 4101, or when command 17681 arrives.
            m_DlgProgress = (ProgressDialog)m_DlgFactory.CreateWaitDialog(this, 
                                                                          8193, 
                                                                          getString(R.string.main_connecting),
                                                                          true,
                                                                          0);
            m_DlgProgress.show();
        }
    }
    
    @Override
    public void onRepeat(View view, int Type, int value)
    {
    	// A repeat acts as a full click, so each repeat event sends command 258 again and shows a
    	// new wait dialog.
    	onClick(view);
    }
    
    @Override
    public void update(Observable o, Object arg)
    {
        // Type 1 notifications carry packet bytes in pbtData. Type 0 notifications are handled
        // below only for btNotifyCode 17 and 18.
        NIONotifyInfo m_Notify = (NIONotifyInfo)arg;
        if ( m_Notify.btNotifyType == 1 )
        {
            if ( !bIsFindReceiver )
            {
                WGPktHeader m_PktHdr = new WGPktHeader();
                // The header is parsed first only to read nCmdID; for 16642 the same bytes are
                // parsed again as WGFuncStatus.
                m_PktHdr.Deserialize(m_Notify.pbtData);
                if ( m_PktHdr.nCmdID == 16642 ) //server replies with the status of its seats
                {
                	WGFuncStatus m_FuncStatus = new WGFuncStatus();
                    m_FuncStatus.Deserialize(m_Notify.pbtData);
                    
                    int iConnectPort = 0;
                    //Judge if there is empty seat, if not, skip and notify end user.
                    for (int i=0 ; i<m_FuncStatus.iMaxClients ; i++ )
	                {
	                    // The first seat whose byte is 0 wins, and its port is iPortBase plus its
	                    // index. Example: iPortBase 6000 with ucSeats {1, 0, 0} gives 6001.
	                    if ( m_FuncStatus.ucSeats[i] == 0 )
	                    {
	                        iConnectPort = m_FuncStatus.iPortBase + i;
	                        break;
	                    }
	                }
                    
                    // Zero is used as the marker for "no free seat found".
                    if ( iConnectPort != 0 )
                    {
                    	// The media socket goes to the same host as the port 5050 socket.
                    	String strIP = WGSktCollection.getInstance().GetSktIP(5050);
        	            if ( strIP != "" )
        	            {
        	            	 //lock the connect port
        	            	 WGSktCollection.getInstance().iMediaPort = iConnectPort;
        		             // The observer is added before Connect, so this activity gets that
        		             // socket's notifications, code 17 included, from the start.
        		             WGSktCollection.getInstance().CreateSkt(iConnectPort, 55296);
        		             WGSktCollection.getInstance().AddObserver(iConnectPort, this);
        		             WGSktCollection.getInstance().Connect(iConnectPort, strIP);
        	            }
        	            
        	            // Returns whether or not an IP was found, so the full-seats dialog shows
        	            // only when no seat is free.
        	            return;
                    }
                    
                    //Notify end user if there is no empty seat.
                    CDialogFactory m_DlgFactory = new CDialogFactory(this);
                    // Stores the port base so that the 20225 branch and the cancel path of dialog
                    // 4101 both act on it.
                    WGSktCollection.getInstance().iMediaPort = m_FuncStatus.iPortBase;
                    String strMsg = getString(R.string.only_one_user) + getString(R.string.replace_user);
                    // Dialog 4101; the user's answer comes back through OnDialogNotify.
                    m_DlgFactory.CreateMsgDialog(this, 
                                                 4101, 
                                                 getString(R.string.main_warning), 
                                                 strMsg, 
                                                 2).show();
                    
                }
                else if ( m_PktHdr.nCmdID == 20225 )
                {
                    // Connects to the iMediaPort stored earlier, usually the port base written at
                    // the full-seats dialog. It uses the same create, observe and connect order as
                    // the free-seat path.
                    String strIP = WGSktCollection.getInstance().GetSktIP(5050);
        	        if ( strIP != "" )
        	        {
        	        	 //lock the connect port
        	            int iConnectPort = WGSktCollection.getInstance().iMediaPort;
        	        	 
        	             WGSktCollection.getInstance().CreateSkt(iConnectPort, 55296);
        	             WGSktCollection.getInstance().AddObserver(iConnectPort, this);
        	             WGSktCollection.getInstance().Connect(iConnectPort, strIP);
        	        }

					
                }
            }
            else //wait the receiver join to our session.
            {
                // In the receiver phase packets are parsed as WGPktHeaderEx, whose command field
                // is iCmdID rather than nCmdID.
                WGPktHeaderEx m_PktHdrEx = new WGPktHeaderEx();
                m_PktHdrEx.Deserialize(m_Notify.pbtData);
			if ( m_PktHdrEx.iCmdID == 17681 )
                {
                    // Stopped first so that Trigger cannot disconnect the session after
                    // MediaActivity has started.
                    m_SearchReceiverTimer.StopTimer();
                    
                    // Only the observer is removed here; the media socket is not disconnected
                    // before MediaActivity starts.
                    WGSktCollection.getInstance().DeleteObserver(WGSktCollection.getInstance().iMediaPort, this);

                    //Go to media screen
                    Intent intentMedia = new Intent(this, MediaActivity.class);
                    // Cleared before each startActivity, as every navigation in these screens
                    // does.
                    bIsNeedBackToMain = false;
                    startActivity(intentMedia);
                    
                    if ( m_DlgProgress != null )
                        m_DlgProgress.dismiss();
                }
            }
        }
        else if ( m_Notify.btNotifyType == 0 )
        {
            if ( m_Notify.btNotifyCode == 17 )
            {
                // Code 17 records the reporting port as the media port and observes it, then swaps
                // the connecting dialog for a searching one.
                WGSktCollection.getInstance().iMediaPort = m_Notify.iPort;
                WGSktCollection.getInstance().AddObserver(WGSktCollection.getInstance().iMediaPort, this);
                if ( m_DlgProgress != null )
                    m_DlgProgress.dismiss();
                
                CDialogFactory m_DlgFactory = new CDialogFactory(this);
                m_DlgProgress = (ProgressDialog)m_DlgFactory.CreateWaitDialog(this, 
                                                                              8193, 
                                                                              getString(R.string.media_search_for_receivers),
                                                                              true,
                                                                              0);
                m_DlgProgress.show();
                
                //start timer
                bIsFindReceiver = true;
                if(m_SearchReceiverTimer !=null)
                {
                	// The first trigger fires after the 5000 ms delay set in onCreate unless
                	// command 17681 stops the timer first.
                	m_SearchReceiverTimer.StartTimer();
                }
                
                // A one-element WGPktHeaderEx array holds command 1297, which is serialized from
                // element 0 and sent on the media port.
                WGPktHeaderEx [] p_HdrEx = null;
                { 
                    p_HdrEx = new WGPktHeaderEx[1];
                    p_HdrEx[0] = new WGPktHeaderEx();
                    p_HdrEx[0].iCmdID = 1297;
                }
                byte [] pbtHdrEx = p_HdrEx[0].serialize();        
                WGSktCollection.getInstance().SendData(WGSktCollection.getInstance().iMediaPort, pbtHdrEx.length, pbtHdrEx);
            }
            else if ( m_Notify.btNotifyCode == 18 )
            {
                // Code 18 detaches from and disconnects the port that reported it, then shows
                // dialog 0 with the disconnected message.
                WGSktCollection.getInstance().DeleteObserver(m_Notify.iPort, this);
                WGSktCollection.getInstance().Disconnect(m_Notify.iPort);
                
                if ( m_DlgProgress != null )
                    m_DlgProgress.dismiss();
        
                CDialogFactory m_DlgFactory = new CDialogFactory(this);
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
        // Only dialog 4101, the full-seats prompt, gets a response here.
        if( m_dialogResult.iIdentify == 4101 )
        {
            if( m_dialogResult.btResult == CDialogResultBase.RESULT_OK )
            {   
                //Notify the user exit or not
                WGPktHeader m_Header = new WGPktHeader();
                // OK sends command 3840 on port 5050. update's 20225 branch then connects to the
                // port base stored when the dialog was raised.
                m_Header.nCmdID = 3840;
                m_Header.iResult = 1;
                byte [] pbtCmd = m_Header.serialize();
                WGSktCollection.getInstance().SendData(5050, pbtCmd.length, pbtCmd);
            }
            else if( m_dialogResult.btResult == CDialogResultBase.RESULT_CANCEL )
            {
                // Cancel releases the port base stored at the dialog and closes any wait dialog
                // still showing.
                WGSktCollection.getInstance().DeleteObserver(WGSktCollection.getInstance().iMediaPort, this);
                WGSktCollection.getInstance().Disconnect(WGSktCollection.getInstance().iMediaPort);
                
                if ( m_DlgProgress != null )
                {
                    m_DlgProgress.dismiss();
                }
            }
            
        }
        
    }
    
    /**
     * False during seat negotiation and true once a media socket has reported code 17. onClick
     * resets it and code 17 sets it.
     */
    boolean bIsFindReceiver = false;
    
    @Override
    public void onResume()
    {
        super.onResume();
        
        // Paired with DeleteObserver in onPause, so packets from port 5050 reach this screen only
        // while it is in the foreground.
        WGSktCollection.getInstance().AddObserver(5050, this);
        CommonFunc.setActivity(this, 65);
        
        // These options scale from the default 160 dpi to the device's dpi, so on a 320 dpi screen
        // each side doubles; ipad_bg01 is loaded with null options.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
        options.inTargetDensity = dm.densityDpi;
        options.inScaled = true;  
        
        bmpBg1 = UIMaker.getInstance().CreateImage(this, R.drawable.ipad_bg01, null);
        ivBg1.setImageBitmap(bmpBg1);
        
        bmpBg2 = UIMaker.getInstance().CreateImage(this, R.drawable.pic_bg01, options);
        ivBg2.setImageBitmap(bmpBg2);
        
        if((this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==  Configuration.SCREENLAYOUT_SIZE_XLARGE)
        {
            bmpMark = UIMaker.getInstance().CreateImage(this, R.drawable.midea_sall_icon, options);
	        ivMark.setImageBitmap(bmpMark);
	    }
        bmpSketch = UIMaker.getInstance().CreateImage(this, R.drawable.dlna, options);
        ivSketch.setImageBitmap(bmpSketch);         
         
        // Undoes the INVISIBLE set in onPause.
        layoutMain.setVisibility(View.VISIBLE);
    }    
    
    @Override
    public void onPause()
    {
        super.onPause();
        
        WGSktCollection.getInstance().DeleteObserver(5050, this);
        
        // Hidden before the bitmaps are released below.
        layoutMain.setVisibility(View.INVISIBLE);
        
        // Each view drops its bitmap before DestroyImage, so no view is left holding a released
        // image. The fields are refilled on the next onResume.
        if(bmpBg1!=null)
        {
        ivBg1.setImageBitmap(null);
        UIMaker.getInstance().DestroyImage(bmpBg1);
        }
        
        if(bmpBg2!=null)
        {
        ivBg2.setImageBitmap(null);
        UIMaker.getInstance().DestroyImage(bmpBg2);     
        }
        
        if(bmpMark!=null)
        {
        ivMark.setImageBitmap(null);
        UIMaker.getInstance().DestroyImage(bmpMark);
        }
        
        if(bmpSketch!=null)
        {
        ivSketch.setImageBitmap(null);
        UIMaker.getInstance().DestroyImage(bmpSketch);
        }
        // Only asks the runtime for a collection after the bitmaps are released.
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
    	super.onBackPressed();
    	
    	// Stopping here prevents a late Trigger from showing the help dialog after the screen is
    	// closed.
    	if(m_SearchReceiverTimer!=null)
    	{
    		m_SearchReceiverTimer.StopTimer();
    	}
    }

	@Override
	public void Trigger(int iType, int iValue) 
	{
		//no receiver joined in time: close the session and show the help dialog on the main thread
		m_SearchReceiverTimer.StopTimer();
		// The timer is stopped for any type; the session is closed only for the search timer's own
		// type.
		if(iType==iIDSearchReceiverTmr)
		{
            WGSktCollection.getInstance().DeleteObserver(WGSktCollection.getInstance().iMediaPort, this);
            WGSktCollection.getInstance().Disconnect(WGSktCollection.getInstance().iMediaPort);

            if ( m_DlgProgress != null )
            	m_DlgProgress.dismiss();
            
            //Handler event
            ConnectedHandler h = new ConnectedHandler(Looper.getMainLooper());
            // The message carries this activity as obj; handleMessage uses it as the Context for
            // the help dialog.
            Message m = h.obtainMessage(iIDSearchReceiverTmr, 0, 0, this);
            h.sendMessage(m);
		}		
		
	}
	
	
	/**
	 * Delivers messages on whatever looper it is given; Trigger passes the main looper so the
	 * dialog is built on the UI thread.
	 */
	protected class ConnectedHandler extends Handler
    {
        public ConnectedHandler(Looper looper)
        {
            super(looper);
        }

        public void handleMessage(Message msg) 
        {
        	// Only the search-timer message is handled; any other what value is ignored.
        	if(msg.what==iIDSearchReceiverTmr)
        	{
        		dlgRenderHelp = new dlgRenderHelp((Context)msg.obj);
                dlgRenderHelp.show();
            }
        }
    }

}
