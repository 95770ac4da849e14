/*
 * Runs the app's start screen: a splash layout with an Enter button, and a main layout that lists
 * remote computers found by discovery or kept in history. Connections go through WGSktCollection.
 * DoConnect opens the socket keyed 5050, and update() reacts to its status notices and incoming
 * packets, stepping through a handshake (optional password, then this device's info) until
 * MenuActivity starts. A long press on a device offers wake-on-LAN, shutdown or deletion.
 * Background work runs in ThreadRun on ThreadCtrlBase threads and in two TimerControl timers, and
 * MainMsgHandler hands results back to the main looper. iConnectType, iDevLongClickPos and
 * m_DlgProgress are shared across these callbacks, so each flow sets them before it acts.
 */
package com.teltario.wifi.go;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.wifi.go.main.button.repeateTextButtonWG;
import com.teltario.wifi.go.main.combobox.cbxInfo;
import com.teltario.wifi.go.main.combobox.cbxNormal;
import com.teltario.wifi.go.main.configBank.configBank;
import com.teltario.wifi.go.main.devHistoryMgr;
import com.teltario.wifi.go.main.dialog.dlgConnect;
import com.teltario.wifi.go.main.dialog.dlgConnectSketch;
import com.teltario.wifi.go.main.dialog.dlgPW;
import com.teltario.wifi.go.main.globalVariable.globalVariable;
import com.teltario.wifi.go.main.listItem.DevListView;
import com.teltario.wifi.go.main.packet.WGPktDevInfo;
import com.teltario.wifi.go.main.packet.WGPktHeader;
import com.teltario.wifi.go.main.packet.WGPktPWInfo;
import com.teltario.wifi.go.main.socket.WGSktCollection;
import com.teltario.wifi.go.main.volatileSpace.VolatileSpace;
import com.teltario.wifi.go.wi_keyboard_mouse.mouseCtrl.MouseSettings;
import com.teltario.wifi.go.wi_move.WGMicHelp;
import com.teltario.wifi.go.wi_move.WGSensorHelp;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;
import java.util.Date;
import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;

import lib.com.asus.button.repeateButton;
import lib.com.asus.common.CommonFunc;
import lib.com.asus.compound_control.ImageCheckBox;
import lib.com.asus.dialog.CDialogFactory;
import lib.com.asus.dialog.CDialogResultBase;
import lib.com.asus.network.NetworkHelp;
import lib.com.asus.socket.NIOSocket.NIODiscoverIPInfo;
import lib.com.asus.socket.NIOSocket.NIONotifyInfo;
import lib.com.asus.sysInfo.SysInfoHelp;
import lib.com.asus.thread.ThreadCtrlBase;
import lib.com.asus.timer.TimerControl;
import lib.com.asus.uiMaker.UIMaker;

/**
 * Registers itself as the listener for every widget, dialog, timer and thread it creates, so most
 * callbacks below switch on the view, dialog identifier, timer type or thread ID they receive.
 */
