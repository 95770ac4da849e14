/*
 * Lets the phone act as a remote keyboard and mouse: each control builds a small command packet,
 * AddNIOHeader prefixes it, and KMWiFiSocket.CtrlPacket sends it with a retry count and interval.
 * Text and key buttons go out through SendText and SendKMValueInfo. Drags on the move area become
 * density-scaled relative offsets, and short taps become left clicks. On extra-large screens both
 * panes are shown at once; elsewhere the radio group shows one of them. Bitmaps are built in
 * onResume and released in onPause, and the activity observes WGSktCollection under key 5050 so
 * that command 20224 from the peer closes it.
 */
package com.teltario.wifi.go;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.teltario.wifi.go.main.button.TextRadioButtonWG;
import com.teltario.wifi.go.main.button.repeateButtonWG;
import com.teltario.wifi.go.main.button.repeateTextButtonWG;
import com.teltario.wifi.go.main.packet.WGPktHeaderEx;
import com.teltario.wifi.go.main.socket.WGSktCollection;
import com.teltario.wifi.go.wi_keyboard_mouse.dialog.dlgMouseCfg;
import com.teltario.wifi.go.wi_keyboard_mouse.mouseCtrl.MouseSettings;
import com.teltario.wifi.go.wi_keyboard_mouse.packet.WGKMValueInfo;
import com.teltario.wifi.go.wi_keyboard_mouse.packet.WGTextMessage;
import com.teltario.wifi.go.wi_keyboard_mouse.socket.KMWiFiSocket;

import java.util.Observable;
import java.util.Observer;

import lib.com.asus.button.repeateButton;
import lib.com.asus.common.CommonFunc;
import lib.com.asus.compound_control.ImageCheckBox;
import lib.com.asus.socket.CNotifyInfo;
import lib.com.asus.socket.NIOSocket.NIONotifyInfo;
import lib.com.asus.socket.NIOSocket.NIOPktHeader;
import lib.com.asus.uiMaker.UIMaker;