public class MainActivity extends Activity
        implements
        Observer,
        View.OnClickListener,
        repeateButton.RepeatListener,
        CDialogFactory.DialogListener,
        DevListView.DevSelectedListener,
        DevListView.DevLongClickListener,
        dlgConnect.DevConnectListener,
        cbxNormal.OnCbxItemSelectedListener,
        TimerControl.TriggerListener,
        ThreadCtrlBase.ThreadRunListener,
        CompoundButton.OnCheckedChangeListener {
    /**
     * Values for iConnectType, chosen by each caller of DoConnect. When packets 16641 and 16897
     * arrive, update() reads it to decide how a password is supplied and whether to open the menu
     * or send the shutdown command.
     */
    public static final int CONNECT_TYPE_NORMAL = 1;
    public static final int CONNECT_TYPE_AUTO = 2;
    public static final int CONNECT_TYPE_SHUTDOWN = 3;
    public static final int CONNECT_TYPE_NFC = 4;

    /**
     * Filled once in onCreate. SetUIListener later reads it for the button text offsets and
     * onResume reads it for the bitmap target density, so it must be filled before SetUIListener
     * runs.
     */
    private DisplayMetrics dm = new DisplayMetrics();
    // ===================================
    // UI
    // ===================================
    private repeateTextButtonWG btnScan = null;
    private repeateTextButtonWG btnAdd = null;
    private repeateTextButtonWG btnCannotFind = null;

    /**
     * Holds history and discovered devices; OnDevSelected, OnDevLongClick and the function menu
     * all look up a WGPktDevInfo by their position in this list.
     */
    private DevListView listDevice = null;
    private cbxNormal cbxDevFuncs = null;

    // ===================================
    // Variables
    // ===================================
    private devHistoryMgr m_devHistoryMgr = null;

    private dlgPW dlgPW = null;
    private dlgConnect dlgConnect = null;
    private dlgConnectSketch dlgConnectSketch = null;

    /**
     * Only one of these two layouts is visible at a time. bIsMainVisible records which, so onPause
     * can hide the right one and onResume can restore it.
     */
    private RelativeLayout layoutSplash = null;
    private RelativeLayout layoutMain = null;
    private repeateTextButtonWG btnEnter = null;
    private TextView tvVersion = null;

    private ImageView ivLogo = null;
    /**
     * Each bitmap is created in onResume and released in onPause, and its ImageView is cleared
     * first so the view never draws a released image.
     */
    private Bitmap bmpLogo = null;
    private ImageView ivBg1 = null;
    private Bitmap bmpBg1 = null;
    private ImageView ivBg2 = null;
    private Bitmap bmpBg2 = null;
    private ImageView ivBg3 = null;
    private Bitmap bmpBg3 = null;
    private ImageView ivMark = null;
    private Bitmap bmpMark = null;

    boolean bIsMainVisible = false;
    // StopScan
    private TimerControl m_StopScanTimer = null;
    /**
     * Trigger type given to the scan timer; Trigger compares against it to tell a scan timeout
     * from a check-alive tick.
     */
    private int iIDStopScanTmr = 119;

    // 2.2.3. Ping/Pong Thread
    protected ThreadCtrlBase mTH_Ping = null;
    protected static final int iTH_PingID = 0xF001;
    /**
     * Once started it ticks every 10 s, and each tick makes Trigger compare the time since the
     * last ping reply against a 30 s limit.
     */
    private TimerControl m_CheckAliveTimer = null;
    private int iIDCheckAliveTmr = 136;
    /**
     * Written in update() when a ping reply arrives and reset to 0 by StartCheckAlive. A value of
     * 0 means no reply yet, and Trigger never declares a timeout in that state.
     */
    private long lLastRespPingTime = 0;

    /**
     * Every message posted to MainMsgHandler uses this what value; the action travels in arg1 as
     * one of the byte codes below.
     */
    protected static final int 	iMsgWhat = 14;
    private byte MSGP1_PROC_DISCONNECT = 113;
    private byte MSGP1_PROC_CHECKWOL_TIMEOUT = 114;
    private byte MSGP1_PROC_CHECKWOL_SUCCESS = 115;

    // 2.2.4. Check WOL Thread
    protected ThreadCtrlBase mTH_CheckWOL = null;
    protected static final int iTHID_CHECK_WOL = 0x7001;
    protected String strCheckWOLIP = "";
    /**
     * iCheckTimeout is 3 minutes and iCheckInterval is 10 s. The interval also serves as the
     * probe's connect timeout and as the sleep between probes.
     */
    protected int iCheckTimeout = 3 * 60 * 1000;
    protected int iCheckInterval = 10 * 1000;
    /**
     * Set when the wake-on-LAN flow starts; ThreadRun measures elapsed time from it.
     */
    protected long lCheckBeginTime = 0;

    // 2.3.2. Do WOL Thread
    protected ThreadCtrlBase mTH_DoWOL = null;
    protected static final int iTHID_DO_WOL = 0x7002;
    protected String strWOLMac = "";
    protected String strWOLIP = "";

    protected WGPktDevInfo m_ShutdownDevInfo = null;

    protected TextView tvAutoConnect = null;
    protected ImageCheckBox cboxAutoConnect = null;
    /**
     * Defaults to normal; every DoConnect overwrites it before the socket connects.
     */
    protected int iConnectType = CONNECT_TYPE_NORMAL;

    // Progress
    ProgressDialog m_DlgProgress = null;

    /**
     * -1 means no long press yet. It is set on a long press and read again when the menu item or
     * the shutdown confirmation comes back.
     */
    private int iDevLongClickPos = -1;

    /**
     * Sets up the singletons, stored settings and history before wiring the views, because
     * SetUIListener reads the auto-connect setting from configBank and update() merges discovery
     * results against the history list.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         // Keeps the screen on for as long as this window is shown.
         getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        setContentView(R.layout.activity_main);
        // The metrics must be read here, before SetUIListener, which scales the text offsets by
        // dm.density.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int iWidth = dm.widthPixels;
        int iHeight = dm.heightPixels;
        float fDensity = dm.density;

        Log.d("Display Info", "Width=" + iWidth + " Height=" + iHeight + " Density=" + fDensity);

        // These helpers receive this activity before anything calls them.
        NetworkHelp.getInstance().setActivity(this);
        WGSensorHelp.getInstance().setActivity(this);
        WGMicHelp.getInstance().setActivity(this);

        // Initialize config bank
        configBank.getInstance().Initialize(this);
        MouseSettings.getInstance_2().Initialize(this);

        // Init dev history list
        m_devHistoryMgr = new devHistoryMgr();
        // History is loaded now so the find-finished branch of update() can merge discovered
        // devices against it.
        m_devHistoryMgr.LoadList();

        SetUIListener();

        // Ask the user to open Wi-Fi if it is off
        boolean bIsWiFiActive = NetworkHelp.getInstance().isWiFiActive(this);
        // This only prompts. When the user confirms, OnDialogNotify handles dialog 4100 by opening
        // the system Wi-Fi settings.
        if (bIsWiFiActive == false) {
            CDialogFactory m_DlgFactory = new CDialogFactory(this);
            // Msg Dialog
            Dialog dlg = m_DlgFactory.CreateMsgDialog(this, 4100,
                    getString(R.string.main_warning),
                    getString(R.string.main_open_wifi), 2);
            dlg.show();
        }

        // StopScan
        m_StopScanTimer = new TimerControl();
        // Only configured here, with a 30 s first delay. It starts when a scan begins, and if
        // discovery has not finished by then, Trigger dismisses the scan's progress dialog.
        m_StopScanTimer.SetTriggerType(iIDStopScanTmr);
        m_StopScanTimer.setTriggerListener(this);
        m_StopScanTimer.SetFirstDelayMs(30 * 1000);

        // Initial Alive
        InitialCheckAlive();

        // Init NFC
        globalVariable.getInstance().InitialNfcAdapter(this);
    }

    /**
     * Called by the manual-entry dialog with the typed address, which is connected as an ordinary
     * connection.
     */
    @Override
    public void OnDevConnect(String strIP) {
        DoConnect(strIP, CONNECT_TYPE_NORMAL);
    }

    /**
     * Shows the splash layout again and records that, so onResume restores the splash rather than
     * the list.
     */
    public void ReturnToWelcome() {
        layoutSplash.setVisibility(View.VISIBLE);
        layoutMain.setVisibility(View.INVISIBLE);
        bIsMainVisible = false;
    }

    /**
     * Records the connection type first, because update() reads it when the server's replies
     * arrive. The socket keyed 5050 is created, this activity subscribes to it and the connect is
     * issued; the handshake then continues in update(). The wait dialog (8193) is kept in
     * m_DlgProgress so later replies or failures can dismiss it.
     */
    public void DoConnect(String strIP, int iType) {
        iConnectType = iType;

        WGSktCollection.getInstance().CreateSkt(5050, 2048);
        WGSktCollection.getInstance().AddObserver(5050, this);
        WGSktCollection.getInstance().Connect(5050, strIP);

        // Show Progress Dialog
        CDialogFactory m_DlgFactory = new CDialogFactory(this);
        m_DlgProgress = (ProgressDialog) m_DlgFactory.CreateWaitDialog(this,
                8193,
                getString(R.string.main_connecting), true,
                0);
        m_DlgProgress.show();
    }

    @Override
    public void onClick(View v) {
        // Enter leaves the splash. An NFC launch connects straight to the tag's address. Otherwise
        // the stored last device is tried when auto-connect is on, and a scan runs in every other
        // case, including when the stored address is empty.
        if (v == btnEnter) {
            layoutSplash.setVisibility(View.INVISIBLE);
            layoutMain.setVisibility(View.VISIBLE);

            bIsMainVisible = true;

            // A non-zero value means the activity was opened from an NFC tag; an empty tag address
            // then does nothing at all, not even a scan.
            if (globalVariable.getInstance().GetFuncOpenByNfc() != 0) {
                String strIP = globalVariable.getInstance().GetNfcIP();
                if (strIP.compareTo("") != 0) {
                    DoConnect(strIP, CONNECT_TYPE_NFC);
                }
            } else {
                // Check Auto Connect
                boolean bIsAutoConnect = configBank.getInstance()
                        .getIsAutoConnect();

                // getLastConnectDevice fills a one-element array in place, and the address is
                // rebuilt from its char buffer using the stored length.
                WGPktDevInfo[] p_DevInfo = new WGPktDevInfo[1];
                p_DevInfo[0] = new WGPktDevInfo();
                configBank.getInstance().getLastConnectDevice(p_DevInfo);
                String strIP = String.valueOf(p_DevInfo[0].wszIP, 0,
                        p_DevInfo[0].iIPLen);

                if (bIsAutoConnect == true && strIP.compareTo("") != 0) {
                    DoConnect(strIP, CONNECT_TYPE_AUTO);
                } else {
                    // Falls back to a scan by re-entering onClick with the scan button.
                    onClick(btnScan);
                }
            }
        } else if (v == btnScan) {
            // Old rows are cleared first; the list is rebuilt only when update() receives the
            // find-finished notice.
            listDevice.ClearAllItems();

            // Begin Find
            NIODiscoverIPInfo m_DiscoverInfo = new NIODiscoverIPInfo(5070,
                    "WiFi GO! Server Key Identify",
                    "WiFi GO! Client Key Identify");

            // Discovery uses port 5070 and the two identification strings, while the devices it
            // finds are later read from the socket keyed 5050.
            WGSktCollection.getInstance().CreateSkt(5050, 2048);
            WGSktCollection.getInstance().AddObserver(5050, this);
            if (WGSktCollection.getInstance().BeginFindDevice(5050,
                    m_DiscoverInfo) == true) {
                // Show Progress Dialog
                CDialogFactory m_DlgFactory = new CDialogFactory(this);
                m_DlgProgress = (ProgressDialog) m_DlgFactory
                        .CreateWaitDialog(
                                this,
                                8194,
                                getResources().getString(R.string.main_find_device),
                                false, 0);
                m_DlgProgress.show();

                // Starts the 30 s stop timer; if discovery finishes first, update() stops it.
                if (m_StopScanTimer != null) {
                    m_StopScanTimer.StartTimer();
                }
            }
        } else if (v == btnAdd) {
            // Manual entry; the dialog reports the typed address through OnDevConnect.
            dlgConnect = new dlgConnect(this);
            dlgConnect.setDevConnectListener(this);
            dlgConnect.show();
        } else if (v == btnCannotFind) {
            /**
             * Connect Help Dialog
             */
            dlgConnectSketch = new dlgConnectSketch(this);
            dlgConnectSketch.show();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The new value is saved at once. Turning it on also shows explanation dialog 4107, built
        // on the current top activity but reporting to the main activity; OnDialogNotify has no
        // branch for 4107, so its result is ignored.
        if (buttonView == cboxAutoConnect) {
            configBank.getInstance().setIsAutoConnect(isChecked);

            if (isChecked) {
                Activity m_CurActivity = CommonFunc.getActivity();
                Activity m_MainActivity = CommonFunc.getMainActivity();
                if (m_MainActivity != null) {
                    CDialogFactory m_DlgFactory = new CDialogFactory((CDialogFactory.DialogListener) m_MainActivity);
                    Dialog dlg = m_DlgFactory.CreateMsgDialog(m_CurActivity,
                            4107,
                            m_MainActivity.getString(R.string.main_warning),
                            m_MainActivity.getString(R.string.splash_auto_connect_desc),
                            1);
                    dlg.show();
                }
            }
        }
    }

    @Override
    public void onRepeat(View view, int Type, int value) {
        // Holding a repeat button acts like repeated clicks.
        onClick(view);
    }

    @Override
    public void OnDevSelected(AdapterView<?> parent, View view, int position, long id) {
        // A null item is ignored.
        WGPktDevInfo m_DevInfo = listDevice.GetItem(position);

        if (m_DevInfo != null) {
            String strIP = String.valueOf(m_DevInfo.wszIP, 0, m_DevInfo.iIPLen);
            DoConnect(strIP, CONNECT_TYPE_NORMAL);
        }
    }

    @Override
    public void OnDevLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Stored because the menu result and the shutdown confirmation arrive later and need the
        // same row.
        iDevLongClickPos = position;
        WGPktDevInfo m_DevInfo = listDevice.GetItem(iDevLongClickPos);

        ShowDevFuncDlg(m_DevInfo);
    }

    /**
     * Builds a three-entry menu in this order: wake-on-LAN, shut down, delete. Each entry holds
     * only its localized name, which OnCbxItemSelected matches again to pick the action. Nothing
     * happens for a null device.
     */
    private void ShowDevFuncDlg(WGPktDevInfo m_DevInfo) {
        if (m_DevInfo != null) {
            cbxDevFuncs = new cbxNormal(this, getString(R.string.main_select_function));
            cbxDevFuncs.setCbxItemSelectedListener(this);

            cbxInfo m_Info = new cbxInfo();
            String strName = (String) getResources().getText(R.string.wake_on_lan);
            m_Info.wszName = strName.toCharArray();
            m_Info.iNameLen = strName.length();
            cbxDevFuncs.AddItem(m_Info);

            cbxInfo m_Info2 = new cbxInfo();
            String strName2 = (String) getResources().getText(R.string.shut_down);
            m_Info2.wszName = strName2.toCharArray();
            m_Info2.iNameLen = strName2.length();
            cbxDevFuncs.AddItem(m_Info2);

            cbxInfo m_Info1 = new cbxInfo();
            String strName1 = (String) getResources().getText(R.string.main_delete);
            m_Info1.wszName = strName1.toCharArray();
            m_Info1.iNameLen = strName1.length();
            cbxDevFuncs.AddItem(m_Info1);

            cbxDevFuncs.showDlg();
        }
    }

    @Override
    public void OnCbxItemSelected(cbxNormal m_Cbx, cbxInfo m_cbxInfo, int iPos) {
        // The stored position is checked against the current item count, so a position left over
        // from a list that has since changed is dropped.
        if (m_Cbx == cbxDevFuncs
                && (iDevLongClickPos >= 0 && iDevLongClickPos < listDevice
                .getItemNum())) {
            WGPktDevInfo m_DevInfo = listDevice.GetItem(iDevLongClickPos);

            if (m_DevInfo != null) {
                // Actions are chosen by comparing the selected entry's text against the same
                // localized strings used to build the menu, so both must come from the same
                // resources.
                String strName = String.valueOf(m_cbxInfo.wszName, 0,
                        m_cbxInfo.iNameLen);
                String strWOL = getString(R.string.wake_on_lan);
                String strShutdown = getString(R.string.shut_down);
                String strDelete = getString(R.string.main_delete);

                if (strName.compareTo(strWOL) == 0) {
                    // The address and MAC are kept in fields because the send happens on the DoWOL
                    // thread, which reads them in ThreadRun.
                    strWOLIP = String.valueOf(m_DevInfo.wszIP, 0,
                            m_DevInfo.iIPLen);
                    strWOLMac = String.valueOf(m_DevInfo.wszMac, 0,
                            m_DevInfo.iMacLen);

                    // Magic Packet
                    StartDoWOL();

                    // Check WOL Status
                    strCheckWOLIP = String.valueOf(m_DevInfo.wszIP, 0, m_DevInfo.iIPLen);
                    // Marks the start of the 3-minute check window that the check thread measures;
                    // the probe address is set just before it.
                    lCheckBeginTime = new Date().getTime();

                    // Show Progress Dialog
                    CDialogFactory m_DlgFactory = new CDialogFactory(this);
                    // Wait dialog 8195. Cancelling it reaches OnDialogNotify, which clears the
                    // probe address and stops the check thread.
                    m_DlgProgress = (ProgressDialog) m_DlgFactory.CreateWaitDialog(this,
                            8195,
                            getString(R.string.media_please_wait), true,
                            1);
                    m_DlgProgress.show();

                    // The check thread posts either a timeout or a success to MainMsgHandler,
                    // which dismisses this dialog.
                    StartCheckWOL();
                } else if (strName.compareTo(strShutdown) == 0) {
                    // Asks for confirmation as dialog 4105; the connect in shutdown mode happens
                    // in OnDialogNotify.
                    CDialogFactory m_DlgFactory = new CDialogFactory(this);
                    Dialog dlg = m_DlgFactory.CreateMsgDialog(this,
                            4105,
                            getString(R.string.main_warning),
                            "Are you sure you want to shutdown?",
                            2);
                    dlg.show();

                } else if (strName.compareTo(strDelete) == 0) {
                    // Delete
                    m_devHistoryMgr.DeleteFromList(m_DevInfo);
                    // The deletion from history is saved immediately, and then the row is removed
                    // from the visible list.
                    m_devHistoryMgr.SaveToList();

                    listDevice.RemoveItem(m_DevInfo);
                }
            }
        }
    }

    @Override
    public void OnDialogNotify(CDialogResultBase m_dialogResult) {
        // Dispatches on the identifier given when each dialog was created. 4099 is the disconnect
        // notice: the relaunch uses SINGLE_TOP with CLEAR_TOP, so the existing instance of this
        // activity comes to the front and any activities above it are finished.
        if (m_dialogResult.iIdentify == 4099) {
            if (m_dialogResult.btResult == CDialogResultBase.RESULT_OK) {
                Intent mainActivity = new Intent(CommonFunc.getActivity(),
                        MainActivity.class);
                mainActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainActivity);
            }
        } else if (m_dialogResult.iIdentify == 4100) {
            if (m_dialogResult.btResult == CDialogResultBase.RESULT_OK) {
                // The Wi-Fi prompt was confirmed, so the system Wi-Fi settings screen opens.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        } else if (m_dialogResult.iIdentify == 8195) {
            if (m_dialogResult.btResult == CDialogResultBase.RESULT_CANCEL) {
                // Clearing the address first makes the check thread skip its probe even if it runs
                // once more before it stops.
                strCheckWOLIP = "";

                StopCheckWOL();
            }
        } else if (m_dialogResult.iIdentify == 4105) {
            if (m_dialogResult.btResult == CDialogResultBase.RESULT_OK) {
                // Connect in shutdown mode
                WGPktDevInfo m_DevInfo = listDevice.GetItem(iDevLongClickPos);
                if (m_DevInfo != null) {
                    String strIP = String.valueOf(m_DevInfo.wszIP, 0, m_DevInfo.iIPLen);
                    DoConnect(strIP, CONNECT_TYPE_SHUTDOWN);
                }
            }
        }
    }

    @Override
    public void Trigger(int iType, int iValue) {
        // The scan timer is stopped on every call, check-alive ticks included, so the scan timeout
        // fires at most once per scan.
        m_StopScanTimer.StopTimer();

        // On a scan timeout only the progress dialog is dismissed, and the list keeps whatever
        // rows it already has.
        if (iType == iIDStopScanTmr) {
            if (m_DlgProgress != null) {
                m_DlgProgress.dismiss();
            }
        } else if (iType == iIDCheckAliveTmr) {
            long lCurTime = System.currentTimeMillis();
            long lDiffTime = lCurTime - lLastRespPingTime;
            Log.d("Wi-Fi GO!", "Check Alive Timer, CurTime = " + lCurTime + ", LastRespPingTime = "
                    + lLastRespPingTime + ", Diff = " + lDiffTime);

            // Example: a last reply at 100 000 ms and a tick at 131 000 ms give 31 000 > 30 000,
            // so the link counts as lost. The timer stops and a disconnect message goes to the
            // main looper, where MainMsgHandler tears down the sockets.
            if (lLastRespPingTime != 0 && lDiffTime > 30 * 1000) {
                Log.d("Wi-Fi GO!", "Check Alive Timer Timout");
                m_CheckAliveTimer.StopTimer();

                MainMsgHandler h = new MainMsgHandler(Looper.getMainLooper());
                Message m = h.obtainMessage(iMsgWhat, MSGP1_PROC_DISCONNECT, 0, null);
                h.sendMessage(m);
            }
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // Observer callback from the socket collection. Type 0 carries status codes; type 1
        // carries a packet, and its header command picks the next handshake step.
        NIONotifyInfo m_Notify = (NIONotifyInfo) arg;

        if (m_Notify.btNotifyType == 0) {
            // Code 17 on 5050 is answered with a bare header carrying command 257.
            if (m_Notify.btNotifyCode == 17
                    && m_Notify.iPort == 5050) {
                WGPktHeader m_HdrInfo = new WGPktHeader();
                m_HdrInfo.nCmdID = 257;
                byte[] pbtHdrInfo = m_HdrInfo.serialize();

                WGSktCollection.getInstance().SendData(5050,
                        pbtHdrInfo.length, pbtHdrInfo);
            } else if (m_Notify.btNotifyCode == 18
                    && m_Notify.iPort == 5050) {

                // Code 18 on 5050 closes any pending wait dialog and shows a disconnected message;
                // dialog id 0 has no branch in OnDialogNotify.
                if (m_DlgProgress != null) {
                    m_DlgProgress.dismiss();
                }

                CDialogFactory m_DlgFactory = new CDialogFactory(this);
                Dialog dlg = m_DlgFactory.CreateMsgDialog(this, 0,
                        getString(R.string.main_warning),
                        getString(R.string.main_disconnected), 1);
                dlg.show();
            } else if (m_Notify.btNotifyCode == 21) {
                // Code 21 is logged as the end of discovery, and only then is the list rebuilt
                // from the discovered and history devices.
                Log.d("Wi-Fi GO!", "RESULT_FIND_DEVICES_FINISH");
                // Start Compare WGSkt Dev List With History List
                WGPktDevInfo m_DevInfoInSearch;
                WGPktDevInfo m_DevInfoInList;

                LinkedList<Object> listDevs = WGSktCollection.getInstance().GetDevList(
                        5050);

                // Logs every discovered device.
                for (int i = 0; i < listDevs.size(); i++) {
                    m_DevInfoInSearch = (WGPktDevInfo) listDevs.get(i);
                    Log.d("Wi-Fi GO! Search 0",
                            String.valueOf(m_DevInfoInSearch.wszDevName, 0,
                                    m_DevInfoInSearch.iDevNameLen)
                                    + "("
                                    + String.valueOf(m_DevInfoInSearch.wszIP, 0,
                                    m_DevInfoInSearch.iIPLen) + ")");
                }

                // 1. Compare History List With WGSkt Dev List
                LinkedList<WGPktDevInfo> listDevHistory = m_devHistoryMgr.GetDevList();
                // Pass 1 adds every history entry, in history order, as a copy marked offline in
                // ucReserve[1]; the copy flips to online when IsTheSame finds it among the
                // discovered devices.
                if (listDevHistory != null) {
                    for (int i = 0; i < listDevHistory.size(); i++) {
                        m_DevInfoInList = listDevHistory.get(i);

                        Log.d("Wi-Fi GO! Search History",
                                String.valueOf(m_DevInfoInList.wszDevName, 0,
                                        m_DevInfoInList.iDevNameLen)
                                        + "("
                                        + String.valueOf(m_DevInfoInList.wszIP, 0,
                                        m_DevInfoInList.iIPLen) + ")");

                        WGPktDevInfo m_DevInfo = new WGPktDevInfo();
                        m_DevInfo.copy(m_DevInfoInList);
                        m_DevInfo.ucReserve[1] = 0; // Set Offline

                        if (listDevs != null) {
                            for (int iIdx = 0; iIdx < listDevs.size(); iIdx++) {
                                WGPktDevInfo m_DevInfoInSeach = (WGPktDevInfo) listDevs
                                        .get(iIdx);
                                if (m_DevInfo.IsTheSame(m_DevInfoInSeach) == true) {
                                    Log.d("Wi-Fi GO! Search 1",
                                            String.valueOf(m_DevInfo.wszDevName, 0,
                                                    m_DevInfo.iDevNameLen)
                                                    + "("
                                                    + String.valueOf(m_DevInfo.wszIP, 0,
                                                    m_DevInfo.iIPLen) + ")");

                                    // One match is enough, so the inner loop stops there.
                                    m_DevInfo.ucReserve[1] = 1;
                                    break;
                                }
                            }
                        }

                        listDevice.AddItem(m_DevInfo);
                    }
                }

                // 2. Compare WGSkt Dev List With History List
                for (int i = 0; i < listDevs.size(); i++) {
                    // Pass 2 appends, as online, each discovered device that IsDevInList cannot
                    // find in history (a negative result). Example: history {A, B} and discovered
                    // {B, C} give rows A offline, B online, C online.
                    m_DevInfoInSearch = (WGPktDevInfo) listDevs.get(i);

                    if (m_devHistoryMgr.IsDevInList(m_DevInfoInSearch) < 0) {
                        WGPktDevInfo m_DevInfo = new WGPktDevInfo();
                        m_DevInfo.copy(m_DevInfoInSearch);

                        Log.d("Wi-Fi GO! Search 2",
                                String.valueOf(m_DevInfo.wszDevName, 0, m_DevInfo.iDevNameLen)
                                        + "(" + String.valueOf(m_DevInfo.wszIP, 0, m_DevInfo.iIPLen)
                                        + ")");

                        m_DevInfo.ucReserve[1] = 1;
                        listDevice.AddItem(m_DevInfo);
                    }
                }

                // Stop Timer
                if (m_StopScanTimer != null) {
                    // Stopped so the scan timeout cannot fire later and dismiss whatever dialog
                    // m_DlgProgress holds by then.
                    m_StopScanTimer.StopTimer();
                }

                // Dismiss Dialog
                if (m_DlgProgress != null) {
                    m_DlgProgress.dismiss();
                }
            } else if (m_Notify.btNotifyCode == 20
                    && m_Notify.iPort == 5050) {
                // Code 20 on 5050 triggers a full teardown: keep-alive stops, all sockets and the
                // shared session state are reset, and dialog 4099 appears on the current top
                // activity; confirming it returns to this activity.
                StopCheckAlive();

                Activity m_CurActivity = CommonFunc.getActivity();

                // Disconnect from Svr
                WGSktCollection.getInstance().DestroyAllSkts();
                // Destroy All Object
                VolatileSpace.getInstance().SetToDefault();

                if (m_DlgProgress != null) {
                    m_DlgProgress.dismiss();
                }

                CDialogFactory m_DlgFactory = new CDialogFactory(this);
                Dialog dlg = m_DlgFactory.CreateMsgDialog(m_CurActivity,
                        4099,
                        getString(R.string.main_warning),
                        getString(R.string.main_disconnected),
                        1);
                dlg.show();
            }
        } else if (m_Notify.btNotifyType == 1) {
            WGPktHeader m_PktHdr = new WGPktHeader();
            // The header is parsed from the same bytes that the 16641 branch parses again as a
            // full device-info packet.
            m_PktHdr.Deserialize(m_Notify.pbtData);

            if (m_PktHdr.nCmdID == 16897) {
                // Command 16897 ends the handshake. In shutdown mode it only sends command 271 and
                // closes the dialog, without saving history or opening the menu.
                if (iConnectType == CONNECT_TYPE_SHUTDOWN) {
                    WGPktHeader m_HdrInfo = new WGPktHeader();
                    m_HdrInfo.nCmdID = 271;
                    byte[] pbtHdrInfo = m_HdrInfo.serialize();

                    WGSktCollection.getInstance().SendData(
                            5050, pbtHdrInfo.length,
                            pbtHdrInfo);

                    if (m_DlgProgress != null) {
                        m_DlgProgress.dismiss();
                    }
                } else {
                    WGPktDevInfo m_DevInfo = new WGPktDevInfo();
                    // Copies the remote device info stored by the 16641 branch. It is added to
                    // history, saved, and stored as the last device, which the auto-connect path
                    // reads on the next Enter.
                    m_DevInfo.copy(VolatileSpace.getInstance().GetRemoteDevInfo());

                    if (m_DevInfo != null) {
                        m_devHistoryMgr.AddToList(m_DevInfo);
                        m_devHistoryMgr.SaveToList();

                        WGPktDevInfo[] p_DevInfo = new WGPktDevInfo[1];
                        p_DevInfo[0] = new WGPktDevInfo();
                        p_DevInfo[0].copy(m_DevInfo);
                        configBank.getInstance().setLastConnectDevice(p_DevInfo);
                    }

                    if (m_DlgProgress != null) {
                        m_DlgProgress.dismiss();
                    }

                    // The NFC function value is passed to the menu activity as the OpenFunc extra,
                    // and keep-alive then starts for the new session.
                    Intent intentMenu = new Intent(this, MenuActivity.class);
                    int iOpenFunc = globalVariable.getInstance()
                            .GetFuncOpenByNfc();
                    intentMenu.putExtra("OpenFunc", iOpenFunc);
                    startActivity(intentMenu);

                    // Does nothing when the server's major version is below 2; see
                    // IsSupportCheckAlive.
                    StartCheckAlive();
                }
            } else if (m_PktHdr.nCmdID == 16641) {
                WGPktDevInfo m_DevInfo = new WGPktDevInfo();
                // For 16641 the whole packet is decoded as device info and stored in
                // VolatileSpace. Its ucReserve bytes go to the function-support, OS-version,
                // version (index 3, then 2) and board-model setters, so index 1 means something
                // different here than in the list rows.
                m_DevInfo.Deserialize(m_Notify.pbtData);

                VolatileSpace.getInstance().SetRemoteDevInfo(m_DevInfo);
                VolatileSpace.getInstance().setFuncSupport(m_DevInfo.ucReserve[0]);
                VolatileSpace.getInstance().setPCOSVersion(m_DevInfo.ucReserve[1]);
                VolatileSpace.getInstance().setWiFiGOVersion(m_DevInfo.ucReserve[3],
                        m_DevInfo.ucReserve[2]);
                VolatileSpace.getInstance().setMBModel(m_DevInfo.ucReserve[4]);

                // Result 61440 leads to the password step. Auto and NFC connects answer at once
                // with command 259, carrying either the remembered password for the last device's
                // name or the NFC password. A normal connect closes the wait dialog and opens
                // dlgPW. Any other result goes straight to SendDeviceInfo.
                if (m_PktHdr.iResult == 61440) {
                    if (iConnectType == CONNECT_TYPE_AUTO
                            || iConnectType == CONNECT_TYPE_NFC) {
                        String strInputPW = "";

                        if (iConnectType == CONNECT_TYPE_AUTO) {
                            WGPktDevInfo[] p_DevInfo = new WGPktDevInfo[1];
                            p_DevInfo[0] = new WGPktDevInfo();
                            configBank.getInstance().getLastConnectDevice(p_DevInfo);
                            String strName = String.valueOf(p_DevInfo[0].wszDevName, 0,
                                    p_DevInfo[0].iDevNameLen);

                            strInputPW = configBank.getInstance().getRememberMePW(strName);
                        } else if (iConnectType == CONNECT_TYPE_NFC) {
                            strInputPW = globalVariable.getInstance().GetNfcPW();
                        }

                        // The password packet carries its text as a char array plus a length, like
                        // the other packet strings.
                        WGPktPWInfo m_PWInfo = new WGPktPWInfo();
                        m_PWInfo.nCmdID = 259;
                        m_PWInfo.wszPassword = strInputPW.toCharArray();
                        m_PWInfo.iPasswordLen = strInputPW.length();

                        byte[] pbtPWInfo = m_PWInfo.serialize();
                        WGSktCollection.getInstance().SendData(
                                5050, pbtPWInfo.length,
                                pbtPWInfo);
                    } else {
                        if (m_DlgProgress != null) {
                            m_DlgProgress.dismiss();
                        }

                        dlgPW = new dlgPW(this, m_DevInfo);
                        dlgPW.show();
                    }
                } else {
                    // Send Device Info
                    SendDeviceInfo();
                }
            } else if (m_PktHdr.nCmdID == 16643) {
                // 16643 reports the password outcome. On 61442 a pending remember-me name and
                // password (bRememberMeNeedToSave) are saved only now, after acceptance, and then
                // device info is sent.
                if (m_PktHdr.iResult == 61442) {
                    if (configBank.getInstance().bRememberMeNeedToSave) {
                        configBank.getInstance().setRememberMePW(
                                configBank.getInstance().StrRememberMeName,
                                configBank.getInstance().StrRememberMePW);
                    }

                    // Send Device Info
                    SendDeviceInfo();
                } else if (m_PktHdr.iResult == 61443) {
                    // On 61443 the wait dialog is closed only for auto and NFC connects, the
                    // pending remember-me save is dropped, this activity unsubscribes before
                    // disconnecting, and an invalid-password message is shown.
                    if (iConnectType == CONNECT_TYPE_AUTO
                            || iConnectType == CONNECT_TYPE_NFC) {
                        if (m_DlgProgress != null) {
                            m_DlgProgress.dismiss();
                        }
                    }

                    configBank.getInstance().bRememberMeNeedToSave = false;

                    WGSktCollection.getInstance().DeleteObserver(5050, this);
                    WGSktCollection.getInstance().Disconnect(5050);

                    CDialogFactory m_DlgFactory = new CDialogFactory(this);
                    Dialog dlg = m_DlgFactory.CreateMsgDialog(this, 0,
                            getString(R.string.main_warning),
                            getString(R.string.main_invalid_password),
                            1);
                    dlg.show();
                }
            } else if (m_PktHdr.nCmdID == 20478) {
                // 20478 records the reply time that the check-alive timer compares against.
                lLastRespPingTime = System.currentTimeMillis();
                Log.d("WiFi GO!", "Resp Ping " + lLastRespPingTime);
            }
        }
    }

    /**
     * Fills a local device description through GetDeviceInfo, tags it as command 513 and sends it
     * on 5050.
     */
    private void SendDeviceInfo() {
        WGPktDevInfo[] p_DevInfo = new WGPktDevInfo[1];
        p_DevInfo[0] = new WGPktDevInfo();
        GetDeviceInfo(p_DevInfo);

        p_DevInfo[0].nCmdID = 513;
        byte[] pbtDevInfo = p_DevInfo[0].serialize();

        WGSktCollection.getInstance().SendData(5050,
                pbtDevInfo.length, pbtDevInfo);
    }

    /**
     * Writes into p_DevInfo[0], which the caller must allocate. The name is the phone model plus,
     * in parentheses, the part of the first account's name before '@' when that part is not empty;
     * with no accounts, splitting the empty string gives one empty element and the model stands
     * alone. Returns true only when both the local IP lookup and the MAC lookup return 0.
     */
    public boolean GetDeviceInfo(WGPktDevInfo[] p_DevInfo) {
        boolean bResult = false;

        p_DevInfo[0].iDevType = 17;

        String strAccName = "";
        AccountManager accountManager = AccountManager.get(this);
        Account[] account = accountManager.getAccounts();
        if (account.length > 0) {
            strAccName = account[0].name;
        }
        String[] strSplite = strAccName.split("@");

        String strDevName = SysInfoHelp.getInstance().GetModel();
        if (!strSplite[0].equals("")) {
            strDevName = strDevName + " (" + strSplite[0] + ")";
        }
        // The chosen name is also stored in VolatileSpace.
        VolatileSpace.getInstance().SetSelfDeviceNam(strDevName);

        p_DevInfo[0].wszDevName = strDevName.toCharArray();
        p_DevInfo[0].iDevNameLen = strDevName.length();

        String[] strIP = new String[1];
        if (NetworkHelp.getInstance().GetLocalIPAddr(strIP) == 0) {
            p_DevInfo[0].wszIP = strIP[0].toCharArray();
            p_DevInfo[0].iIPLen = strIP[0].length();

            String[] strMac = new String[1];
            if (NetworkHelp.getInstance().GetLocalMac(strMac) == 0) {
                // A successful lookup can still leave null, in which case a fixed placeholder MAC
                // is sent instead.
                if (strMac[0] != null) {
                    p_DevInfo[0].wszMac = strMac[0].toCharArray();
                    p_DevInfo[0].iMacLen = strMac[0].length();
                } else {
                    String strFakeMac = "00:00:00:00:00:00";
                    p_DevInfo[0].wszMac = strFakeMac.toCharArray();
                    p_DevInfo[0].iMacLen = strFakeMac.length();
                }

                // SDK level 9 or newer sets function flag 1; older levels clear it.
                if (android.os.Build.VERSION.SDK_INT >= 9) {
                    p_DevInfo[0].ucFunctions[1] = 1;
                } else {
                    p_DevInfo[0].ucFunctions[1] = 0;
                }

                // Sensor 
                WGSensorHelp.getInstance().getSupportSensor(p_DevInfo[0].ucSensors);

                bResult = true;
            }
        }

        return bResult;
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first. Then the WOL check thread stops, history is saved,
        // and the keep-alive thread and timer are stopped and dropped, so a later StartCheckAlive
        // starts nothing.
        super.onBackPressed();

        StopCheckWOL();

        m_devHistoryMgr.SaveToList();
        StopCheckAlive();
        DestroyCheckAlive();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Hides the visible layout and releases all splash and background bitmaps while the
        // activity is away; onResume recreates them.
        if (bIsMainVisible) {
            layoutMain.setVisibility(View.INVISIBLE);
        } else {
            layoutSplash.setVisibility(View.INVISIBLE);
        }

        if (bmpLogo != null) {
            ivLogo.setImageBitmap(null);
            UIMaker.getInstance().DestroyImage(bmpLogo);
        }

        if (bmpBg1 != null) {
            ivBg1.setImageBitmap(null);
            UIMaker.getInstance().DestroyImage(bmpBg1);
        }

        if (bmpBg2 != null) {
            ivBg2.setImageBitmap(null);
            UIMaker.getInstance().DestroyImage(bmpBg2);
        }

        if (bmpBg3 != null) {
            ivBg3.setImageBitmap(null);
            UIMaker.getInstance().DestroyImage(bmpBg3);
        }

        if (bmpMark != null) {
            ivMark.setImageBitmap(null);
            UIMaker.getInstance().DestroyImage(bmpMark);
        }
        System.gc();

        // The NFC launch flag is cleared so a later Enter press does not repeat an NFC connection,
        // and foreground dispatch is turned off while the activity is not in front.
        globalVariable.getInstance().SetFuncOpenByNfc(0);
        globalVariable.getInstance().DisableForegroundDispatch(this);
    }

    /**
     * Drops the references to views, dialogs and helpers. Any callback that touched them
     * afterwards would fail, which is why onDestroy unsubscribes from the socket before calling
     * this.
     */
    protected void ForceFreeResource() {
        dm = null;
        btnScan = null;
        btnAdd = null;
        listDevice = null;
        cbxDevFuncs = null;
        m_devHistoryMgr = null;
        dlgPW = null;
        dlgConnect = null;
        layoutSplash = null;
        layoutMain = null;
        btnEnter = null;

        m_DlgProgress = null;

        System.gc();
    }

    @Override
    public void onDestroy() {
        WGSktCollection.getInstance().DeleteObserver(5050, this);
        ForceFreeResource();

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registers this activity as both the main and the current activity in CommonFunc, whose
        // getters the dialog code in other callbacks uses.
        CommonFunc.setMainActivity(this);
        CommonFunc.setActivity(this, 16);

        // Images are decoded as medium-density (160 dpi) resources scaled to the screen, so on a
        // 320 dpi screen a 100-pixel-wide image becomes 200 pixels wide.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDensity = DisplayMetrics.DENSITY_MEDIUM;
        options.inTargetDensity = dm.densityDpi;
        options.inScaled = true;
        
        bmpLogo = UIMaker.getInstance().CreateImage(this,
                R.drawable.splash_big_logo01, options);
       ivLogo.setImageBitmap(bmpLogo);

        bmpBg1 = UIMaker.getInstance().CreateImage(this,
                R.drawable.connect_bg_top01, options);
        ivBg1.setImageBitmap(bmpBg1);

        bmpBg2 = UIMaker.getInstance().CreateImage(this,
                R.drawable.connect_bg01_middle, options);
        ivBg2.setImageBitmap(bmpBg2);

        bmpBg3 = UIMaker.getInstance().CreateImage(this,
                R.drawable.connect_bg01_down, options);
        ivBg3.setImageBitmap(bmpBg3);

        // For extra large screens
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            // Only extra-large screens load the mark image.
            bmpMark = UIMaker.getInstance().CreateImage(this,
                    R.drawable.connect_icon, options);
            ivMark.setImageBitmap(bmpMark);
   
        }

        if (bIsMainVisible) {
            layoutMain.setVisibility(View.VISIBLE);
        } else {
            layoutSplash.setVisibility(View.VISIBLE);
        }

        // Coming back here ends any keep-alive that was started when the menu opened.
        StopCheckAlive();

        globalVariable.getInstance().InitialNfcAdapter(this);
        // An NFC intent is acted on only while the splash is showing: the tag's function is
        // recorded and Enter is simulated, which connects to the tag's address.
        if (bIsMainVisible == false
                && globalVariable.getInstance().CheckIfValidNDEFMsg(
                getIntent()) == true) {
            Log.e("Wi-Fi GO Log", "onResume - Get Valid MDEF Message");
            globalVariable.getInstance().SetFuncOpenByNfc(
                    globalVariable.getInstance().GetNfcFuncOpen());
            onClick(btnEnter);
        }
        // Re-enabled on every resume because onPause turns it off.
        globalVariable.getInstance().EnableForegroundDispatch(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.e("Wi-Fi GO Log", "onNewIntent - Get Valid MDEF Message 1");

        // Handles tags read while this activity is already running. Unlike onResume, it does not
        // check which layout is visible, and because setIntent is not called, getIntent() in
        // onResume still returns the launching intent.
        if (globalVariable.getInstance().CheckIfValidNDEFMsg(intent) == true) {
            Log.e("Wi-Fi GO Log", "onNewIntent - Get Valid MDEF Message 2");

            globalVariable.getInstance().SetFuncOpenByNfc(
                    globalVariable.getInstance().GetNfcFuncOpen());
            onClick(btnEnter);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Looks up every view and attaches this activity as the listener, so it must run after
     * setContentView. The version label shows the installed package's versionName, and if the
     * lookup fails the label keeps its layout text.
     */
    private void SetUIListener() {
        layoutSplash = (RelativeLayout) findViewById(R.id.splashLayout);
        layoutMain = (RelativeLayout) findViewById(R.id.mainLayout);
        btnEnter = (repeateTextButtonWG) findViewById(R.id.splash_btnEnter);
        btnEnter.setOnClickListener(this);

        tvVersion = (TextView) findViewById(R.id.splash_tvVersion);
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.teltario.wifi.go", PackageManager.GET_ACTIVITIES);
            tvVersion.setText(info.versionName);
        } catch (Exception e) {
        }

        btnScan = (repeateTextButtonWG) findViewById(R.id.main_btnScan);
        btnScan.setTextAlign(Paint.Align.LEFT);
        // Converts dp to pixels with rounding: at density 2.0, 36*2+0.5 gives 72, while -5*2+0.5 =
        // -9.5 truncates toward zero to -9.
        int iTextShiftX = (int) (36.0f * dm.density + 0.5f);
        int iTextShiftY = (int) (-5.0f * dm.density + 0.5f);
        btnScan.setTextShift(iTextShiftX, iTextShiftY);
        btnScan.setOnClickListener(this);

        btnAdd = (repeateTextButtonWG) findViewById(R.id.main_btnAdd);
        btnAdd.setTextAlign(Paint.Align.LEFT);
        btnAdd.setTextShift(iTextShiftX, iTextShiftY);
        btnAdd.setOnClickListener(this);

        listDevice = (DevListView) findViewById(R.id.main_listDevice);
        listDevice.setDevSelectedListener(this);
        listDevice.setDevLongClickListener(this);

        btnCannotFind = (repeateTextButtonWG) findViewById(R.id.main_btnConnectHelp);
        btnCannotFind.setTextAlign(Paint.Align.CENTER);
        btnCannotFind.setOnClickListener(this);

        ivLogo = (ImageView) findViewById(R.id.splash_ivLogo);
        ivBg1 = (ImageView) findViewById(R.id.main_ivBg1);
        ivBg2 = (ImageView) findViewById(R.id.main_ivBg2);
        ivBg3 = (ImageView) findViewById(R.id.main_ivBg3);
        ivMark = (ImageView) findViewById(R.id.main_ivMark);

        tvAutoConnect = (TextView) findViewById(R.id.splash_tvAutoConnect);
        cboxAutoConnect = (ImageCheckBox) findViewById(R.id.splash_cboxAutoConnect);
        // The checkbox starts from the stored setting, and the listener is attached only
        // afterwards, so this initial setChecked does not reach onCheckedChanged.
        cboxAutoConnect.setChecked(configBank.getInstance().getIsAutoConnect());
        cboxAutoConnect.setOnCheckedChangeListener(this);
    }

    // 2.3. Handle Threads
    // ***************************************
    public void ThreadRun(int iID) {
        // Body run by the ThreadCtrlBase threads, switched on the ID each was created with. The
        // ping thread sends command 4094 on 5050 and then sleeps 5 s.
        if (iID == iTH_PingID) {
            Log.d("Wi-Fi GO!", "Ping Thread");
            WGPktHeader m_HdrInfo = new WGPktHeader();
            m_HdrInfo.nCmdID = 4094;
            byte[] pbtHdrInfo = m_HdrInfo.serialize();

            WGSktCollection.getInstance().SendData(5050,
                    pbtHdrInfo.length, pbtHdrInfo);

            CommonFunc.getInstance().sleep(5 * 1000);

        } else if (iID == iTHID_CHECK_WOL) {
            // For the WOL check, the gap adds one interval to the elapsed time, so the timeout
            // comes one interval early. Example: started at 0, at 170 000 ms the gap is 10 000 +
            // 170 000 = 180 000, which reaches the 3-minute limit.
            long lCurTime = new Date().getTime();
            long lTimeGap = iCheckInterval + lCurTime - lCheckBeginTime;

            Log.e("Wi-Fi GO Log", "iTHID_CHECK_WOL_TIME :" + lTimeGap);
            if (lTimeGap >= iCheckTimeout) {
                Log.e("Wi-Fi GO Log", "iTHID_CHECK_WOL : Timeout");

                MainMsgHandler h = new MainMsgHandler(Looper.getMainLooper());
                Message m = h.obtainMessage(iMsgWhat, MSGP1_PROC_CHECKWOL_TIMEOUT, 0, null);
                h.sendMessage(m);

                CommonFunc.getInstance().sleep(iCheckInterval);
            } else {
                // Otherwise it waits one interval, then tries a TCP connect to the target's port
                // 5050 with a 10 s timeout. A completed connect counts as awake: the channel is
                // closed at once and a success is posted. Any exception, a refused or timed-out
                // connect included, is only logged.
                CommonFunc.getInstance().sleep(iCheckInterval);

                try {
                    Log.e("Wi-Fi GO Log", "iTHID_CHECK_WOL : " + strCheckWOLIP);
                    if (strCheckWOLIP.compareTo("") != 0) {
                        InetAddress m_ServerAddr = InetAddress.getByName(strCheckWOLIP);
                        SocketChannel m_SktChannel = null;

                        m_SktChannel = SocketChannel.open();
                        m_SktChannel.socket().connect(
                                new InetSocketAddress(m_ServerAddr,
                                        5050),
                                iCheckInterval);

                        if (m_SktChannel != null) {
                            if (m_SktChannel.isOpen() == true) {
                                m_SktChannel.close();
                            }
                        }

                        Log.e("Wi-Fi GO Log", "iTHID_CHECK_WOL : Success");

                        MainMsgHandler h = new MainMsgHandler(Looper.getMainLooper());
                        Message m = h.obtainMessage(iMsgWhat, MSGP1_PROC_CHECKWOL_SUCCESS, 0, null);
                        h.sendMessage(m);

                        CommonFunc.getInstance().sleep(iCheckInterval);
                    }
                } catch (Exception e) {
                    Log.e("Wi-Fi GO Log", "iTHID_CHECK_WOL : Failed");
                    e.printStackTrace();
                }
            }
        } else if (iID == iTHID_DO_WOL) {
            // Sends the magic packet using the address and MAC that OnCbxItemSelected stored.
            NetworkHelp.getInstance().SendMagicPacket(strWOLIP, strWOLMac, 80);
        }
    }

    // 2.2.3. Ping/Pong Thread
    // *******************************************************
    private boolean IsSupportCheckAlive() {
        // Keep-alive is used only when the server's major version, stored from the 16641 packet,
        // is 2 or more; the other version parts are only logged.
        boolean bRet = false;

        byte btWiFiGOMajorVersion = VolatileSpace.getInstance().getWiFiGOMajorVersion();
        byte btWiFiGOSubMajorVersion = VolatileSpace.getInstance().getWiFiGOSubMajorVersion();
        byte btWiFiGOMinorVersion = VolatileSpace.getInstance().getWiFiGOMinorVersion();
        Log.d("Wi-Fi GO!", "Wi-Fi GO! Version : " + btWiFiGOMajorVersion + "."
                + btWiFiGOSubMajorVersion + "." + btWiFiGOMinorVersion);

        if (btWiFiGOMajorVersion >= 2) {
            bRet = true;
        }

        return bRet;
    }

    private void InitialCheckAlive() {
        // Creates the ping thread and a check timer (10 s first delay, 10 s period) without
        // starting either; StartCheckAlive starts them once a connection completes.
        mTH_Ping = new ThreadCtrlBase(iTH_PingID, this, false);

        m_CheckAliveTimer = new TimerControl();
        m_CheckAliveTimer.SetTriggerType(iIDCheckAliveTmr);
        m_CheckAliveTimer.setTriggerListener(this);
        m_CheckAliveTimer.SetFirstDelayMs(10 * 1000);
        m_CheckAliveTimer.SetTimerPeriod(10 * 1000);
    }

    private void StartCheckAlive() {
        // Resets the reply time to 0 so no tick can time out before the first reply. The timer is
        // stopped before it is started, so a restart begins a fresh 10 s delay.
        if (IsSupportCheckAlive() == true) {
            if (mTH_Ping != null) {
                mTH_Ping.startThread();
            }

            lLastRespPingTime = 0;

            if (m_CheckAliveTimer != null) {
                m_CheckAliveTimer.StopTimer();
                m_CheckAliveTimer.StartTimer();
            }
        }
    }

    private void StopCheckAlive() {
        // Both parts are checked for null, so this still runs without error after
        // DestroyCheckAlive.
        if (mTH_Ping != null) {
            mTH_Ping.stopThread();
        }

        if (m_CheckAliveTimer != null) {
            m_CheckAliveTimer.StopTimer();
        }
    }

    private void DestroyCheckAlive() {
        // Only drops the references; callers stop the thread and timer first, as onBackPressed
        // does.
        if (mTH_Ping != null) {
            mTH_Ping = null;
        }

        if (m_CheckAliveTimer != null) {
            m_CheckAliveTimer = null;
        }
    }

    // ***************************************

    // 2.2.4. Check WOL Thread
    // ****************************************************************************
    private void StartCheckWOL() {
        // Stops any earlier check thread first so only one probe loop runs, then starts a fresh
        // one.
        StopCheckWOL();

        mTH_CheckWOL = new ThreadCtrlBase(iTHID_CHECK_WOL, this, false);
        mTH_CheckWOL.startThread();
    }

    private void StopCheckWOL() {
        // Also clears the reference, so a second call does nothing.
        if (mTH_CheckWOL != null) {
            mTH_CheckWOL.stopThread();
            mTH_CheckWOL = null;
        }
    }
    // ****************************************************************************

    // 2.3.2. Do WOL Thread
    // ****************************************************************************
    private void StartDoWOL() {
        // A new thread object is made on each call, replacing the previous reference.
        mTH_DoWOL = new ThreadCtrlBase(iTHID_DO_WOL, this, true);
        mTH_DoWOL.startThread();
    }

    // ****************************************************************************

    protected class MainMsgHandler extends Handler {
        /**
         * Always built with the main looper, so handleMessage runs on the UI thread whichever
         * thread or timer sends the message.
         */
        public MainMsgHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // The byte codes compare equal to arg1 after widening to int. Disconnect does the
                // same teardown as status code 20 in update(), but the dialog is built only if a
                // main activity is registered.
                if (msg.arg1 == MSGP1_PROC_DISCONNECT) {
                    StopCheckAlive();

                    Activity m_CurActivity = CommonFunc.getActivity();

                    // Disconnect from Svr
                    WGSktCollection.getInstance().DestroyAllSkts();

                    // Destroy All Object
                    VolatileSpace.getInstance().SetToDefault();

                    if (m_DlgProgress != null) {
                        m_DlgProgress.dismiss();
                    }

                    Activity m_MainActivity = CommonFunc.getMainActivity();
                    if (m_MainActivity != null) {
                        CDialogFactory m_DlgFactory = new CDialogFactory((CDialogFactory.DialogListener) m_MainActivity);
                        Dialog dlg = m_DlgFactory.CreateMsgDialog(m_CurActivity,
                                4099,
                                m_MainActivity.getString(R.string.main_warning),
                                m_MainActivity.getString(R.string.main_disconnected),
                                1);
                        dlg.show();
                    }
                } else if (msg.arg1 == MSGP1_PROC_CHECKWOL_TIMEOUT
                        || msg.arg1 == MSGP1_PROC_CHECKWOL_SUCCESS) {
                    // A WOL result stops the check thread, closes the wait dialog and shows dialog
                    // 4106 with timeout or success text; OnDialogNotify has no branch for 4106.
                    StopCheckWOL();

                    if (m_DlgProgress != null) {
                        m_DlgProgress.dismiss();
                    }

                    Activity m_CurActivity = CommonFunc.getActivity();
                    Activity m_MainActivity = CommonFunc.getMainActivity();
                    if (m_MainActivity != null) {
                        CDialogFactory m_DlgFactory = new CDialogFactory((CDialogFactory.DialogListener) m_MainActivity);
                        Dialog dlg = null;
                        if (msg.arg1 == MSGP1_PROC_CHECKWOL_TIMEOUT) {
                            dlg = m_DlgFactory.CreateMsgDialog(m_CurActivity,
                                    4106,
                                    m_MainActivity.getString(R.string.main_warning),
                                    m_MainActivity.getString(R.string.wol_check_timeout),
                                    1);
                        } else if (msg.arg1 == MSGP1_PROC_CHECKWOL_SUCCESS) {
                            dlg = m_DlgFactory.CreateMsgDialog(m_CurActivity,
                                    4106,
                                    m_MainActivity.getString(R.string.main_warning),
                                    m_MainActivity.getString(R.string.wol_check_success),
                                    1);
                        }
                        dlg.show();
                    }
                }
            } catch (Exception e) {
            }
        }

    }
}