public class KeyboardMouseActivity extends BaseActivity implements Observer,
View.OnClickListener,repeateButton.RepeatListener, CompoundButton.OnCheckedChangeListener, View.OnTouchListener,
RadioGroup.OnCheckedChangeListener
{
    /**
     * Filled once in onCreate; onTouch divides pixel offsets by its density, and onResume uses its
     * densityDpi as the target density for decoded images.
     */
    private DisplayMetrics dm = new DisplayMetrics();

    //Keyboard UI
    protected RadioGroup rdiogKM = null;
    /**
     * Stays null on extra-large screens because AttachUI looks the radio views up only on smaller
     * layouts; every use is guarded by rdiogKM or by the same screen-size test.
     */
    protected TextRadioButtonWG radioKeyboard = null;
    protected TextRadioButtonWG radioMouse = null;
    protected RelativeLayout layoutKeyboard = null;
    protected repeateTextButtonWG sendBtn = null;
    protected repeateTextButtonWG clearBtn = null;
    protected repeateButtonWG escBtn = null;
    protected repeateButtonWG backBtn = null;
    protected repeateButtonWG tabBtn = null;
    protected repeateButtonWG enterBtn = null;
    protected repeateButtonWG deleteBtn = null;
    protected repeateButtonWG homeBtn = null;
    protected repeateButtonWG endBtn = null;
    protected repeateButtonWG upBtn = null;
    protected repeateButtonWG leftBtn = null;
    protected repeateButtonWG downBtn = null;
    protected repeateButtonWG rightBtn = null;

    /**
     * Holds the text that the send button transmits in a single packet and then empties.
     */
    protected EditText editText;

    //Mouse UI
    protected RelativeLayout layoutMouse = null;
    /**
     * While checked, the left button is held on the remote side and leftKey is disabled;
     * SendMouseKeyPressed with action 1 and both scroll buttons uncheck it again.
     */
    protected ImageCheckBox HoldLeft = null;
    protected repeateButtonWG cfgBtn = null;
    /**
     * Built once in AttachUI and shown each time cfgBtn is clicked.
     */
    protected dlgMouseCfg dlgMousePopCfg = null;
    /**
     * Same view id as ivMSMoveArea below, so both fields refer to one ImageView: one takes
     * touches, the other gets the background bitmap.
     */
    protected ImageView moveArea = null;
    protected repeateButtonWG gotoTopLeft = null;
    protected repeateButtonWG gotoTopRight = null;
    protected repeateButtonWG gotoCenter = null;
    protected repeateButtonWG gotoBottomLeft = null;
    protected repeateButtonWG gotoBottomRight = null;
    protected repeateButtonWG scrollUp = null;
    protected repeateButtonWG scrollDown = null;
    protected repeateButtonWG leftKey = null;
    protected repeateButtonWG rightKey = null;

    //Keyboard & Mouse UI
    private ImageView ivBg1 = null;
    /**
     * Each bitmap field is assigned in onResume and handed to UIMaker.DestroyImage in onPause
     * after its view is cleared; bmpMark is only created on extra-large screens, so elsewhere it
     * stays null and onPause skips ivMark, which is also null there.
     */
    private Bitmap bmpBg1 = null;
    private ImageView ivMark = null;
    private Bitmap bmpMark = null;
    private ImageView ivKBBgUp = null;
    private Bitmap bmpKBBgUp = null;
    private ImageView ivKBBgDown = null;
    private Bitmap bmpKBBgDown = null;
    private ImageView ivMSMoveArea = null;
    private Bitmap bmpMSMoveArea = null;
    
    //Mouse Action
    private float fLastPosX = 0;
    /**
     * Last touch position in view pixels; each move event sends the difference from it and then
     * overwrites it.
     */
    private float fLastPosY = 0;
    /**
     * Wall-clock time of the last ACTION_DOWN, compared on ACTION_UP to tell a tap from a drag.
     */
    private long lDownTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //Keep Screen ON	
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The layout must be set before AttachUI, which looks every control up with findViewById.
        setContentView(R.layout.activity_keyboard_mouse);

        getWindowManager().getDefaultDisplay().getMetrics(dm);

        AttachUI();
        // Loads the mouse settings whose value 0 scales pointer movement and value 1 sets the
        // scroll amount.
        MouseSettings.getInstance_2().Load();

        //Add Observer
        WGSktCollection.getInstance().AddObserver(5050, this);
    }

    /**
     * Binds the views and sets up their listeners; it relies on setContentView having run and
     * branches on the screen-size class, because the extra-large layout has no radio group but has
     * the ivMark image.
     */
    public void AttachUI()
    {
        //Keyboard UI
        if( ((getResources().getConfiguration().screenLayout) & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_XLARGE)
        {
            //Radio Button
            rdiogKM = (RadioGroup) findViewById(R.id.km_radiog);
            // Switching radio buttons calls onCheckedChanged(RadioGroup, int), which shows one
            // pane and hides the other.
            rdiogKM.setOnCheckedChangeListener(this);
            radioKeyboard = (TextRadioButtonWG) findViewById(R.id.km_radioKeyboard);
            radioMouse = (TextRadioButtonWG) findViewById(R.id.km_radioMouse);
        }

        //ViewGroup
        layoutKeyboard = (RelativeLayout) findViewById(R.id.keyboardLayout);


        //Edit text
        sendBtn = (repeateTextButtonWG)findViewById(R.id.keyboard_btnSend);
        sendBtn.setOnClickListener(this);
        clearBtn = (repeateTextButtonWG)findViewById(R.id.keyboard_btnClear);
        clearBtn.setOnClickListener(this);
        editText = (EditText)findViewById(R.id.keyboard_editText);

        //Keyboard
        final int iRepeateFirstDelay = 500;
        // Both values are given to SetFirstDelayMs and SetTimerPeriod of every repeating button.
        final int iRepeatePeriod = 100;

        //--------------------------------------------------------------------------
        escBtn = (repeateButtonWG)findViewById(R.id.keyboard_btnEsc);
        // Key buttons get only a repeat listener and no setOnClickListener here; their branches in
        // onClick are reached through onRepeat, which forwards the view.
        escBtn.setRepeatListener((repeateButton.RepeatListener)this);
        escBtn.SetFirstDelayMs(iRepeateFirstDelay);
        escBtn.SetTimerPeriod(iRepeatePeriod);

        backBtn = (repeateButtonWG)findViewById(R.id.keyboard_btnBack);
        backBtn.setRepeatListener((repeateButton.RepeatListener)this);
        backBtn.SetFirstDelayMs(iRepeateFirstDelay);
        backBtn.SetTimerPeriod(iRepeatePeriod);

        tabBtn = (repeateButtonWG)findViewById(R.id.keyboard_btnTab);
        tabBtn.setRepeatListener((repeateButton.RepeatListener)this);
        tabBtn.SetFirstDelayMs(iRepeateFirstDelay);
        tabBtn.SetTimerPeriod(iRepeatePeriod);

        enterBtn = (repeateButtonWG)findViewById(R.id.keyboard_btnEnter);
        enterBtn.setRepeatListener((repeateButton.RepeatListener)this);
        enterBtn.SetFirstDelayMs(iRepeateFirstDelay);
        enterBtn.SetTimerPeriod(iRepeatePeriod);

        deleteBtn = (repeateButtonWG)findViewById(R.id.keyboard_btnDelete);
        deleteBtn.setRepeatListener((repeateButton.RepeatListener)this);
        deleteBtn.SetFirstDelayMs(iRepeateFirstDelay);
        deleteBtn.SetTimerPeriod(iRepeatePeriod);

        //--------------------------------------------------------------------------
        homeBtn = (repeateButtonWG)findViewById(R.id.keyboard_btnHome);
        homeBtn.setRepeatListener((repeateButton.RepeatListener)this);
        homeBtn.SetFirstDelayMs(iRepeateFirstDelay);
        homeBtn.SetTimerPeriod(iRepeatePeriod);

        endBtn = (repeateButtonWG)findViewById(R.id.keyboard_btnEnd);
        endBtn.setRepeatListener((repeateButton.RepeatListener)this);
        endBtn.SetFirstDelayMs(iRepeateFirstDelay);
        endBtn.SetTimerPeriod(iRepeatePeriod);

        //--------------------------------------------------------------------------
        upBtn = (repeateButtonWG)findViewById(R.id.keyboard_btnUp);
        upBtn.setRepeatListener((repeateButton.RepeatListener)this);
        upBtn.SetFirstDelayMs(iRepeateFirstDelay);
        upBtn.SetTimerPeriod(iRepeatePeriod);

        leftBtn = (repeateButtonWG)findViewById(R.id.keyboard_btnLeft);
        leftBtn.setRepeatListener((repeateButton.RepeatListener)this);
        leftBtn.SetFirstDelayMs(iRepeateFirstDelay);
        leftBtn.SetTimerPeriod(iRepeatePeriod);

        downBtn = (repeateButtonWG)findViewById(R.id.keyboard_btnDown);
        downBtn.setRepeatListener((repeateButton.RepeatListener)this);
        downBtn.SetFirstDelayMs(iRepeateFirstDelay);
        downBtn.SetTimerPeriod(iRepeatePeriod);

        rightBtn = (repeateButtonWG)findViewById(R.id.keyboard_btnRight);
        rightBtn.setRepeatListener((repeateButton.RepeatListener)this);
        rightBtn.SetFirstDelayMs(iRepeateFirstDelay);
        rightBtn.SetTimerPeriod(iRepeatePeriod);

        //Mouse UI
        //ViewGroup
        layoutMouse = (RelativeLayout) findViewById(R.id.mouseLayout);
        //Toggle Button
        HoldLeft = (ImageCheckBox) findViewById(R.id.mouse_cboxHoldLeft);
        // Toggling the box calls onCheckedChanged(CompoundButton, boolean), which sends the hold
        // or release action for the left button.
        HoldLeft.setOnCheckedChangeListener(this);
        cfgBtn = (repeateButtonWG) findViewById(R.id.mouse_btnCfg);
        cfgBtn.setOnClickListener(this);
        dlgMousePopCfg = new dlgMouseCfg(this);
        // Touches on this view are turned into mouse motion and taps by onTouch.
        moveArea = (ImageView) findViewById(R.id.mouse_ivMoveArea);
        moveArea.setOnTouchListener(this);
        //Button
        gotoTopLeft = (repeateButtonWG) findViewById(R.id.mouse_btnTopLeft);
        // The five region buttons send SendMouseMoveToRegion with ids 1, 3, 5, 7 and 9 from
        // onClick; CtrlLocateBtnEnabled enables or disables them as a group.
        gotoTopLeft.setOnClickListener(this);
        gotoTopRight = (repeateButtonWG) findViewById(R.id.mouse_btnTopRight);
        gotoTopRight.setOnClickListener(this);
        gotoCenter = (repeateButtonWG) findViewById(R.id.mouse_btnCenter);
        gotoCenter.setOnClickListener(this);
        gotoBottomLeft = (repeateButtonWG) findViewById(R.id.mouse_btnBottomLeft);
        gotoBottomLeft.setOnClickListener(this);
        gotoBottomRight = (repeateButtonWG) findViewById(R.id.mouse_btnBottomRight);
        gotoBottomRight.setOnClickListener(this);
        scrollUp = (repeateButtonWG) findViewById(R.id.mouse_btnScrollUp);
        // Scrolling repeats while held, so each repeat sends one more wheel step.
        scrollUp.setRepeatListener((repeateButton.RepeatListener) this);
        scrollUp.SetFirstDelayMs(iRepeateFirstDelay);
        scrollUp.SetTimerPeriod(iRepeatePeriod);
        scrollDown = (repeateButtonWG) findViewById(R.id.mouse_btnScrollDown);
        scrollDown.setRepeatListener((repeateButton.RepeatListener) this);
        scrollDown.SetFirstDelayMs(iRepeateFirstDelay);
        scrollDown.SetTimerPeriod(iRepeatePeriod);
        // leftKey and rightKey use plain clicks, so each press sends exactly one click packet.
        leftKey = (repeateButtonWG) findViewById(R.id.mouse_btnLeftKey);
        leftKey.setOnClickListener(this);
        rightKey = (repeateButtonWG) findViewById(R.id.mouse_btnRightKey);
        rightKey.setOnClickListener(this);

        //Background UI
        ivBg1 = (ImageView) findViewById(R.id.km_ivBg1);
        //------------------------------------------------------------------------------------------
        if( ((getResources().getConfiguration().screenLayout)&Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE )
        {
            //Mark
            ivMark = (ImageView)findViewById(R.id.km_ivMark);
        }
        //KB Background
        ivKBBgUp = (ImageView)findViewById(R.id.keyboard_ivBgUp);
        ivKBBgDown = (ImageView)findViewById(R.id.keyboard_ivBgDown);
        //Mouse Background
        ivMSMoveArea = (ImageView)findViewById(R.id.mouse_ivMoveArea);
    }

    /**
     * Returns the serialized NIOPktHeader, with iDataLen set to iLength, followed by the first
     * iLength bytes of ucRawData, or null when the data is null or shorter than iLength. For
     * example, a 12-byte payload behind an H-byte header gives an H+12 array whose payload starts
     * at index H; callers pass the full array length, so a non-null payload always passes the
     * check.
     */
    protected byte[] AddNIOHeader(byte[] ucRawData, int iLength)
    {
        byte[] ucResult = null;

        if(ucRawData != null && ucRawData.length >= iLength)
        {
            NIOPktHeader m_PktHdr = new NIOPktHeader();
            m_PktHdr.iDataLen = iLength;
            byte[] ucNIOHead = m_PktHdr.serialize();

            // The header length comes from serialize(), so the code never assumes a fixed header
            // size.
            ucResult = new byte[ucNIOHead.length + iLength];
            System.arraycopy(ucNIOHead, 0, ucResult, 0, ucNIOHead.length);
            System.arraycopy(ucRawData, 0, ucResult, ucNIOHead.length, iLength);
        }

        return ucResult;
    }

    /**
     * Sends the whole text as command 1794 in one WGTextMessage whose iMsgLen is the character
     * count, not the byte count: "ab" gives iMsgLen 2. Empty text is still sent, with length 0.
     */
    private void SendText(CharSequence cs)
    {
        String strText = cs.toString();
        char array_Text[] = new char[strText.length()];
        strText.getChars(0, strText.length(), array_Text, 0); 

        WGTextMessage m_TextMsg = new WGTextMessage();
        m_TextMsg.nCmdID = (short) 1794;
        m_TextMsg.iMsgLen = array_Text.length;
        m_TextMsg.pn_TextMessage = array_Text;
        byte pbtTextMsg[] = m_TextMsg.serialize();

        byte btSend[] = AddNIOHeader(pbtTextMsg, pbtTextMsg.length);
        CNotifyInfo m_NotifyInfo = new CNotifyInfo();
        m_NotifyInfo.iCmdRetryTimes = 3;
        m_NotifyInfo.iCmdRetryInterval = 10;
        m_NotifyInfo.SetCmdData(btSend);

        // Uses the same CtrlPacket channel 1 and the same retry settings (3 times, interval 10) as
        // SendKMValueInfo.
        KMWiFiSocket.getInstance().CtrlPacket(1, m_NotifyInfo);
    }

    /**
     * Shared sender for every fixed-size command: the command id plus two integers whose meaning
     * depends on the command, wrapped in an NIO header and queued on KMWiFiSocket with 3 retries
     * at interval 10.
     */
    private void SendKMValueInfo(short nCmd, int iValue1, int iValue2)
    {
        WGKMValueInfo m_KMValueInfo = new WGKMValueInfo();
        m_KMValueInfo.nCmdID = nCmd;
        m_KMValueInfo.iValue1 = iValue1;
        m_KMValueInfo.iValue2 = iValue2;
        byte pbtKMValueInfo[] = m_KMValueInfo.serialize();

        byte btSend[] = AddNIOHeader(pbtKMValueInfo, pbtKMValueInfo.length);
        CNotifyInfo m_NotifyInfo = new CNotifyInfo();
        m_NotifyInfo.iCmdRetryTimes = 3;
        m_NotifyInfo.iCmdRetryInterval = 10;
        m_NotifyInfo.SetCmdData(btSend);

        KMWiFiSocket.getInstance().CtrlPacket(1, m_NotifyInfo);
    }

    /**
     * Sends command 1809 with a mouse button code (1 left, 2 right here) and an action (1 on
     * click, 2 when the hold box is checked, 3 when it is cleared). Action 1 also unchecks
     * HoldLeft, so a click made while holding is followed by the box's change handler, which sends
     * action 3 and re-enables leftKey.
     */
    public void SendMouseKeyPressed(int iMouseKeyCode, int iMouseKeyAction)
    {
        SendKMValueInfo((short) 1809, iMouseKeyCode, iMouseKeyAction);
        if(iMouseKeyAction == 1) {
            HoldLeft.setChecked(false);
        }
    }

    /**
     * Offsets are relative, already scaled by onTouch and truncated to whole units.
     */
    protected void SendMouseMove(int iOffsetX, int iOffsetY)
    {
        SendKMValueInfo((short) 1810, iOffsetX, iOffsetY);
    }

    /**
     * The region id comes straight from the clicked button in onClick.
     */
    protected void SendMouseMoveToRegion(int iRegionID)
    {
        SendKMValueInfo((short) 1811, iRegionID, 0);
    }

    /**
     * Sends command 1812 with the scroll step from setting 1, negated for down: a setting of 3
     * sends 3 for up and -3 for down. The short cast keeps only the low 16 bits of the setting.
     */
    protected void SendMouseWheelScroll(boolean bIsScrollUp)
    {
        short nScrollAmount = (short) MouseSettings.getInstance_2().GetValue(1);
        if(bIsScrollUp == false) nScrollAmount *= -1;
        SendKMValueInfo((short) 1812, (int) nScrollAmount, 0);
    }

    //----------------------------------------------------------------------------------
    //Event Handle
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // On extra-large screens rdiogKM is null and both panes stay visible, so this handler does
        // nothing there.
        if (rdiogKM != null) {
            if (radioKeyboard.isChecked() == true) {
                layoutKeyboard.setVisibility(View.VISIBLE);
                layoutMouse.setVisibility(View.INVISIBLE);
            } else if (radioMouse.isChecked() == true) {
                layoutKeyboard.setVisibility(View.INVISIBLE);
                layoutMouse.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns true for every event so that move and up events keep coming to this view after
     * ACTION_DOWN.
     */
    @Override
    public boolean onTouch(View m_view, MotionEvent event)
    {
        // getAction() is not masked, so secondary-pointer down and up events fall through to
        // default and are ignored.
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                fLastPosX = event.getX();
                fLastPosY = event.getY();
                lDownTime = System.currentTimeMillis();
                break;

            case MotionEvent.ACTION_MOVE:
                float fCurPosX = event.getX();
                float fCurPosY = event.getY();

                // Dividing by density turns pixels into density-independent units, so the same
                // finger travel moves the pointer the same amount on any screen: 30 px at density
                // 2.0 gives 15.
                float fOffsetX = (fCurPosX - fLastPosX) / dm.density;
                float fOffsetY = (fCurPosY - fLastPosY) / dm.density;

                // Setting 0 is a percentage: with 200, the 15 from the example above becomes 30;
                // with 50 it becomes 7.5, which the int cast truncates to 7.
                int iMoveFactor = MouseSettings.getInstance_2().GetValue(0);
                fOffsetX = ((float)iMoveFactor * fOffsetX) / 100.0f;
                fOffsetY = ((float)iMoveFactor * fOffsetY) / 100.0f;

                // The int casts truncate toward zero, so a step smaller than one unit sends 0, and
                // its fraction is lost because the last position is still updated below.
                SendMouseMove((int) fOffsetX, (int) fOffsetY);

                fLastPosX = fCurPosX;
                fLastPosY = fCurPosY;

                break;

            // Only the time between down and up is checked, not the distance moved, so a quick
            // drag that ends within 500 ms also sends a left click.
            case MotionEvent.ACTION_UP:
                long lUpTime = System.currentTimeMillis();
                if((lUpTime - lDownTime) < 500) //A short tap counts as a left click
                {
                    SendMouseKeyPressed(1, 1);
                }
                break;

            default:
                break;
        }

        return true;
    }

    //Hold Left check box
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // The state comes from HoldLeft.isChecked() rather than the isChecked argument; leftKey is
        // disabled while held so it cannot send a click over the hold.
        short nMouseKeyCode = 1;
        short nMouseKeyAction;
        if(HoldLeft.isChecked())
        {
            leftKey.setBackgroundResource(R.color.km_mouse_btn_left_check_selector);
            leftKey.setEnabled(false);
            nMouseKeyAction = 2;
        }
        else
        {
            leftKey.setBackgroundResource(R.color.km_mouse_btn_left_selector);
            leftKey.setEnabled(true);
            nMouseKeyAction = 3;
        }
        // Button code 1 with action 2 holds the left button and action 3 releases it; neither
        // action 2 nor 3 unchecks the box, so this call does not start a new change event.
        SendMouseKeyPressed(nMouseKeyCode, nMouseKeyAction);
    }

    //Control the Button Status
    public void CtrlLocateBtnEnabled(boolean bIsEnabled)
    {
        // Sets all five region buttons to the same state at once.
        gotoTopLeft.setEnabled(bIsEnabled);
        gotoTopRight.setEnabled(bIsEnabled);
        gotoCenter.setEnabled(bIsEnabled);
        gotoBottomLeft.setEnabled(bIsEnabled);
        gotoBottomRight.setEnabled(bIsEnabled);
    }

    //Control the Check Box Status
    public void HoldMouseLeftKey(boolean bIsHold)
    {
        // Changing the box state runs the change handler above, which sends the matching hold or
        // release packet.
        HoldLeft.setChecked(bIsHold);
    }

    @Override
    public void onClick(View v) {

        // The text is sent before the field is cleared; clearBtn only clears it and sends nothing.
        if(v == sendBtn){
            SendText(editText.getText());
            editText.setText("");
        }
        else if(v == clearBtn){
            editText.setText("");
        }
        else if( v == escBtn ){
            // Keyboard keys all use command 1793, with the key value that belongs to each button
            // as the first integer and 0 as the second.
            SendKMValueInfo((short) 1793, 27, 0);
        }
        else if( v == backBtn ){
            SendKMValueInfo((short) 1793, 8, 0);
        }
        else if( v == tabBtn ){
            SendKMValueInfo((short) 1793, 9, 0);
        }
        else if( v == enterBtn ){
            SendKMValueInfo((short) 1793, 13, 0);
        }
        else if( v == deleteBtn ){
            SendKMValueInfo((short) 1793, 46, 0);
        }
        else if( v == homeBtn ){
            SendKMValueInfo((short) 1793, 36, 0);
        }
        else if( v == endBtn ){
            SendKMValueInfo((short) 1793, 35, 0);
        }
        else if( v == upBtn ){
            SendKMValueInfo((short) 1793, 38, 0);
        }
        else if( v == leftBtn ){
            SendKMValueInfo((short) 1793, 37, 0);
        }
        else if( v == downBtn ){
            SendKMValueInfo((short) 1793, 40, 0);
        }
        else if( v == rightBtn ){
            SendKMValueInfo((short) 1793, 39, 0);
        }
        else if ( v== leftKey ){
            int nMouseKeyCode = 1;
            int nMouseKeyAction = 1;
            SendMouseKeyPressed(nMouseKeyCode, nMouseKeyAction);

        }
        else if ( v== rightKey ){
            int nMouseKeyCode = 2;
            int nMouseKeyAction = 1;
            SendMouseKeyPressed(nMouseKeyCode, nMouseKeyAction);
        }
        else if(v == gotoTopLeft) {
            SendMouseMoveToRegion(1);
        }
        else if(v == gotoTopRight) {
            SendMouseMoveToRegion(3);
        }
        else if(v == gotoCenter) {
            SendMouseMoveToRegion(5);
        }
        else if(v == gotoBottomLeft) {
            SendMouseMoveToRegion(7);
        }
        else if(v == gotoBottomRight) {
            SendMouseMoveToRegion(9);
        }
        else if(v == scrollUp) {
            // Clearing the hold before scrolling means scroll steps are never sent while the left
            // button is held.
            HoldLeft.setChecked(false);
            SendMouseWheelScroll(true);
        }
        else if(v == scrollDown) {
            HoldLeft.setChecked(false);
            SendMouseWheelScroll(false);
        }
        else if(v == cfgBtn) {
            // The null check covers clicks that arrive before AttachUI has built the dialog.
            if(dlgMousePopCfg != null)
                dlgMousePopCfg.show();
        }
    }

    /**
     * Type and value are ignored; every repeat tick acts as one click on the same view.
     */
    @Override
    public void onRepeat(View view, int Type, int value) {
        onClick(view);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        CommonFunc.setActivity(this, 96);
        // Reloaded on every resume, so movement and scroll use the settings stored at that point
        // rather than only those read in onCreate.
        MouseSettings.getInstance_2().Load();
        BitmapFactory.Options options = new BitmapFactory.Options();
        //set dpi to make sure not to plus more(or low) button width and height
        options.inDensity = 160;//default density is 160
        // With BitmapFactory these options scale each decoded image by densityDpi / 160, so at 320
        // dpi an image is drawn at twice its pixel size.
        options.inTargetDensity = dm.densityDpi;
        options.inScaled = true;
        // A new bitmap is created on each resume because onPause hands the previous one to
        // DestroyImage.
        bmpBg1 = UIMaker.getInstance().CreateImage(this, R.drawable.main_bg_down01, options);
        ivBg1.setImageBitmap(bmpBg1);

        if( ((getResources().getConfiguration().screenLayout)&Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE )
        {
            //Mark
            bmpMark = UIMaker.getInstance().CreateImage(this, R.drawable.keyboard_small_icon, options);
            ivMark.setImageBitmap(bmpMark);
        }
        //KB Background
        bmpKBBgUp = UIMaker.getInstance().CreateImage(this, R.drawable.km_key_frame01, options);
        ivKBBgUp.setImageBitmap(bmpKBBgUp);
        bmpKBBgDown = UIMaker.getInstance().CreateImage(this, R.drawable.km_key_frame03, options);
        ivKBBgDown.setImageBitmap(bmpKBBgDown);
        //Mouse Background
        bmpMSMoveArea = UIMaker.getInstance().CreateImage(this, R.drawable.km_mouse_mousearea, options);
        ivMSMoveArea.setImageBitmap(bmpMSMoveArea);

        //Set visibility
        if( ((getResources().getConfiguration().screenLayout)&Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
        {
            // On extra-large screens both panes are shown together; otherwise only the pane of the
            // checked radio button is shown, matching what onCheckedChanged does.
            layoutKeyboard.setVisibility(View.VISIBLE);
            layoutMouse.setVisibility(View.VISIBLE);
        }
        else
        {
            if( radioKeyboard.isChecked() == true)
            {
                layoutKeyboard.setVisibility(View.VISIBLE);
            }
            else if( radioMouse.isChecked() == true)
            {
                layoutMouse.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        //Set visibility
        if( ((getResources().getConfiguration().screenLayout)&Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
        {
            // Hides the same panes that onResume showed, using the same screen-size and radio
            // tests.
            layoutKeyboard.setVisibility(View.INVISIBLE);
            layoutMouse.setVisibility(View.INVISIBLE);
        }
        else
        {
            if( radioKeyboard.isChecked() == true )
            {
                layoutKeyboard.setVisibility(View.INVISIBLE);
            }
            else if( radioMouse.isChecked() == true)
            {
                layoutMouse.setVisibility(View.INVISIBLE);
            }
        }

        // Each view is cleared before its bitmap is destroyed so that it never keeps a reference
        // to a released bitmap.
        if(bmpBg1 != null)
        {
            //Avoid: A/OpenGLRenderer﹕ Canvas: trying to use a recycled bitmap
            ivBg1.setImageBitmap(null);
            UIMaker.getInstance().DestroyImage(bmpBg1);
        }
        if(bmpMark != null)
        {
            //Avoid: A/OpenGLRenderer﹕ Canvas: trying to use a recycled bitmap
            ivMark.setImageBitmap(null);
            UIMaker.getInstance().DestroyImage(bmpMark);
        }
        if(bmpKBBgUp != null)
        {
            //Avoid: A/OpenGLRenderer﹕ Canvas: trying to use a recycled bitmap
            ivKBBgUp.setImageBitmap(null);
            UIMaker.getInstance().DestroyImage(bmpKBBgUp);
        }
        if(bmpKBBgDown != null)
        {
            //Avoid: A/OpenGLRenderer﹕ Canvas: trying to use a recycled bitmap
            ivKBBgDown.setImageBitmap(null);
            UIMaker.getInstance().DestroyImage(bmpKBBgDown);
        }
        if(bmpMSMoveArea != null)
        {
            //Avoid: A/OpenGLRenderer﹕ Canvas: trying to use a recycled bitmap
            ivMSMoveArea.setImageBitmap(null);
            UIMaker.getInstance().DestroyImage(bmpMSMoveArea);
        }
        // Asks the runtime for a collection after the large bitmaps have been released.
        System.gc();
    }

	/**
	 * Empty in this class; onDestroy calls it before the observer is removed.
	 */
	protected void ForceFreeResource()
	{
	}

    @Override
    public void onDestroy()
    {
        ForceFreeResource();
        // Undoes the AddObserver from onCreate so that the collection stops notifying a destroyed
        // activity.
        WGSktCollection.getInstance().DeleteObserver(5050, this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        // Back removes the observer and shuts down the KMWiFiSocket instance before finishing;
        // onDestroy later runs DeleteObserver again for the same key.
        WGSktCollection.getInstance().DeleteObserver(5050, this);
        KMWiFiSocket.getInstance().Destroy();
        super.onBackPressed();
    }

    @Override
    public void update(Observable o, Object arg)
    {
        // Assumes every notification for key 5050 carries a NIONotifyInfo; only type 1
        // notifications are parsed, as a packet header followed by data.
        NIONotifyInfo m_Notify = (NIONotifyInfo)arg;
        if(m_Notify.btNotifyType == 1)
        {
            WGPktHeaderEx m_PktHdrEx = new WGPktHeaderEx();
            m_PktHdrEx.Deserialize(m_Notify.pbtData);

            //Leave this screen on command 20224 from the peer
            if(m_PktHdrEx.iCmdID == 20224)
            {
                // Going through onBackPressed reuses its cleanup, so the socket is shut down just
                // as it is for a user's back press.
                onBackPressed();
            }
        }
    }
    
}
