/*
 * Runs the receiver screen of a mirroring session. onCreate reads the launch type from the intent
 * extras into static Global flags. It wires every on-screen key button to onClick, starts a thread
 * that drains Global.pointQueue into the panel, settles the licence flags from preferences, and
 * creates or reuses Global.receiver. The receiver then reports back through the MOPCallback
 * methods (resetResolution, onStartPlayImage, onStopPlayImage, onLogin, onLogout), which
 * reallocate the shared Global frame buffers and show or hide controls. Button presses become
 * KeyboardDown/KeyboardUp pairs, while modifier keys stay latched until pressed again or
 * releaseAllKey runs. safeFreeReceiver resets the shared Global state; it runs at the start of
 * onCreate and again on destroy and exit.
 */
package com.telverel.receiver;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.telverel.util.CheckNeonJniWrapper;
import com.telverel.util.CommonUtilityJniWrapper;
import com.telverel.util.FFMpegUtilJniWrapper;
import com.telverel.util.Hi264JniWrapper;
import com.telverel.util.HiJpgJniWrapper;
import com.telverel.util.LayoutThatDetectsSoftKeyboard;
import com.telverel.util.M3JNIWrapper;
import com.telverel.util.MstarJNIWrapper;
import com.telverel.util.ReceiverJniWrapper;
import com.telverel.util.TurboJpegDecodeJNIWrapper;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The activity is its own click, touch, soft-keyboard and MOPCallback listener. Every handler
 * therefore finds the pressed control by comparing the View against the stored fields with equals,
 * instead of using separate listener objects.
 */
public class Receiver extends Activity implements View.OnClickListener,
		LayoutThatDetectsSoftKeyboard.Listener, MOPCallback,
		View.OnTouchListener {

	/**
	 * Menu group ids. onOptionsItemSelected dispatches on item.getGroupId(), so each top-level
	 * entry gets its own group and uses item id 0.
	 */
	public static final int GROUP_MENU = 0;
	public static final int GROUP_SUBMENU_ORIENTATION = 1;
	public static final int GROUP_EXIT = 2;
	public static final int GROUP_SETTINGS = 3;
	public static final int GROUP_SHOWHINTS = 4;
	public static final int GROUP_ABOUT = 5;
	public static final int GROUP_REGISTER = 6;
	public static final int GROUP_DEREGISTER = 7;
	public static final int GROUP_SENDLOG = 8;
	public static final int GROUP_BENCHMARK = 9;
	/**
	 * Item ids inside the orientation submenu. They also serve as the submenu index in
	 * onPrepareOptionsMenu, where getItem(currentOrientation) is checked, so 0 must stay landscape
	 * and 1 portrait to match currentOrientation.
	 */
	public static final int ID_MENU_ITEM_LANDSCAPE = 0;
	public static final int ID_MENU_ITEM_PORTRAIT = 1;
	public static final int ID_MENU_ITEM_EXIT = 102;

	/**
	 * Message codes passed to onBeforeDestroy. Normal exits pass destroyMes, which keeps
	 * MES_EXIT_UNKNOW, and resetResolution passes MES_EXIT_ERROR_OUTOFMEMORY when a buffer
	 * allocation fails.
	 */
	public static final int MES_EXIT_UNKNOW = 0;
	public static final int MES_EXIT_ERROR_OUTOFMEMORY = 10;

	// ==========================================================================================
	// Variables
	// ==========================================================================================
	LayoutThatDetectsSoftKeyboard mainLayout;
	/**
	 * Acquired in onCreate. It is released by safeFreeReceiver only in standalone mode (not
	 * Global.isReceiverService) while Global.receiver is still set.
	 */
	public WifiLock wifiLock;
	/**
	 * Static so that code outside the activity instance, such as multiTouchThread, can reach the
	 * current views. Each onCreate reassigns them from the new layout.
	 */
	public static VideoView videoView = null;
	public static MOPPanel panel = null;
	SurfaceView konkaSurface = null;
	public String receiverName = "";
	/**
	 * curScale and zoomMatrix are reset to an identity zoom in onCreate and resetResolution.
	 * canvasMatrix maps the announced sender size onto the display: with a 1920x1080 display and
	 * 1280x720 announced, both scales become 1.5.
	 */
	public float curScale = 1.0f;
	public Matrix zoomMatrix = new Matrix();
	public Matrix canvasMatrix = new Matrix();
	private int inputType = 0;
	private int osType = 0;
	private int appType = 0;
	/**
	 * 0 means landscape and 1 means portrait. It is set from the display aspect in onCreate and
	 * updated in onConfigurationChanged.
	 */
	public int currentOrientation = 0;
	public boolean mbPressLeftKey = false;
	public boolean mbPressRightKey = false;
	/**
	 * Per-platform support flags, each '0' or '1'. onCreate resets all four to '0' and then sets
	 * all of them to '1' together when either licence branch succeeds.
	 */
	public static char Sup_Windows = '0';
	public static char Sup_Android = '0';
	public static char Sup_IOS = '0';
	public static char Sup_BlackBerry = '0';
	private ImageButton ibUp = null;
	private ImageButton ibDown = null;
	private ImageButton ibLeft = null;
	private ImageButton ibRight = null;
	private ImageButton ibDel = null;
	private ImageButton ibEnter = null;
	private ImageButton ibEsc = null;
	private ImageButton ibTab = null;
	private ImageButton ibWin = null;
	private ImageButton ibShift = null;
	private ImageButton ibCtrl = null;
	private ImageButton ibAlt = null;
	private ImageButton ibF112 = null;
	private ImageButton ibArrowBack = null;
	private ImageButton ibF112Back = null;
	private ImageButton ibF1 = null;
	private ImageButton ibF2 = null;
	private ImageButton ibF3 = null;
	private ImageButton ibF4 = null;
	private ImageButton ibF5 = null;
	private ImageButton ibF6 = null;
	private ImageButton ibF7 = null;
	private ImageButton ibF8 = null;
	private ImageButton ibF9 = null;
	private ImageButton ibF10 = null;
	private ImageButton ibF11 = null;
	private ImageButton ibF12 = null;
	private ImageButton ibExDesktop = null;
	private ImageButton ibKeyboard = null;
	private ImageButton ibHide = null;
	private ImageButton ibArrow = null;
	/**
	 * Latched modifier state. True means KeyboardDown was sent for that modifier without a
	 * matching KeyboardUp yet. drawKeyboardButton shows the hover image while the flag is set.
	 */
	public boolean winHoverFlag = false;
	public boolean altHoverFlag = false;
	public boolean shiftHoverFlag = false;
	public boolean ctrlHoverFlag = false;
	/**
	 * These two flags pick which of the three key layouts drawKeyLayout shows. F112 wins when both
	 * are set, and the keyboard layout is shown when neither is.
	 */
	private boolean showF112Flag = false;
	private boolean showArrowFlag = false;
	private boolean exDsktopHoverFlag = false;
	private LinearLayout keyLayout = null;
	private LinearLayout arrowKeyLayout = null;
	private LinearLayout f112Layout = null;
	/**
	 * Controller panels. layout_controller_container is used in isKonkaMobileReceiver mode and
	 * layout_mobiledual_controller in isMobileDualReceiver mode; both are hidden by the Back key.
	 */
	private LinearLayout layout_mobiledual_controller = null,
			layout_controller_container = null;
	private ImageButton konka_Controller_open = null;
	private ImageButton konka_Controller_close = null; // 一個在裡面一個在外面
	private ImageButton ibMute = null;
	private ImageButton ib0 = null;
	private ImageButton ib1 = null;
	private ImageButton ib2 = null;
	private ImageButton ib3 = null;
	private ImageButton ib4 = null;
	private ImageButton ib5 = null;
	private ImageButton ib6 = null;
	private ImageButton ib7 = null;
	private ImageButton ib8 = null;
	private ImageButton ib9 = null;
	private ImageButton ib3d = null;
	private ImageButton ib_Konka_Back = null;
	private ImageButton ibHome = null;
	private ImageButton ibmesim = null;
	private ImageButton ibMenu = null;
	private ImageButton ibOK = null;
	private ImageButton ibYellow = null;
	private ImageButton ibGreen = null;
	private ImageButton ibRed = null;
	private ImageButton ibBlue = null;
	private ImageButton ibChUp = null;
	private ImageButton ibChDown = null;
	private ImageButton ibVolUp = null;
	private ImageButton ibVolDown = null;
	private ImageButton ibExit = null;
	private ImageButton ib_Konka_Del = null;
	ImageButton ib_konka_up = null;
	ImageButton ib_konka_right = null;
	ImageButton ib_konka_left = null;
	ImageButton ib_konka_down = null;
	ImageView LeftSidebar = null;
	ImageView RightSidebar = null;
	/**
	 * Overwritten in onCreate by the "lt" intent extra, keeping this value when the extra is
	 * absent. Only a match with 0x2022 enables the four support flags without the expiry check.
	 */
	int dualLicensedType = 0x16FD;
	ImageView controllerFeedback = null;
	/**
	 * showToast posts handlerRunable on this handler to hide controllerFeedback. The handler is
	 * created on the UI thread in onCreate, so the hide runs there too.
	 */
	Handler handler = null;
	Runnable handlerRunable = null;
	/**
	 * Long-press flags for the remote's Home and volume buttons. ACTION_DOWN sets a flag and
	 * starts a repeat thread that loops while it stays true, and ACTION_UP clears it to stop the
	 * repeats.
	 */
	boolean konka_home_longpress = false;
	boolean konka_voldown_longpress = false;
	boolean konka_volup_longpress = false;
	/**
	 * Set just before ConfigPreference is opened so that the onStop this causes skips AudioPause.
	 * onStop clears it, so later stops pause audio again.
	 */
	boolean audioFlag = false;
	/**
	 * When true, onCreate takes the same branch as a 0x2022 dualLicensedType and sets all support
	 * flags without the expiry check.
	 */
	public boolean clintliu = false;
	boolean landScape = true;
	public ProgressDialog progDlg = null;
    public static final int MOVING_TOLERENCE = 2;
	/**
	 * The hidden text editor used in text-view keyboard mode. sendText mirrors its current
	 * contents, and the editor action sends that text.
	 */
	public EditText dummyEditor = null;
	public String sendText = "";
	public String KEY_ASUSSENDER="ASUSReceiver";
	public static final int PRESS_DOWN_TIME_THRESHOLD = 80;
	/**
	 * Used only when Global.isASUSReceiver is set. The thread finishes the activity after about 20
	 * idle seconds without a session.
	 */
	public CountDownThread countDown = null;
	
	int destroyMes = MES_EXIT_UNKNOW;
	/**
	 * Seconds left for CountDownThread. Each new CountDownThread resets it to 20, and the run loop
	 * decrements it once per second.
	 */
	public static int ASUSCount = 20;
	/**
	 * Passed unchanged as the message id of every forwardMotionEvent call made by
	 * multiTouchThread.
	 */
	int multiTouchMesID = 5;
	multiTouchThread multitouchT = null;
	
	/**
	 * Reminder timer built by setTimer. safeFreeReceiver cancels it.
	 */
	private CountDownTimer m_timer = null;
	/**
	 * When true, the next keyboard-button click only clears this flag instead of showing the soft
	 * keyboard.
	 */
	boolean dontShowKeyboard = false;
	/**
	 * Hardware information read from the native utility at construction time. It is only logged,
	 * while BuildHardWare and ModelName drive decoder selection.
	 */
	String DeviceHardWare = CommonUtilityJniWrapper.getInfoFunc(9);
	String Manufacture = Build.MANUFACTURER;
	String BuildHardWare = Build.HARDWARE;
	String ModelName = Build.MODEL;
	
	/**
	 * Frame-rate caps for the H.264 and JPEG paths. onCreate loads them from preferences with 50
	 * as the default, and resetResolution applies the one that matches the codec. onReceiverReady
	 * runs the automatic benchmark only while both are at least 50.
	 */
	int FPS_264 = 50;
	int FPS_JPG = 50;
	
	// ==========================================================================================
	// OnCreate()
	// ==========================================================================================
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout must be set before the findViewById calls below. safeFreeReceiver runs first
		// so that any Global state left by an earlier instance is torn down before this instance
		// sets new flags and callbacks.
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.receiver);
		safeFreeReceiver();
		
		System.gc();
		Log.v(Global.szLog, "=========================================================");
		Log.v(Global.szLog, getString(R.string.app_name) + " Version: "
				+ getCurrentVersionCode() + "\n" + now());
		Log.v(Global.szLog, "Update date 2012 8/28");
		Log.i(Global.szLog, DeviceHardWare);
		Log.i(Global.szLog, "BuildHardWare = " + BuildHardWare);
		Log.i(Global.szLog, "ModelName = "+ ModelName);
		Log.v(Global.szLog,
				"=========All rights are reserved by Example Inc.===========");
	
		// Reset on every create, so the first keyboard-button press always opens the keyboard.
		dontShowKeyboard = false;
		
		mainLayout = (LayoutThatDetectsSoftKeyboard) findViewById(R.id.mainframelayout);
		mainLayout.setListener(this);

		// Published after safeFreeReceiver, which sets both back to null. Swapping the order would
		// leave them null for the whole session.
		Global.ReceiverContext = this;
		Global.ReceiverMOPCallback = this;

		Window window = Receiver.this.getWindow();
		Intent intent = getIntent(); // gets the previously created intent
		Bundle bundle = intent.getExtras();
		
		// In standalone mode every launch-mode flag is cleared before the extras are read, because
		// the branches below only ever set a single flag to true. Under the service the flags it
		// set are kept.
		if (!Global.isReceiverService) {
			Global.isKonkaMobileReceiver = false;
			Global.isKonkaTVReceiver = false;
			Global.isTVDualReceiver = false;
			Global.isMobileDualReceiver = false;

			Global.isASUSReceiver = false;
			Global.multiTouch = false;
		}
		// Maps the launchapptype extra to one mode flag: 1 mobile, 2 TV, 3 mobile dual, 4 TV dual,
		// 6 isHiDecoder, 1000 isASUSReceiver. Any other value, including 0 when the key is
		// missing, leaves the standard receiver.
		if (bundle == null) {
			Log.i(Global.szLog, "bundle is null it's standard MOP Receiver");
		} else {
			dualLicensedType = bundle.getInt("lt", 0x16FD);
			int LaunchType = bundle.getInt("launchapptype");
			Log.i(Global.szLog, "=====Lauch APP Type = " + LaunchType
					+ "======");
			if (LaunchType == 1) {
				Global.isKonkaMobileReceiver = true;
			} else if (LaunchType == 2) {
				Global.isKonkaTVReceiver = true;
			} else if (LaunchType == 3) {
				Global.isMobileDualReceiver = true;
			} else if (LaunchType == 4) {
				Global.isTVDualReceiver = true;
			} else if(LaunchType == 6) {
				Global.isHiDecoder = true;
			} else if (LaunchType == 1000) {
				Global.isASUSReceiver = true;
			} else {
				Log.i(Global.szLog, "it's standard MOP Receiver");
			}
		}

		// Every key button is routed to this activity's onClick, which tells them apart by View
		// identity.
		ibUp = (ImageButton) findViewById(R.id.up);
		ibDown = (ImageButton) findViewById(R.id.down);
		ibLeft = (ImageButton) findViewById(R.id.left);
		ibRight = (ImageButton) findViewById(R.id.right);
		ibArrow = (ImageButton) findViewById(R.id.arrowkey);
		ibDel = (ImageButton) findViewById(R.id.del);
		ibEnter = (ImageButton) findViewById(R.id.enter);
		ibEsc = (ImageButton) findViewById(R.id.esc);
		ibTab = (ImageButton) findViewById(R.id.tab);
		ibWin = (ImageButton) findViewById(R.id.win);
		ibShift = (ImageButton) findViewById(R.id.shift);
		ibCtrl = (ImageButton) findViewById(R.id.ctrl);
		ibAlt = (ImageButton) findViewById(R.id.alt);
		ibF112 = (ImageButton) findViewById(R.id.f112);
		ibArrowBack = (ImageButton) findViewById(R.id.arrowback);
		ibF112Back = (ImageButton) findViewById(R.id.f1123back);
		ibF1 = (ImageButton) findViewById(R.id.f1);
		ibF2 = (ImageButton) findViewById(R.id.f2);
		ibF3 = (ImageButton) findViewById(R.id.f3);
		ibF4 = (ImageButton) findViewById(R.id.f4);
		ibF5 = (ImageButton) findViewById(R.id.f5);
		ibF6 = (ImageButton) findViewById(R.id.f6);
		ibF7 = (ImageButton) findViewById(R.id.f7);
		ibF8 = (ImageButton) findViewById(R.id.f8);
		ibF9 = (ImageButton) findViewById(R.id.f9);
		ibF10 = (ImageButton) findViewById(R.id.f10);
		ibF11 = (ImageButton) findViewById(R.id.f11);
		ibF12 = (ImageButton) findViewById(R.id.f12);
		ibExDesktop = (ImageButton) findViewById(R.id.ex_desktop);
		ibHide = (ImageButton) findViewById(R.id.hidefunctionkey);
		ibUp.setOnClickListener(this);
		ibDown.setOnClickListener(this);
		ibLeft.setOnClickListener(this);
		ibRight.setOnClickListener(this);
		ibDel.setOnClickListener(this);
		ibEnter.setOnClickListener(this);
		ibEsc.setOnClickListener(this);
		ibTab.setOnClickListener(this);
		ibWin.setOnClickListener(this);
		ibShift.setOnClickListener(this);
		ibCtrl.setOnClickListener(this);
		ibAlt.setOnClickListener(this);
		ibF112.setOnClickListener(this);
		ibArrowBack.setOnClickListener(this);
		ibF112Back.setOnClickListener(this);
		ibF1.setOnClickListener(this);
		ibF2.setOnClickListener(this);
		ibF3.setOnClickListener(this);
		ibF4.setOnClickListener(this);
		ibF5.setOnClickListener(this);
		ibF6.setOnClickListener(this);
		ibF7.setOnClickListener(this);
		ibF8.setOnClickListener(this);
		ibF9.setOnClickListener(this);
		ibF10.setOnClickListener(this);
		ibF11.setOnClickListener(this);
		ibF12.setOnClickListener(this);
		ibExDesktop.setOnClickListener(this);
		ibArrow.setOnClickListener(this);
		ibHide.setOnClickListener(this);
		ib0 = (ImageButton) findViewById(R.id.imgbtn_0);
		ib1 = (ImageButton) findViewById(R.id.imgbtn_1);
		ib2 = (ImageButton) findViewById(R.id.imgbtn_2);
		ib3 = (ImageButton) findViewById(R.id.imgbtn_3);
		ib4 = (ImageButton) findViewById(R.id.imgbtn_4);
		ib5 = (ImageButton) findViewById(R.id.imgbtn_5);
		ib6 = (ImageButton) findViewById(R.id.imgbtn_6);
		ib7 = (ImageButton) findViewById(R.id.imgbtn_7);
		ib8 = (ImageButton) findViewById(R.id.imgbtn_8);
		ib9 = (ImageButton) findViewById(R.id.imgbtn_9);
		ibmesim = (ImageButton) findViewById(R.id.imgbtn_mesim);
		ibOK = (ImageButton) findViewById(R.id.imgbtn_ok);
		ibChDown = (ImageButton) findViewById(R.id.imgbtn_chdown);
		ibChUp = (ImageButton) findViewById(R.id.imgbtn_chup);
		ibVolDown = (ImageButton) findViewById(R.id.imgbtn_voldown);
		ibVolUp = (ImageButton) findViewById(R.id.imgbtn_volup);
		ib3d = (ImageButton) findViewById(R.id.imgbtn_3d);
		ib_Konka_Del = (ImageButton) findViewById(R.id.imgbtn_del);
		ibMute = (ImageButton) findViewById(R.id.imgbtn_mute);
		ibBlue = (ImageButton) findViewById(R.id.imgbtn_blue);
		ibGreen = (ImageButton) findViewById(R.id.imgbtn_green);
		ibRed = (ImageButton) findViewById(R.id.imgbtn_red);
		ibYellow = (ImageButton) findViewById(R.id.imgbtn_yellow);
		ibExit = (ImageButton) findViewById(R.id.imgbtn_exit);
		ib_konka_up = (ImageButton) findViewById(R.id.imgbtn_konkaup);
		ib_konka_down = (ImageButton) findViewById(R.id.imgbtn_konkadown);
		ib_konka_left = (ImageButton) findViewById(R.id.imgbtn_konkaleft);
		ib_konka_right = (ImageButton) findViewById(R.id.imgbtn_konkaright);
		LeftSidebar = (ImageView) findViewById(R.id.LeftSidebar);
		RightSidebar = (ImageView) findViewById(R.id.RightSidebar);
		// The int overload of ImageView.setAlpha takes 0 to 255, so 100 gives the sidebars roughly
		// 39 percent opacity.
		LeftSidebar.setAlpha(100);
		RightSidebar.setAlpha(100);		
		// The mobile receiver layout and the dual layout have separate close, home, menu and back
		// buttons. The same fields are bound to whichever set matches the mode, so onClick does
		// not need to know which layout is active.
		if (Global.isKonkaMobileReceiver) {
			konka_Controller_close = (ImageButton) findViewById(R.id.imgbtn_conclose);
		} else {
			konka_Controller_close = (ImageButton) findViewById(R.id.imgbtn_dual_conclose);
		}
		if (Global.isKonkaMobileReceiver) {
			ibHome = (ImageButton) findViewById(R.id.imgbtn_home);
		} else {
			ibHome = (ImageButton) findViewById(R.id.imgbtn_dual_home);
		}
		if (Global.isKonkaMobileReceiver) {
			ibMenu = (ImageButton) findViewById(R.id.imgbtn_menu);
		} else {
			ibMenu = (ImageButton) findViewById(R.id.imgbtn_dual_menu);
		}
		if (Global.isKonkaMobileReceiver) {
			ib_Konka_Back = (ImageButton) findViewById(R.id.imgbtn_back);
		} else {
			ib_Konka_Back = (ImageButton) findViewById(R.id.imgbtn_dual_back);
		}
		konkaSurface = (SurfaceView) findViewById(R.id.KonkaSurfaceView);
		layout_mobiledual_controller = (LinearLayout) findViewById(R.id.layout_mobile_dual_controller);
		layout_controller_container = (LinearLayout) findViewById(R.id.layout_controller_container);
		konka_Controller_open = (ImageButton) findViewById(R.id.imgbtn_conopen);
		konka_Controller_close.setOnClickListener(this);
		konka_Controller_open.setOnClickListener(this);
		ib0.setOnClickListener(this);
		ib1.setOnClickListener(this);
		ib2.setOnClickListener(this);
		ib3.setOnClickListener(this);
		ib4.setOnClickListener(this);
		ib5.setOnClickListener(this);
		ib6.setOnClickListener(this);
		ib7.setOnClickListener(this);
		ib8.setOnClickListener(this);
		ib9.setOnClickListener(this);
		ibHome.setOnClickListener(this);
		ibOK.setOnClickListener(this);
		ibMenu.setOnClickListener(this);
		ibmesim.setOnClickListener(this);
		ib_Konka_Back.setOnClickListener(this);
		ibChDown.setOnClickListener(this);
		ibChUp.setOnClickListener(this);
		ibVolDown.setOnClickListener(this);
		ibVolUp.setOnClickListener(this);
		ibMute.setOnClickListener(this);
		ib3d.setOnClickListener(this);
		ib_Konka_Del.setOnClickListener(this);
		ibRed.setOnClickListener(this);
		ibBlue.setOnClickListener(this);
		ibYellow.setOnClickListener(this);
		ibGreen.setOnClickListener(this);
		ibExit.setOnClickListener(this);
		ib_konka_up.setOnClickListener(this);
		ib_konka_down.setOnClickListener(this);
		ib_konka_right.setOnClickListener(this);
		ib_konka_left.setOnClickListener(this);
		// These three buttons also get touch handling for press-and-hold repeat. onTouch returns
		// false, so the click listener still runs when the press ends.
		ibVolDown.setOnTouchListener(this);
		ibVolUp.setOnTouchListener(this);
		ibHome.setOnTouchListener(this);
		LeftSidebar.setOnClickListener(this);
		RightSidebar.setOnClickListener(this);

		controllerFeedback = (ImageView) findViewById(R.id.controllerFeedback);

		handler = new Handler();
		handlerRunable = new Runnable() {

			@Override
			public void run() {
				controllerFeedback.setVisibility(View.GONE);
			}
		};

		// The preferences and one shared editor are stored in Global so that other classes write
		// through the same editor.
		Global.mySharePreference = PreferenceManager
				.getDefaultSharedPreferences(this);

		Global.editor = Global.mySharePreference.edit();

		// A fresh queue is created on every create, and the consumer thread starts at once.
		// setRunning(true) must come before start, or run would see false and exit immediately.
		Global.pointQueue = new LinkedBlockingQueue<PointerInfo>();

		multitouchT = new multiTouchThread();
		multitouchT.setRunning(true);
		multitouchT.start();
		
		
		// Internal builds are recognised by the app-name string. onStartPlayImage skips
		// judgeDeocder for them, so a decoder chosen in preferences is not overridden per session.
		if (getString(R.string.app_name).toLowerCase()
				.contains("internal"))
			Global.isInternalReceiver = true;
		else
			Global.isInternalReceiver = false;

		FPS_264 = Global.mySharePreference.getInt(getString(R.string.PREF_FPS_264), 50);
		FPS_JPG = Global.mySharePreference.getInt(getString(R.string.PREF_FPS_JPG), 50);
		
		// This starting value survives only on the first-start path below. Later starts overwrite
		// Global.m_LicensedType from the stored expiry date.
		Global.m_LicensedType = LicenseTypeTool.getLicenseType(this);

		Sup_Windows = '0';
		Sup_BlackBerry = '0';
		Sup_IOS = '0';
		Sup_Android = '0';
		// This branch skips the whole expiry mechanism and enables all four platforms.
		if (dualLicensedType == 0x2022 || clintliu) {
			Log.i(Global.szLog, "it has dual license");
			Sup_Windows = '1';
			Sup_BlackBerry = '1';
			Sup_IOS = '1';
			Sup_Android = '1';
		} else {
			// On first start ("fs" missing, so true) the expiry is set to one month from now, for
			// example the 15th of one month gives the 15th of the next. Year, month and day are
			// stored with fixed offsets subtracted, and the read path adds the same offsets back.
			if (Global.mySharePreference.getBoolean("fs", true)) {
				Global.editor.putBoolean("fs", false);
				GregorianCalendar expDate = new GregorianCalendar();
				expDate.add(GregorianCalendar.MONTH, 1);

				Global.editor.putInt("edr",
						expDate.get(GregorianCalendar.YEAR) - 822);
				Global.editor.putInt("edh",
						expDate.get(GregorianCalendar.MONTH) - 658);
				Global.editor.putInt("edy",
						expDate.get(GregorianCalendar.DAY_OF_MONTH) - 885);

				Global.editor.commit();
				Log.i(Global.szLog, "First time start.");
			} else {
				// The stored fields are rebuilt by adding the offsets back. Calendar.MONTH is
				// zero-based both in get and in the GregorianCalendar constructor, so the round
				// trip returns the same month.
				GregorianCalendar dateToday = new GregorianCalendar();
				int expYear = Global.mySharePreference.getInt("edr", 2012) + 822;
				int expMonth = Global.mySharePreference.getInt("edh", 1) + 658;
				int expDay = Global.mySharePreference.getInt("edy", 1) + 885;
				
				GregorianCalendar expDate = new GregorianCalendar(expYear, expMonth, expDay);
				// Once today is past the rebuilt expiry, the licence type drops to 0x16FD. Only in
				// mobile receiver mode is the recurring reminder from setTimer started.
				if (dateToday.after(expDate)) {
					Log.w(Global.szLog, "The app is expired...");
					// 5 mins reminder, mobile receiver only
					if (Global.isKonkaMobileReceiver) {
						setTimer(300000,300000);
						m_timer.start();						
					}
					Global.m_LicensedType = 0x16FD;
				} else {
					Log.i(Global.szLog, "You can use this app until it hits the expiration date.");
					Global.m_LicensedType = 0x2022;
				}
			}
			
			// Persists the Windows and iOS support preferences and raises all support flags. This
			// can happen on a later start with an unexpired date, or on first start when
			// LicenseTypeTool already returned 0x2022.
			if(Global.m_LicensedType == 0x2022) {
				Global.editor.putBoolean(getString(R.string.PREF_WINSUPPORT),true);
				Global.editor.putBoolean(getString(R.string.PREF_IOSSUPPORT),true);
				Sup_Windows = '1';
				Sup_BlackBerry = '1';
				Sup_IOS = '1';
				Sup_Android = '1';
				Global.editor.commit();
				Log.i(Global.szLog, "it has License");
			}
		}

		// Sends broadcast intents that carry only an action; onDestroy sends RESTORE_TV_SOURCE in
		// every mode.
		if (Global.isKonkaMobileReceiver || Global.isKonkaTVReceiver) {
			Intent konkaIntent = new Intent()
					.setAction("com.telverel.action.SET_TV_SOURCE_USB");
			sendBroadcast(konkaIntent);
		}
		if (Global.isKonkaTVReceiver) {
			Intent it = new Intent(
					"com.konka.passport.intent.action.KKSTATISTICCTRLINFO");
			it.putExtra("BusinessId", 2300);
			it.putExtra("PackageName", "com.telverel.receiver");
			sendBroadcast(it);
		}

		// MOP Part ========================================================================
		if (Global.isReceiverService) {
			// Under the service the existing native receiver is reused. Its context is pointed at
			// this activity, and resetResolution runs at once with the last announced size so the
			// Global buffers match a stream that may already be running. Standalone mode builds a
			// new wrapper instead.
			Global.receiver.setMirrorOpContext(this);
			resetResolution(Global.receiver.GetAnnounceWidth(),
					Global.receiver.GetAnnounceHeight(), Global.compType);
		} else {
			Global.receiver = new ReceiverJniWrapper(this);
		}
		
		Log.e(Global.szLog, "before Global.receiver.setMirrorOpCallback");
		// Set in both modes so that every native callback reaches this activity until onDestroy or
		// onLogout hands it back to the service.
		Global.receiver.setMirrorOpCallback(this);
		
		// Applied only in isASUSReceiver mode, before the display size is measured.
		if(Global.isASUSReceiver){
			Global.receiver.SetPlayImageOverride(false);
			Global.receiver.SetAliveTimeout(60);		
		}

		// Set Display size
		DisplayMetrics dm = new DisplayMetrics();
		// widthPixels and heightPixels are already ints, so Math.ceil leaves them unchanged. These
		// values size jpgTemp and canvasMatrix in resetResolution.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Global.displayWidth = (int) Math.ceil(dm.widthPixels);
		Global.displayHeight = (int) Math.ceil(dm.heightPixels);
		
		// 讓Receiver不要進入省電模式
		window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Sets the soft-input mode for this window. The FLAG_KEEP_SCREEN_ON just above keeps the
		// screen on while this activity is shown.
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION);

		ibKeyboard = (ImageButton) findViewById(R.id.keyboard);
		
		// Starts hidden. It becomes visible only when the keyboard button is pressed while the
		// keyboard preference is KEYBOARD_TEXTVIEW.
		dummyEditor = (EditText) findViewById(R.id.dummyEditText);
		dummyEditor.setVisibility(View.GONE);

		panel = (MOPPanel) findViewById(R.id.panel);
		videoView = (VideoView) findViewById(R.id.VideoView);
		keyLayout = (LinearLayout) findViewById(R.id.keyLayout);
		f112Layout = (LinearLayout) findViewById(R.id.F112Layout);
		arrowKeyLayout = (LinearLayout) findViewById(R.id.ArrowKeyLayout);
		// All three key layouts start hidden. drawKeyLayout shows one of them when the keyboard
		// button is pressed.
		keyLayout.setVisibility(View.GONE);
		f112Layout.setVisibility(View.GONE);
		arrowKeyLayout.setVisibility(View.GONE);
		// The extended-desktop button is offered only in isASUSReceiver mode.
		if (Global.isASUSReceiver)
			ibExDesktop.setVisibility(View.VISIBLE);
		else
			ibExDesktop.setVisibility(View.GONE);
		AccountManager accountManager = AccountManager.get(this);
		Account[] accounts = accountManager.getAccounts();
		String szEmail = ModelName;

		for (Account account : accounts) {
			String acLowerName = account.name.toLowerCase();
			if (acLowerName.endsWith("@gmail.com")) {
				int index = acLowerName.indexOf("@gmail.com");
				szEmail = account.name.substring(0, index);
				
			}
		}
		// In TV receiver mode with isKonkaVideoView equal to 0, the dedicated SurfaceView is shown
		// and the name omits the account part.
		if (Global.isKonkaTVReceiver && Global.isKonkaVideoView == 0) {
			receiverName = "MOP Android Receiver";
			konkaSurface.setVisibility(View.VISIBLE);
		} else if (Global.isASUSReceiver) {
			receiverName = "ASUS Receiver";
		} else {
			receiverName = "(" + szEmail + ") MOP Android Receiver";
		}
		// The decoder names come from a resource array. Entry 6 is the default when no preference
		// is saved, and judgeDeocder may replace it on some hardware.
		Global.decodeJPGItem = getResources()
				.getStringArray(R.array.decoderapi);
		Global.curJPGDecodeMethod = Global.mySharePreference.getString(
				getString(R.string.PREF_DECODERAPI), Global.decodeJPGItem[6]);
		
		
		// Must run after Global.receiver exists, because determinCodec calls SetJPGFullScreen and
		// SetPrefer264 on it.
		judgeDeocder();
		
		// When the chosen decoder name contains "amlogic", shell commands try to change the
		// permissions of input device files.
		if (Global.curJPGDecodeMethod.toLowerCase().contains("amlogic")) {
			tryToEnableKeyboardFile();
			tryToEnableMouseFile();
		}
		
		wifiLock = new WifiLock(Receiver.this, "Receiver");
		wifiLock.acquire();
		
		// Resets to an identity zoom: translate by 0, then scale by 1/1.
		this.curScale = 1.0f;
		this.zoomMatrix.setTranslate(0.0f, 0.0f);
		this.zoomMatrix.postScale(1 / this.curScale, 1 / this.curScale);
		// A square display counts as portrait (1), because only a strictly wider display gives 0.
		if (Global.displayWidth > Global.displayHeight) {
			currentOrientation = 0;
		} else
			currentOrientation = 1;

		getLocalIpAddress();
		
		// With no non-mobile IPv4 address, a dialog offers to open the Wi-Fi settings. The No
		// button only closes the dialog.
		if (this.getLocalIpAddress() == null) {
			this.runOnUiThread(new Runnable() {
				public void run() {
					AlertDialog.Builder alert = new AlertDialog.Builder(
							Receiver.this);
					alert.setTitle(Receiver.this.getString(R.string.STR_IDX_NETWORK_ERROR));
					alert.setMessage(Receiver.this.getString(R.string.STR_IDX_SHOULD_CONNECT_NET));

					alert.setPositiveButton(Receiver.this.getString(R.string.STR_IDX_YES), 
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							Receiver.this.startActivity(new Intent(
									android.provider.Settings.ACTION_WIFI_SETTINGS));
						}
					});

					alert.setNegativeButton(Receiver.this.getString(R.string.STR_IDX_NO),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog, int whichButton) {
								}
					});
					
					alert.show();
				}
			});
		}

		// 將Arrow Button 背景繪上圖片
		View.OnTouchListener ArrowOnTouchListener = new View.OnTouchListener() {
			// Swaps the arrow button background while it is pressed. Returning false lets the same
			// touch sequence still produce the click handled in onClick.
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				if (ev.getAction() == MotionEvent.ACTION_DOWN)
					v.setBackgroundResource(R.drawable.btn_bg_press);
				else if (ev.getAction() == MotionEvent.ACTION_UP)
					v.setBackgroundResource(R.drawable.btn_bg);
				return false;
			}
		};

		ibDown.setOnTouchListener(ArrowOnTouchListener);
		ibUp.setOnTouchListener(ArrowOnTouchListener);
		ibLeft.setOnTouchListener(ArrowOnTouchListener);
		ibRight.setOnTouchListener(ArrowOnTouchListener);

		// switch gesture and mouse mode 
		ibKeyboard.setOnClickListener(this);
		// The long press toggles Global.multiTouch only when the current session reported
		// inputType 30 (isWin8OS). It switches inputType between 30 and 20 and shows or hides the
		// sidebars. Returning false leaves the long press unconsumed, so the normal keyboard click
		// also runs on release.
		ibKeyboard.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) { 
				if (isWin8OS) {
					Global.multiTouch = !Global.multiTouch;
					if (Global.multiTouch) {
						inputType = 30;
						LeftSidebar.setVisibility(View.VISIBLE);
						RightSidebar.setVisibility(View.VISIBLE);
						Toast.makeText(getApplicationContext(), 
										"Switch to  multiTouch mode", 
										Toast.LENGTH_LONG).show();
					} else {
						inputType = 20;
						LeftSidebar.setVisibility(View.GONE);
						RightSidebar.setVisibility(View.GONE);
						Toast.makeText(getApplicationContext(), 
										"Switch to mouse mode", 
										Toast.LENGTH_LONG).show();
					}
				}				
				
				return false;
			}
		});

	        // Sends the trimmed contents as UTF-16LE, for example "hi" as 4 bytes, along with the
	        // string itself. Empty or all-space text sends nothing. Clearing the editor triggers
	        // afterTextChanged, which resets sendText to "".
	        dummyEditor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	            public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
	            	String s = sendText.trim();
	            	Log.i(Global.szLog, "setOnEditorActionListener length = " + s.length());
	        		if(s.length() > 0){
	        			byte[] strBuf;
						try {
							strBuf = s.trim().getBytes("UTF-16LE");
							if(Global.receiver != null)
								Global.receiver.SendStringInput(strBuf, s);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
	                    dummyEditor.setText("");
	                    dummyEditor.clearComposingText();
	        		}
	                    return false;
	            }
	        });

	        // Only afterTextChanged does work. It keeps sendText in step with the editor so the
	        // editor action can send it.
	        dummyEditor.addTextChangedListener(new TextWatcher(){			
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {}
				@Override
				public void afterTextChanged(Editable s) {
					Log.i(Global.szLog, "dummyEditor::afterTextChanged length = " + s.length());
					sendText = s.toString();
				}
	        	
	    	});
	        
		}

	
	// ==========================================================================================
	// onResume()
	// ==========================================================================================
	@Override
	protected void onResume() {

		// Audio resumes only while a session is active (mState not 0) and the mute preference is
		// off.
		Log.d(Global.szLog, "onResume()");
		if (Global.mState != 0) {
			if (!Global.mySharePreference.getBoolean(
					getString(R.string.PREF_MUTE), false))
				Global.receiver.AudioResume();
		}
		
		// In isASUSReceiver mode any running idle countdown is stopped and replaced by a fresh
		// one. No new one is started when there is no IPv4 address.
		if(Global.isASUSReceiver){
			String strIp = getLocalIpAddress();
			if(countDown != null){
				countDown.stopToCount();
				countDown = null;
			}
			if(strIp != null){
				countDown = null;
				countDown = new CountDownThread(this);
				countDown.start();
			}
		}
		
		super.onResume();
	}
	
	@Override
	protected void onRestart() {
		Log.d(Global.szLog, "onRestart");
		super.onRestart();
	}
	

	// ==========================================================================================
	// onConfigurationChanged()
	// ==========================================================================================

	@Override
	public void onConfigurationChanged(Configuration newConfig){
		// Only landscape and portrait change currentOrientation; any other value leaves the
		// previous one.
		super.onConfigurationChanged(newConfig);
		Log.d(Global.szLog, "onConfigurationChanged");
	
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				Log.e(Global.szLog, "landscape");
				currentOrientation = 0;
			} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				Log.e(Global.szLog, "portrait");
				currentOrientation = 1;
			}
	}		
	
	
	// ==========================================================================================
	// onStop()
	// ==========================================================================================
	@Override
	protected void onStop() {
			
		// Audio is paused only when no MstarContext is set, a session is active, and the stop was
		// not caused by opening settings (audioFlag).
		Log.d(Global.szLog, "onStop()");
		if(Global.MstarContext == null) {
			if(Global.mState != 0){
				if(!audioFlag)
					Global.receiver.AudioPause();
			}
		}
		
		if(Global.isASUSReceiver){
			if(countDown != null)
				countDown.stopToCount();
		} 
		
		audioFlag = false;
		
		super.onStop();
	}

	
	// 偵測按鍵事件
	// ==========================================================================================
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back first releases latched modifiers. If any key or controller overlay is visible, they
		// are all hidden and the key is consumed. Otherwise, during a non-isASUSReceiver session a
		// confirmation dialog is shown and the break skips the teardown below. In every other case
		// the panel thread and image playback stop and the activity finishes.
		boolean ret = false;
		Log.d(Global.szLog, "key code = " + keyCode);
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:

			releaseAllKey();
			
			if (Global.curJPGDecodeMethod.toLowerCase().contains("amlogic"))
				AmlogicOSDUtil.showOSD(2);
			if (keyLayout.getVisibility() == View.VISIBLE
					|| f112Layout.getVisibility() == View.VISIBLE
					|| arrowKeyLayout.getVisibility() == View.VISIBLE
					|| layout_controller_container.getVisibility() == View.VISIBLE
					|| layout_mobiledual_controller.getVisibility() == View.VISIBLE) {
				keyLayout.setVisibility(View.GONE);
				f112Layout.setVisibility(View.GONE);
				arrowKeyLayout.setVisibility(View.GONE);
				layout_controller_container.setVisibility(View.GONE);
				layout_mobiledual_controller.setVisibility(View.GONE);
				ret = true;

			} else {
				if (Global.mState != 0) {
					if(Global.isKonkaTVReceiver)
						MstarJNIWrapper.closeTVSurface();
					if (Global.isASUSReceiver == false && Global.receiver != null) {
						AlertDialog.Builder alert = new AlertDialog.Builder(
								Receiver.this);
						alert.setMessage(getString(R.string.STR_IDX_ASKQUIT));

						alert.setPositiveButton(getString(R.string.STR_IDX_YES),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// Yes always stops image playback. Only in the dual modes
										// does it also stop the panel thread and finish; in other
										// modes the activity stays open.
										Global.receiver.StopPlayImage();
										if (Global.curJPGDecodeMethod
												.toLowerCase().contains("qvod"))
											Global.QVODSkip = true;
										if(Global.isMobileDualReceiver || Global.isTVDualReceiver) {
											
											if (Global._thread != null)
												Global._thread.setRunning(false);
											
											if (Global.receiver != null)
												Global.receiver.StopPlayImage();
											
											onBeforeDestroy(destroyMes);
											finish();
										}
									}
								});
						alert.setNegativeButton(getString(R.string.STR_IDX_NO),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// No undoes the preparation done before the dialog: it
										// removes the OSD again and re-creates the TV surface that
										// closeTVSurface released.
										if (Global.curJPGDecodeMethod
												.toLowerCase().contains(
														"amlogic"))
											AmlogicOSDUtil.removeOSD(2);
										if(Global.isKonkaTVReceiver)
											MstarJNIWrapper.init(panel.getHolder().getSurface(),Global.isKonkaVideoView);
									}
								});
						alert.show();
						ret = true;
						break;
					}
				}
				
				if (Global._thread != null)
					Global._thread.setRunning(false);
				if (Global.receiver != null)
					Global.receiver.StopPlayImage();		
				
				onBeforeDestroy(destroyMes);
				finish();
				// Finishing happens before the default back handling, which then sees an activity
				// that is already finishing.
				ret = super.onKeyDown(keyCode, event);

			}
			break;

		default:
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	
	// 建立選單
	// ==========================================================================================
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt on every open, so mode flags and currentOrientation are read fresh.
		// The orientation radio item at index currentOrientation is checked.
		menu.clear();

		if (Global.isASUSReceiver == false && Global.isKonkaTVReceiver == false
				&& Global.isKonkaMobileReceiver == false) {
			SubMenu subMenu = menu.addSubMenu(GROUP_MENU, 0, 0,
					getString(R.string.STR_IDX_SCREENORIENTATION));
			subMenu.add(GROUP_SUBMENU_ORIENTATION, 0, 0,
					getString(R.string.STR_IDX_SCREENLANDSCAPE));
			subMenu.add(GROUP_SUBMENU_ORIENTATION, 1, 1,
					getString(R.string.STR_IDX_SCREENPORTRAIT));
			subMenu.setGroupCheckable(GROUP_SUBMENU_ORIENTATION, true, true);
			subMenu.getItem(currentOrientation).setChecked(true);

		}

		menu.addSubMenu(GROUP_SETTINGS, 0, 0,
				getString(R.string.STR_IDX_SETTING));
		
		if (!Global.isKonkaMobileReceiver && !Global.isKonkaTVReceiver) {
			menu.addSubMenu(GROUP_SHOWHINTS, 0, 0,
					getString(R.string.STR_IDX_SHOWHINTS));
		}

		menu.addSubMenu(GROUP_ABOUT, 0, 0, getString(R.string.STR_IDX_ABOUT));

		if (Global.isASUSReceiver == false)
			menu.add(GROUP_REGISTER, 0, 0, getString(R.string.STR_IDX_REGISTER));
		
		if (Global.isKonkaTVReceiver == false	&& Global.isKonkaMobileReceiver == false) {
			menu.addSubMenu(GROUP_SENDLOG, 0, 0,getString(R.string.STR_IDX_SENDLOG));
		}

		if (Global.isASUSReceiver == false && Global.isKonkaTVReceiver == false
				&& Global.isKonkaMobileReceiver == false) {
			menu.addSubMenu(GROUP_BENCHMARK, 0, 0,
					getString(R.string.STR_IDX_MENU_PERFORMANCETEST));
		}

		return super.onPrepareOptionsMenu(menu);
	}

	
	// 選擇選單項目
	// ==========================================================================================
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		// A requested orientation change is refused with an information dialog while
		// IsAnyonePlayImage reports a positive count.
		if (item.getGroupId() == GROUP_SUBMENU_ORIENTATION) {
			switch (item.getItemId()) {
			case ID_MENU_ITEM_LANDSCAPE:
				if (Global.receiver != null
						&& Global.receiver.IsAnyonePlayImage() > 0) {
					new AlertDialog.Builder(this)
							.setTitle(getString(R.string.STR_IDX_INFORMATION))
							.setMessage(getString(R.string.STR_IDX_ASKSTOP))
							.setPositiveButton(getString(R.string.STR_IDX_OK),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {

										}
									}).show();
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
				break;
			case ID_MENU_ITEM_PORTRAIT:
				if (Global.receiver != null
						&& Global.receiver.IsAnyonePlayImage() > 0) {
					new AlertDialog.Builder(this)
							.setTitle(getString(R.string.STR_IDX_INFORMATION))
							.setMessage(getString(R.string.STR_IDX_ASKSTOP))
							.setPositiveButton(getString(R.string.STR_IDX_OK),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {

										}
									}).show();
				} else {

					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				break;
			}

		} 
		else if (item.getGroupId() == GROUP_EXIT) {

			safeFreeReceiver();
			
			Global._thread.setRunning(false);
			try {
				Global.receiver.StopPlayImage();
				Thread.sleep(500);
			} catch (Exception e) {
				e.printStackTrace();
			}

			finish();
		} else if (item.getGroupId() == GROUP_SETTINGS) {
			// audioFlag keeps the onStop caused by the settings screen from pausing audio.
			audioFlag = true;
			onSettingStart();
			Intent i = new Intent(Receiver.this, ConfigPreference.class);
			startActivity(i);

		} else if (item.getGroupId() == GROUP_SHOWHINTS) {
			LinearLayout gestureAlert = (LinearLayout) getLayoutInflater()
					.inflate(R.layout.gesture_hints, null);

			new AlertDialog.Builder(Receiver.this).setTitle("Gesture Hints")
			.setView(gestureAlert).show();

		} else if (item.getGroupId() == GROUP_ABOUT) {
			try {
				Log.v(Global.szLog, "Select About Menu.");
				PackageInfo pInfo = this.getPackageManager().getPackageInfo(
						this.getPackageName(), 0);
				new AlertDialog.Builder(Receiver.this).setTitle("About")
						.setMessage(
								String.format(getString(R.string.app_name)
								+ " for Android\n"
								+ "Version: %s\nCopyright (c) 2012 Example Inc.\n"
								+ "All rights reserved.", pInfo.versionName))
								.setPositiveButton(
										getString(R.string.STR_IDX_OK),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {

											}
										}).show();
			} catch (PackageManager.NameNotFoundException e) { Log.e(Global.szLog,"Select About Menu. " + e); }

		} else if (item.getGroupId() == GROUP_REGISTER) {
			// The registration screen is given one product entry with type "MR", the app name as
			// its title, and 0x2022 as the licence value.
			Log.v(Global.szLog, "Receiver Register");
			Intent it = new Intent();
			Bundle bd = new Bundle();
			bd.putInt("productamount", 1); //產品項目數量
			bd.putString("producttype1", "MR");
			bd.putString("title1", getString(R.string.app_name));
			bd.putInt("licensed", 0x2022); //預設授權
			it.putExtras(bd);
			it.setClass(this, RegisterActivity.class);
			startActivity(it);

		} else if (item.getGroupId() == GROUP_SENDLOG) {
			Log.d(Global.szLog, "Select Send Problem Log.");
			// genLog writes the filtered logcat to a file, and sendMail attaches it to an email
			// with device details in the body. Any exception is only logged.
			try {
				PackageInfo pInfo = this.getPackageManager().getPackageInfo(
						this.getPackageName(), 0);
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				int displayWidth = dm.widthPixels;
				int displayHeight = dm.heightPixels;
				Log.v(Global.szLog, "DeviceScan:: Select LogReport.");
				String reciver = "support@reports.example";
				String cc = "";
				String title = "RECEIVER Problem Report";
				String path = "/sdcard/ReceiverLog.txt";
				String content = getString(R.string.STR_IDX_PLEASEWRITEPROBLEM)
						+ "\n\n\n"
						+ "===================\n"
						+ getString(R.string.app_name) + " Version: "
						+ pInfo.versionName + "\n" + "Model: " + Build.MODEL
						+ " (" + Build.BRAND + ")\n" + "OS Version: "
						+ Build.VERSION.SDK + " (" + Build.ID + ")" + "\n"
						+ "Manufacturer: " + Build.MANUFACTURER + "\n"
						+ "CPU Arch: " + System.getProperty("os.arch") + "\n"
						+ "Resolution: " + displayWidth + "x" + displayHeight;
				genLog(Global.szLog, path);
				sendMail(reciver, cc, title, content, path);
			} catch (Exception e) {Log.e(Global.szLog, "Send Problem Log Exception:: ", e); }
		}else if (item.getGroupId() == GROUP_BENCHMARK) {
			// The benchmark runs only when no session is active. Otherwise the dialog offers to
			// stop the current playback.
			if (Global.mState != 0) {
				new AlertDialog.Builder(this)
				.setTitle(getString(R.string.STR_IDX_INFORMATION))
				.setMessage(getString(R.string.STR_IDX_ASKSTOP))
				
				.setPositiveButton(
						getString(R.string.STR_IDX_STOPLAYIAMGE),
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int whichButton) {
								Global.receiver.StopPlayImage();
							}
						}).setNegativeButton(getString(R.string.STR_IDX_CANCEL), null).show();
			}
			else {
				doBenchmark(Global.screenColorDepth);
			}
		}
		return true;
	}

	
	// 重設解析度
	// ==========================================================================================
	@Override
	public boolean resetResolution(int width, int height, int comType) {
		// Called when a stream announces its size and codec. Codecs 7, 4 and 2 are kept and
		// anything else becomes 4. When leaving 7 the hardware player is closed, and when entering
		// 7 it is initialised, for example from 4 to 7 on isHiDecoder it starts HiInitHiplayer on
		// a thread if HiisInit returns 0. All Global frame buffers are then reallocated for the
		// new size. It returns false after finishing on any OutOfMemoryError.
		Log.d(Global.szLog, String.format(
				"Receiver::resetResolution() width:%d, height:%d codec = %d ",
				width, height, comType));

		// Projection size is cleared here and not set again in this method.
		Global.ProjectionHeight = 0;
		Global.ProjectionWidth = 0;

		if (Global.compType == 7 && comType != 7) {
			if(Global.isKonkaTVReceiver)
				MstarJNIWrapper.closeTVSurface();
			else if(Global.isHiDecoder)
				Hi264JniWrapper.HiDestoryHiplayer();
		}

		if (Global.compType != 7 && comType == 7) {
			if(Global.isKonkaTVReceiver)
				MstarJNIWrapper.init(konkaSurface.getHolder().getSurface(),Global.isKonkaVideoView);
			else if (Global.isHiDecoder) {
				if (Hi264JniWrapper.HiisInit() == 0) {
					new Thread() {
						public void run() {
							Hi264JniWrapper.HiInitHiplayer("MirrorOp-");
						}
					}.start();
				}
			} 
		} 
		
		if (comType == 7 || comType == 4 || comType == 2)
			Global.compType = comType;
		else
			Global.compType = 4;
		
		// The frame-rate cap follows the codec: FPS_264 for 7, FPS_JPG for 4. For JPEG the decoder
		// is re-initialised so that it starts from the new size.
		if (Global.compType == 7) {
			if (Global.isMstar6a801Decoder && Global.MstarContext == null && Global.MstarMOPCallback == null) {
				Intent BenchMarkIntent = new Intent();
				BenchMarkIntent.setClass(this, MstarActivity.class);
				startActivity(BenchMarkIntent);
			}
			Global.receiver.SetMaxFPS(FPS_264);
		} else if (Global.compType == 4) {
			Global.receiver.SetMaxFPS(FPS_JPG);
			
			if(Global.curJPGDecodeMethod.toLowerCase().contains("turbojpg")) {
				TurboJpegDecodeJNIWrapper.TurboJpegUnInit();
				TurboJpegDecodeJNIWrapper.TurboJpegInit(CheckNeonJniWrapper.IsNeonSupport());
			}
			
		}

		// Maps announced pixels to display pixels, for example 1366x768 on 1280x720 gives about
		// 0.937 by 0.9375.
		this.canvasMatrix.setScale((float) Global.displayWidth / width,
				(float) Global.displayHeight / height);
		Global.announceWidth = width;
		Global.announceHeight = height;

		// Old buffers are dropped before the new ones are allocated, so the old and new arrays do
		// not both have to fit in the heap at once.
		if (Global.jpgTemp != null) {
			Global.jpgTemp = null;
			System.gc();
		}

		if (Global.bufferAndroidAPI != null) {
			Global.bufferAndroidAPI = null;
			System.gc();
		}

		try {
			if (Global.isASUSReceiver == false) {
				// Sized from the display, not the stream: for 1280x720, jpgTemp is 1280*720*4/3 =
				// 1,228,800 bytes, and bufferAndroidAPI holds 921,600 ints. Both stay null in
				// isASUSReceiver mode.
				Global.jpgTemp = new byte[Global.displayWidth
						* Global.displayHeight * 4 / 3];
				Global.bufferAndroidAPI = IntBuffer
						.allocate(Global.displayWidth * Global.displayHeight);
			}
		} catch (OutOfMemoryError e) {
			Log.e(Global.szLog, "resetResolution::Create jpgTemp and buffer OutOfMemoryError " + e);
			if (Global._thread != null)
				Global._thread.setRunning(false);
			onBeforeDestroy(MES_EXIT_ERROR_OUTOFMEMORY);
			finish();
			return false;
		}

		// The bitmap is recycled before being replaced. A new one is made only when both announced
		// dimensions are non-zero, using ARGB_8888 for 32-bit depth and RGB_565 otherwise, and
		// Global.canvas draws into it.
		if (Global.canvasBitmap != null) {
			Global.canvasBitmap.recycle();
			Global.canvasBitmap = null;
			Global.canvasBitmap = null;
			System.gc();
		}

        if(Global.announceWidth != 0 && 
           Global.announceHeight != 0) {
		  Global.canvasBitmap = Bitmap.createBitmap(Global.announceWidth,
				Global.announceHeight,
				Global.screenColorDepth == 32 ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565);

          Global.canvas = new Canvas(Global.canvasBitmap);
        }

        if (Global.jpgBuffer != null) {
			Global.jpgBuffer = null;
			System.gc();
		}

	    try {
			// A direct buffer shared with native code, sized from the announced stream. For
			// 1366x768, 1366*768*4 = 4,196,352 divided by 3 gives 1,398,784 bytes. The
			// multiplication happens before the integer division.
			Global.jpgBuffer = ByteBuffer
					.allocateDirect(Global.announceWidth
							* Global.announceHeight * 4 / 3);
		} catch (OutOfMemoryError e) {
			Log.e(Global.szLog, "resetResolution::Create jpgBuffer OutOfMemory Error "+ e);
			if (Global._thread != null)
				Global._thread.setRunning(false);
			onBeforeDestroy(MES_EXIT_ERROR_OUTOFMEMORY);
			finish();
			return false;

		}

		if (Global.colors != null) {
			Global.colors = null;
			System.gc();
		}

		try {
			// Two bytes per pixel for 16-bit depth and four for 32-bit. Any other depth leaves
			// colors null.
			if (Global.screenColorDepth == 16)
				Global.colors = new byte[Global.announceWidth
						* Global.announceHeight * 2];
			else if (Global.screenColorDepth == 32)
				Global.colors = new byte[Global.announceWidth
						* Global.announceHeight * 4];
		} catch (OutOfMemoryError e) {
			Log.e(Global.szLog, "resetResolution::Create colors OutOfMemory Error "+ e);
			if (Global._thread != null)
				Global._thread.setRunning(false);
			onBeforeDestroy(MES_EXIT_ERROR_OUTOFMEMORY);
			finish();
			return false;

		}

		// Each native consumer keeps a reference to jpgBuffer, so the newly allocated buffer has
		// to be registered again with each of them here.
		if (Global.receiver != null)
			Global.receiver.InitJpgDirectBuffer(Global.jpgBuffer);

		if (Global.isKonkaTVReceiver)
			MstarJNIWrapper.InitJpgDirectBuffer(Global.jpgBuffer);

		if (Global.curJPGDecodeMethod.toLowerCase().contains("hisi"))
			HiJpgJniWrapper.InitDirectBuffer(Global.jpgBuffer);
		if(Global.isHiDecoder)
			Hi264JniWrapper.HiInitDirectBuffer(Global.jpgBuffer);
		
		this.zoomMatrix.setTranslate(0.0f, 0.0f);

		return true;
	}

	
	// 回傳jpg thread物件
	// ==========================================================================================
	public static Thread getPanelThread() {
		// Exposes the same Global._thread that safeFreeReceiver stops and joins.
		return Global._thread;
	}

	
	// ==========================================================================================
	@Override
	protected void onDestroy() {
		// Teardown releases shared state first, then stops the idle countdown and any hardware
		// decoder. Under the service, the callback and context are handed back to the service's
		// own objects so native events keep a live target.
		Log.d(Global.szLog, "Receiver::onDestroy");
		safeFreeReceiver();
		
		if(countDown != null)
			countDown.stopToCount();
			
		if (Global.isKonkaTVReceiver) {
			if(MstarJNIWrapper.IsTVPlyaerReady() == 1)
			   MstarJNIWrapper.closeTVSurface();
		} else if (Global.curJPGDecodeMethod.toLowerCase().contains("qvod") || Global.curJPGDecodeMethod.toLowerCase().contains("amlogic"))
			M3JNIWrapper.M3unInit();
		Intent konkaIntent = new Intent()
				.setAction("com.telverel.action.RESTORE_TV_SOURCE");
		sendBroadcast(konkaIntent);
		
		if (Global.isReceiverService) {
			Global.receiver.setMirrorOpCallback(Global.MOPServiceMOPCallback);
			Global.receiver.setMirrorOpContext(Global.MOPServiceContext);
		}
		
		super.onDestroy();
	}

	
	// 偵測虛擬按鍵是否按下
	// key codes are the receiver protocol's values, not Android KeyEvent codes
	// ==========================================================================================
	@Override
	public void onClick(View v) {
		// Single keys send KeyboardDown and KeyboardUp at once. Enter looks its code up in
		// Global.VirtualKeyMap at index KeyEvent.KEYCODE_ENTER (66), so that array must have at
		// least 67 entries.
		if (v.equals(this.ibUp)) {
			Global.receiver.KeyboardDown((short) 103);
			Global.receiver.KeyboardUp((short) 103);
		} else if (v.equals(this.ibDown)) {
			Global.receiver.KeyboardDown((short) 108);
			Global.receiver.KeyboardUp((short) 108);
		} else if (v.equals(this.ibLeft)) {
			Global.receiver.KeyboardDown((short) 105);
			Global.receiver.KeyboardUp((short) 105);
		} else if (v.equals(this.ibRight)) {
			Global.receiver.KeyboardDown((short) 106);
			Global.receiver.KeyboardUp((short) 106);
		} else if (v.equals(this.ibDel)) {
			Global.receiver.KeyboardDown((short) 111);
			Global.receiver.KeyboardUp((short) 111);
		} else if (v.equals(this.ibTab)) {
			Global.receiver.KeyboardDown((short) 15);
			Global.receiver.KeyboardUp((short) 15);
		} else if (v.equals(this.ibEnter)) {
			Global.receiver.KeyboardDown(Global.VirtualKeyMap[KeyEvent.KEYCODE_ENTER]);
			Global.receiver.KeyboardUp(Global.VirtualKeyMap[KeyEvent.KEYCODE_ENTER]);
		} else if (v.equals(this.ibAlt)) {
			// Modifier buttons latch: the first press sends only KeyboardDown, the second only
			// KeyboardUp. Other keys sent in between arrive with the modifier held, for example
			// Ctrl then F4.
			if (altHoverFlag)
				Global.receiver.KeyboardUp((short) 100);
			else
				Global.receiver.KeyboardDown((short) 100);
			altHoverFlag = !altHoverFlag;

			drawKeyboardButton();
		} else if (v.equals(this.ibCtrl)) {
			if (ctrlHoverFlag)
				Global.receiver.KeyboardUp((short) 29);
			else
				Global.receiver.KeyboardDown((short) 29);
			ctrlHoverFlag = !ctrlHoverFlag;
			drawKeyboardButton();
		} else if (v.equals(this.ibShift)) {
			if (shiftHoverFlag)
				Global.receiver.KeyboardUp((short) 54);
			else
				Global.receiver
						.KeyboardDown((short) 54);
			shiftHoverFlag = !shiftHoverFlag;
			drawKeyboardButton();
		} else if (v.equals(this.ibWin)) {
			if (winHoverFlag)
				Global.receiver.KeyboardUp((short) 126);
			else
				Global.receiver.KeyboardDown((short) 126);
			winHoverFlag = !winHoverFlag;
			drawKeyboardButton();
		} else if (v.equals(this.ibEsc)) {
			Global.receiver.KeyboardDown((short) 1);
			Global.receiver.KeyboardUp((short) 1);
		} else if (v.equals(this.ibF112)) {
			// These buttons only switch between the keyboard, F1-F12 and arrow layouts through the
			// two flags; nothing is sent to the receiver.
			showF112Flag = true;
			showArrowFlag = false;
			drawKeyLayout();
		} else if (v.equals(this.ibArrowBack)) {
			showF112Flag = false;
			showArrowFlag = false;
			drawKeyLayout();
		} else if (v.equals(this.ibF112Back)) {
			showF112Flag = false;
			showArrowFlag = false;
			drawKeyLayout();
		} else if (v.equals(this.ibArrow)) {
			showArrowFlag = true;
			showF112Flag = false;
			drawKeyLayout();
		} else if (v.equals(this.ibHide)) {
			
			// Hiding the keys also releases any latched modifier, so no key stays held on the
			// remote side after the keyboard closes.
			keyLayout.setVisibility(View.GONE);
			arrowKeyLayout.setVisibility(View.GONE);
			f112Layout.setVisibility(View.GONE);
			releaseAllKey();
				hideKeyboard();
		} else if (v.equals(this.ibF1)) {
			Global.receiver.KeyboardDown((short) 59);
			Global.receiver.KeyboardUp((short) 59);
		} else if (v.equals(this.ibF2)) {
			Global.receiver.KeyboardDown((short) 60);
			Global.receiver.KeyboardUp((short) 60);
		} else if (v.equals(this.ibF3)) {
			Global.receiver.KeyboardDown((short) 61);
			Global.receiver.KeyboardUp((short) 61);
		} else if (v.equals(this.ibF4)) {
			Global.receiver.KeyboardDown((short) 62);
			Global.receiver.KeyboardUp((short) 62);
		} else if (v.equals(this.ibF5)) {
			Global.receiver.KeyboardDown((short) 63);
			Global.receiver.KeyboardUp((short) 63);
		} else if (v.equals(this.ibF6)) {
			Global.receiver.KeyboardDown((short) 64);
			Global.receiver.KeyboardUp((short) 64);
		} else if (v.equals(this.ibF7)) {
			Global.receiver.KeyboardDown((short) 65);
			Global.receiver.KeyboardUp((short) 65);
		} else if (v.equals(this.ibF8)) {
			Global.receiver.KeyboardDown((short) 66);
			Global.receiver.KeyboardUp((short) 66);
		} else if (v.equals(this.ibF9)) {
			Global.receiver.KeyboardDown((short) 67);
			Global.receiver.KeyboardUp((short) 67);
		} else if (v.equals(this.ibF10)) {
			Global.receiver.KeyboardDown((short) 68);
			Global.receiver.KeyboardUp((short) 68);
		} else if (v.equals(this.ibF11)) {
			Global.receiver.KeyboardDown((short) 87);
			Global.receiver.KeyboardUp((short) 87);
		} else if (v.equals(this.ibF12)) {
			Global.receiver.KeyboardDown((short) 88);
			Global.receiver.KeyboardUp((short) 88);
		} else if (v.equals(this.ibExDesktop)) {
			switchScreen();
		} else if (v.equals(this.ibMute)) {
			// Remote-control buttons show their image in controllerFeedback for one second through
			// showToast, then send one key pair.
			showToast(R.drawable.toast_mute);
			Global.receiver.KeyboardDown((short) 10113);
			Global.receiver.KeyboardUp((short) 10113);
		} else if (v.equals(this.ib0)) {
			showToast(R.drawable.toast_0);
			Global.receiver.KeyboardDown((short) 10011);
			Global.receiver.KeyboardUp((short) 10011);
		} else if (v.equals(this.ib1)) {
			showToast(R.drawable.toast_1);
			Global.receiver.KeyboardDown((short) 10002);
			Global.receiver.KeyboardUp((short) 10002);
		} else if (v.equals(this.ib2)) {
			showToast(R.drawable.toast_2);
			Global.receiver.KeyboardDown((short) 10003);
			Global.receiver.KeyboardUp((short) 10003);
		} else if (v.equals(this.ib3)) {
			showToast(R.drawable.toast_3);
			Global.receiver.KeyboardDown((short) 10004);
			Global.receiver.KeyboardUp((short) 10004);
		} else if (v.equals(this.ib4)) {
			showToast(R.drawable.toast_4);
			Global.receiver.KeyboardDown((short) 10005);
			Global.receiver.KeyboardUp((short) 10005);
		} else if (v.equals(this.ib5)) {
			showToast(R.drawable.toast_5);
			Global.receiver.KeyboardDown((short) 10006);
			Global.receiver.KeyboardUp((short) 10006);
		} else if (v.equals(this.ib6)) {
			showToast(R.drawable.toast_6);
			Global.receiver.KeyboardDown((short) 10007);
			Global.receiver.KeyboardUp((short) 10007);
		} else if (v.equals(this.ib7)) {
			showToast(R.drawable.toast_7);
			Global.receiver.KeyboardDown((short) 10008);
			Global.receiver.KeyboardUp((short) 10008);
		} else if (v.equals(this.ib8)) {
			showToast(R.drawable.toast_8);
			Global.receiver.KeyboardDown((short) 10009);
			Global.receiver.KeyboardUp((short) 10009);
		} else if (v.equals(this.ib9)) {
			showToast(R.drawable.toast_9);
			Global.receiver.KeyboardDown((short) 10010);
			Global.receiver.KeyboardUp((short) 10010);
		} else if (v.equals(this.ibmesim)) {
			showToast(R.drawable.toast_mesim);
			Global.receiver.KeyboardDown((short) 10358);
			Global.receiver.KeyboardUp((short) 10358);
		} else if (v.equals(this.ib_Konka_Back)) {
			showToast(R.drawable.toast_back);
			// Back sends one code in mobile receiver mode and a different one in mobile dual mode.
			// In any other mode only the feedback image is shown.
			if (Global.isKonkaMobileReceiver) {
				Global.receiver.KeyboardDown((short) 10158);
				Global.receiver.KeyboardUp((short) 10158);
			} else if (Global.isMobileDualReceiver) {
				Global.receiver.KeyboardDown((short) 1);
				Global.receiver.KeyboardUp((short) 1);
			}
		} else if (v.equals(this.ibHome)) {
			// A click on Home sends a key only in mobile dual mode. In mobile receiver mode Home
			// is handled by onTouch with press-and-hold repeat.
			showToast(R.drawable.toast_home);
			if (Global.isMobileDualReceiver) {
				Global.receiver.KeyboardDown((short) 102);
				Global.receiver.KeyboardUp((short) 102);
			}
		} else if (v.equals(this.ibOK)) {
			showToast(R.drawable.toast_ok);
			Global.receiver.KeyboardDown(Global.VirtualKeyMap[KeyEvent.KEYCODE_ENTER]);
			Global.receiver.KeyboardUp(Global.VirtualKeyMap[KeyEvent.KEYCODE_ENTER]);
		} else if (v.equals(this.ibMenu)) {
			
			Log.i("slide", "ibMenu");
			showToast(R.drawable.toast_menu);
			if (Global.isKonkaMobileReceiver) {
				Global.receiver.KeyboardDown((short) 10139);
				Global.receiver.KeyboardUp((short) 10139);
			} else if (Global.isMobileDualReceiver) {
				Global.receiver.KeyboardDown((short) 59);
				Global.receiver.KeyboardUp((short) 59);
			}
		} else if (v.equals(this.ibRed)) {
			showToast(R.drawable.toast_red);
			Global.receiver.KeyboardDown((short) 10398);
			Global.receiver.KeyboardUp((short) 10398);
		} else if (v.equals(this.ibBlue)) {
			showToast(R.drawable.toast_blue);
			Global.receiver.KeyboardDown((short) 10401);
			Global.receiver.KeyboardUp((short) 10401);
		} else if (v.equals(this.ibYellow)) {
			showToast(R.drawable.toast_yellow);
			Global.receiver
					.KeyboardDown((short) 10400);
			Global.receiver.KeyboardUp((short) 10400);
		} else if (v.equals(this.ibGreen)) {
			showToast(R.drawable.toast_green);
			Global.receiver
					.KeyboardDown((short) 10399);
			Global.receiver.KeyboardUp((short) 10399);
		} else if (v.equals(this.ib3d)) {
			showToast(R.drawable.toast_3d);
			Global.receiver.KeyboardDown((short) 10472);
			Global.receiver.KeyboardUp((short) 10472);
		} else if (v.equals(this.ibChDown)) {
			Global.receiver.KeyboardDown((short) 10403);
			Global.receiver.KeyboardUp((short) 10403);
		} else if (v.equals(this.ibChUp)) {
			Global.receiver.KeyboardDown((short) 10402);
			Global.receiver.KeyboardUp((short) 10402);
		} else if (v.equals(this.ibVolDown)) {
			Global.receiver.KeyboardDown((short) 10114);
			Global.receiver.KeyboardUp((short) 10114);
		} else if (v.equals(this.ibVolUp)) {
			Global.receiver.KeyboardDown((short) 10115);
			Global.receiver.KeyboardUp((short) 10115);
		} else if (v.equals(this.ibExit)) {
			this.finish();
		} else if (v.equals(this.ib_Konka_Del)) {
			Global.receiver.KeyboardDown((short) 10111);
			Global.receiver.KeyboardUp((short) 10111);
		} else if (v.equals(this.konka_Controller_open)) {
			// Opening shows the controller panel of the current mode, and closing hides it. In
			// other modes nothing changes.
			if (Global.isKonkaMobileReceiver)
				layout_controller_container.setVisibility(View.VISIBLE);
			else if (Global.isMobileDualReceiver)
				layout_mobiledual_controller.setVisibility(View.VISIBLE);
		} else if (v.equals(this.konka_Controller_close)) {
			if (Global.isKonkaMobileReceiver)
				layout_controller_container.setVisibility(View.GONE);
			else if (Global.isMobileDualReceiver)
				layout_mobiledual_controller.setVisibility(View.GONE);
		} else if (v.equals(this.ib_konka_up)) {
			Global.receiver.KeyboardDown((short) 103);
			Global.receiver.KeyboardUp((short) 103);
		} else if (v.equals(this.ib_konka_down)) {
			Global.receiver.KeyboardDown((short) 108);
			Global.receiver.KeyboardUp((short) 108);
		} else if (v.equals(this.ib_konka_right)) {
			Global.receiver.KeyboardDown((short) 106);
			Global.receiver.KeyboardUp((short) 106);
		} else if (v.equals(this.ib_konka_left)) {
			Global.receiver.KeyboardDown((short) 105);
			Global.receiver.KeyboardUp((short) 105);
		} else if (v.equals(this.ibKeyboard)) {
			// The keyboard preference decides where typed text goes. In KEYBOARD_DIRECT mode the
			// editor is hidden and unfocused. In KEYBOARD_TEXTVIEW mode it is shown and focused so
			// the input method types into it. drawKeyLayout runs only outside the remote-control
			// modes, and because showArrowFlag is not cleared, the arrow layout reappears if it
			// was the last one shown.
			if (dontShowKeyboard) {
				dontShowKeyboard = false;
			} else {
				showF112Flag = false;
				if (!Global.isKonkaMobileReceiver && !Global.isKonkaTVReceiver && 
					!Global.isMobileDualReceiver)
				     drawKeyLayout();
				
				if( Global.mySharePreference.getInt(getString(R.string.PREF_KEYBOARD), Global.KEYBOARD_DIRECT) == Global.KEYBOARD_DIRECT){
					
					dummyEditor.setVisibility(View.GONE);
					dummyEditor.clearFocus();
					
				}
				else if(Global.mySharePreference.getInt(getString(R.string.PREF_KEYBOARD), Global.KEYBOARD_DIRECT) == Global.KEYBOARD_TEXTVIEW){
					
					dummyEditor.setVisibility(View.VISIBLE);
					dummyEditor.requestFocus();
					
				}
				
				showKeyboard();
			}
		} else if (v.equals(this.LeftSidebar)) {
			// Left and right sidebars send 1 and 2 to BringSidebar; nothing is sent while no
			// receiver exists.
			if (Global.receiver != null) {
				Global.receiver
						.BringSidebar(1);

			}
		} else if (v.equals(this.RightSidebar)) {
			if (Global.receiver != null) {
				Global.receiver
						.BringSidebar(2);
			}
		}

	}

	/**
	 * Set by onStartPlayImage when the session's inputType is 30 and cleared by safeFreeReceiver.
	 * It gates the long-press switch between touch and mouse input.
	 */
	boolean isWin8OS = false;

	// ==========================================================================================
	// MOPCallback
	// ==========================================================================================
	public void onStartPlayImage(int _inputType, int nPrimaryKey)
	{
		// Called by the native side. View changes are posted with runOnUiThread, while the decoder
		// decisions run on the calling thread.
		Log.i(Global.szLog, "Receiver::onStartPlayImage() inputType = "
				+ _inputType);
		inputType = _inputType;
		if(inputType == 30)
			isWin8OS = true;
		else
			isWin8OS = false;
			
		// Decoder detection runs again for each session unless the build is internal.
		if (!Global.isInternalReceiver)
			judgeDeocder();
		if (Global.curJPGDecodeMethod.toLowerCase().contains("amlogic"))
			AmlogicOSDUtil.removeOSD(2);
		
		if (Global.compType == 7) {

			if (Global.isMstar6a801Decoder && Global.MstarContext == null && Global.MstarMOPCallback == null) {
				Intent BenchMarkIntent = new Intent();
				BenchMarkIntent.setClass(this, MstarActivity.class);
				startActivity(BenchMarkIntent);
			}
		}

		// When a session starts, the keyboard button and, in mobile modes, the controller-open
		// button are shown. For the "qvod" decoder the panel is swapped for videoView. inputType
		// 30 turns on multi-touch and the sidebars, and any other value turns them off.
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ibKeyboard.setVisibility(View.VISIBLE);
				if(Global.isKonkaMobileReceiver || Global.isMobileDualReceiver)
					konka_Controller_open.setVisibility(View.VISIBLE);
				if (Global.curJPGDecodeMethod.toLowerCase().contains("qvod")) {
					Global.QVODSkip = true;
					panel.setVisibility(View.INVISIBLE);
					videoView.setVisibility(View.VISIBLE);
				}
				
				if(inputType == 30) {
					Global.multiTouch = true;
					LeftSidebar.setVisibility(View.VISIBLE);
					RightSidebar.setVisibility(View.VISIBLE);
				} else {
					Global.multiTouch = false;
					LeftSidebar.setVisibility(View.GONE);
					RightSidebar.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Releases the decoder that matches the current method. Setting Global.compType to 0 means the
	 * next resetResolution with codec 7 counts as entering 7 and initialises the hardware player
	 * again.
	 */
	public void onStopPlayImage(int nPrimaryKey) {
		Log.i(Global.szLog, "Receiver::onStopPlayImage()");

		if (Global.curJPGDecodeMethod.toLowerCase().contains("amlogic"))
			AmlogicOSDUtil.showOSD(2);
		else if (Global.curJPGDecodeMethod.toLowerCase().contains("turbojpg"))
			TurboJpegDecodeJNIWrapper.TurboJpegUnInit();
		else if (Global.curJPGDecodeMethod.toLowerCase().contains("qvod")) {
			M3JNIWrapper.M3unInit();
		}
			
		if (Global.isKonkaTVReceiver)
			MstarJNIWrapper.closeTVSurface();
		if(Global.isHiDecoder)
			Hi264JniWrapper.HiDestoryHiplayer();
		
		Global.compType = 0;
		releaseAllKey();
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ibKeyboard.setVisibility(View.GONE);
				if (Global.curJPGDecodeMethod.toLowerCase().contains("qvod")) {
					panel.setVisibility(View.VISIBLE);
					videoView.setVisibility(View.GONE);
				}
				if(LeftSidebar != null)
					LeftSidebar.setVisibility(View.GONE);
				if (RightSidebar != null)
					RightSidebar.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * Broadcasts readiness. The automatic benchmark runs only for the standard phone receiver
	 * using a software decoder, and only while both frame caps are still at least 50. Once a
	 * benchmark lowers them, it does not run again.
	 */
	public void onReceiverReady() {
		Log.i(Global.szLog, "Receiver::onReceiverReady()");

		Global.isReceiverReady = true;
		
		Intent konkaIntent = new Intent()
				.setAction("com.telverel.action.RECEIVER_READY");
		sendBroadcast(konkaIntent);

		if (!Global.curJPGDecodeMethod.toLowerCase().contains("amlogic")
				&& !Global.curJPGDecodeMethod.toLowerCase().contains("qvod")
				&& !Global.isASUSReceiver
				&& !Global.isKonkaTVReceiver
				&& !Global.isTVDualReceiver
				&& !Global.isMobileDualReceiver
				&& FPS_264 >= 50
				&& FPS_JPG >= 50) {
			doBenchmark(Global.screenColorDepth);
		}
	}

	public void onReceiverInitFail() {
		Log.i(Global.szLog, "Receiver::onReceiverInitFail()");
	}

	/**
	 * Stores the sender's input, OS and app types and stops any idle countdown. In isASUSReceiver
	 * mode it then blocks the calling thread for 2 seconds.
	 */
	public void onLogin(int _inputType, int osType, int appType) {
		Log.i(Global.szLog, "Receiver::onLogin() inputType = " + _inputType
				+ " osType = " + osType + " appType = " + appType);
		inputType = _inputType;
		this.osType = osType;
		this.appType = appType;
		
		if (countDown != null) {
			countDown.stopToCount();
		}
		
		if(Global.isASUSReceiver){			
			try {
				TimeUnit.MILLISECONDS.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}		
		}
		
	}

	/**
	 * In isASUSReceiver mode the 20-second idle countdown restarts. TV, mobile and TV dual modes
	 * show a toast and finish. Under the service the callback goes back to the service with a null
	 * context before finishing.
	 */
	public void onLogout ()
	{
		Log.i(Global.szLog, "Receiver::onLogout()");
		
		if (Global.isASUSReceiver) {
			countDown = null;
			countDown = new CountDownThread(this);
			countDown.start();
		}

		if (Global.isKonkaTVReceiver || Global.isKonkaMobileReceiver
				|| Global.isTVDualReceiver) {
			this.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(Receiver.this,
							Receiver.this.getString(R.string.STR_IDX_MOPSTOP), Toast.LENGTH_LONG)
							.show();
				}
			});
			finish();
		}
		
		if(Global.isReceiverService) {
			Global.receiver.setMirrorOpCallback(Global.MOPServiceMOPCallback);
			Global.receiver.setMirrorOpContext(null);
			finish();
		}
		
	}

	/**
	 * Only logs the message code.
	 */
	public void onBeforeDestroy(int mes) {
		Log.i(Global.szLog, "Receiver::onBeforeDestroy mes = " + mes);
	}

	public void onSettingStart() {
		Log.i(Global.szLog, "Receiver::onSettingStart");
	}

	/**
	 * toggleSoftInput flag 2 is InputMethodManager.SHOW_FORCED. Because it toggles, pressing the
	 * button while the keyboard is open closes it.
	 */
	public void showKeyboard() {
		if (panel.imm != null) {
			panel.imm.toggleSoftInput(2, 0);
		}
	}

	public void hideKeyboard() {
		if (panel.imm != null) {
			// Uses the editor's window token, which belongs to the activity window, so it works
			// even while the editor is hidden.
			panel.imm.hideSoftInputFromWindow(dummyEditor.getWindowToken(), 0);
		}
	}

	public int getInputType() {
		return inputType;
	}

	/**
	 * Checks the build hardware string: an "amlogic" device has its decoder forced by model, and
	 * "amber3" marks isMstar6a801Decoder. determinCodec then always reconfigures the receiver for
	 * the resulting method.
	 */
	public void judgeDeocder() {
		if (BuildHardWare.toLowerCase().contains("amlogic")) {
			changeM3Decoder();
		}			
		else if(BuildHardWare.toLowerCase().contains("amber3")){
			Global.isMstar6a801Decoder = true;
		}
		determinCodec();
	}

	/**
	 * Overrides the saved decoder preference on matching hardware. Models containing "qnscreen" or
	 * "a-310" get entry 3, and all others get entry 2. The choice is committed and announced in a
	 * toast on the UI thread.
	 */
	private void changeM3Decoder() {
		if (ModelName.toLowerCase().contains("qnscreen")
				|| ModelName.toLowerCase().contains("a-310")) {
			Global.curJPGDecodeMethod = Global.decodeJPGItem[3];
			Global.editor.putString(
					getString(R.string.PREF_DECODERAPI),
					Global.curJPGDecodeMethod);
			Global.editor.commit();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(
							getApplicationContext(),
							"This Android Device is QVOD, set jpg decode method to QVOD",
							Toast.LENGTH_LONG).show();
				}
			});
			Log.d(Global.szLog,
					"This Android Device is QVOD, set jpg decode method to QVOD");

		} else {

			Global.curJPGDecodeMethod = Global.decodeJPGItem[2];
			Global.editor.putString(
					getString(R.string.PREF_DECODERAPI),
					Global.curJPGDecodeMethod);
			Global.editor.commit();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(
							getApplicationContext(),
							"This Android Device is Amlogic, set jpg decode method to Amlogic",
							Toast.LENGTH_LONG).show();
				}
			});
			Log.d(Global.szLog,
					"This Android Device is Amlogic, set jpg decode method to Amlogic");
		}
	}

	/**
	 * The "amlogic" and "qvod" methods get full-screen JPEG and no H.264 preference. Other methods
	 * prefer H.264 only when IsNeonSupport returns 1.
	 */
	private void determinCodec() {
		if (Global.curJPGDecodeMethod.toLowerCase().contains("amlogic")
				|| Global.curJPGDecodeMethod.toLowerCase().contains("qvod")) {
			Global.receiver.SetJPGFullScreen(true);
			Global.receiver.SetPrefer264(false);
		} else {
			Global.receiver.SetJPGFullScreen(false);
			if (CheckNeonJniWrapper.IsNeonSupport() == 1)
				Global.receiver.SetPrefer264(true);
			else
				Global.receiver.SetPrefer264(false);
		}
	}

	/**
	 * Pipes a chown and chmod command into a shell's stdin. The su attempt runs only when starting
	 * sh or writing to it throws IOException; a command that fails inside the shell raises nothing
	 * here.
	 */
	public void tryToEnableMouseFile() {
		try {
			Runtime runtime = Runtime.getRuntime();
			Process process = runtime.exec("sh");
			DataOutputStream os = new DataOutputStream(process
					.getOutputStream());
			byte[] targetChar = ("chown " + android.os.Process.myUid() + " /dev/input/mice; chmod 660 /dev/input/mice \n").getBytes("ASCII");
			os.write(targetChar);
			os.flush();
			os.close();
		} catch (IOException e) {
			
			Log.e(Global.szLog,
							"tryToEnableMouseFile Error mybe doesn't have system permission try to use root permission"
									+ e);
			try {
				Runtime runtime = Runtime.getRuntime();
				Process process = runtime.exec("su");
				DataOutputStream os = new DataOutputStream(process
						.getOutputStream());
				byte[] targetChar = ("chown " + android.os.Process.myUid() + " /dev/input/mice; chmod 660 /dev/input/mice \n")
						.getBytes("ASCII");
				os.write(targetChar);
				os.flush();
				os.close();
			} catch (IOException e2) {
				
				Log.e(Global.szLog,
								"use root permission to chmod mice fail "
										+ e);
			}
		}
	}

	/**
	 * Uses the same sh-then-su pattern as tryToEnableMouseFile, writing a single line to the
	 * shell.
	 */
	public void tryToEnableKeyboardFile() {
		try {
			Runtime runtime = Runtime.getRuntime();
			Process process = runtime.exec("sh");
			DataOutputStream os = new DataOutputStream(process
					.getOutputStream());
			byte[] targetChar = "/sys/bus/serio/drivers/atkdb \n"
					.getBytes("ASCII");
			os.write(targetChar);
			os.flush();
			os.close();
		} catch (IOException e) {
			Log.e(Global.szLog,
							"tryToEnableKeyboardFile Error mybe doesn't have system permission try to use root permission"
									+ e);
			try {
				Runtime runtime = Runtime.getRuntime();
				Process process = runtime.exec("su");
				DataOutputStream os = new DataOutputStream(process
						.getOutputStream());
				byte[] targetChar = "/sys/bus/serio/drivers/atkdb \n"
						.getBytes("ASCII");
				os.write(targetChar);
				os.flush();
				os.close();
			} catch (IOException e2) {
				Log.e(Global.szLog,
								"use root permission to chmod mice fail "
										+ e);
			}
		}
	}

	/**
	 * Cancels the reminder, clears mode flags (standalone only), multi-touch and the published
	 * callbacks. In standalone mode with a live receiver it also stops multiTouchThread, releases
	 * the Wi-Fi lock, logs out all senders and releases the native receiver and buffers. The panel
	 * thread is then stopped in every mode. Each join waits at most 500 ms, and an interrupt
	 * retries the join.
	 */
	public void safeFreeReceiver() {
		
		if(m_timer != null)
			m_timer.cancel();
		isWin8OS = false;
		
		if (!Global.isReceiverService) {
			Global.isASUSReceiver = false;
			Global.isInternalReceiver = false;
			Global.isKonkaMobileReceiver = false;
			Global.isKonkaTVReceiver = false;
			Global.isTVDualReceiver = false;
			Global.isReceiverReady = false;
			Global.isKeyboardShow = false;
			Global.isHiDecoder = false;
		}
		
		Global.multiTouch = false;
		Global.ReceiverContext = null;
		Global.ReceiverMOPCallback = null;
		
		if (!Global.isReceiverService && Global.receiver != null) {
			if(multitouchT != null) {
				multitouchT.setRunning(false);
			}
			
			if(wifiLock != null) {
				wifiLock.release();
			}
			Global.mState = 0;
			Global.isReceiverReady = false;
			releaseAllKey();
			Global.receiver.ForceSenderLogoutAll();
			Global.receiver.Release();
			Global.receiver = null;
			Global.announceHeight = 0;
			Global.announceWidth = 0;
			Global.displayHeight = 0;
			Global.displayWidth = 0;
			if (Global.canvasBitmap != null)
				Global.canvasBitmap.recycle();
			Global.jpgBuffer = null;
			Global.bufferAndroidAPI = null;
			Global.jpgTemp = null;
			Global.ReceiverContext = null;
			Global.ReceiverMOPCallback = null;
		}
		
		Global.cus_FrameBufferwidth = 0;
		Global.cus_FrameBufferheight = 0;
		
		if (Global._thread != null) {
			boolean retry = true;
			Global._thread.setRunning(false);

			while (retry) {
				try {

					Global._thread.join(500);

					retry = false;

					Global._thread = null;

				} catch (InterruptedException e) {

					Log.e(Global.szLog,"safeFreeReceiver join Thread " + e);

				}
			}

		}
		System.gc();
	}

	/**
	 * Sends KeyboardUp for every modifier code whether or not it was latched, plus TouchEnd, so
	 * the remote side is left with no held key or touch. The flags are cleared first so the redraw
	 * shows the normal images.
	 */
	private void releaseAllKey() {
		// winHoverFlag, altHoverFlag, shiftHoverFlag, ctrlHoverFlag
		winHoverFlag = false;
		ctrlHoverFlag = false;
		shiftHoverFlag = false;
		altHoverFlag = false;
		// release all pressing key
		if (Global.receiver != null) {
			Global.receiver.KeyboardUp((short) 100);
			Global.receiver.KeyboardUp((short) 126);
			Global.receiver.KeyboardUp((short) 54);
			Global.receiver.KeyboardUp((short) 29);
			Global.receiver.TouchEnd();
		}
		drawKeyboardButton();
	}

	/**
	 * At most one layout is visible, with F1-F12 taking priority over the arrow keys.
	 */
	private void drawKeyLayout() {
		if (showF112Flag) {
			keyLayout.setVisibility(View.GONE);
			arrowKeyLayout.setVisibility(View.GONE);
			f112Layout.setVisibility(View.VISIBLE);
		} else if (showArrowFlag) {
			keyLayout.setVisibility(View.GONE);
			arrowKeyLayout.setVisibility(View.VISIBLE);
			f112Layout.setVisibility(View.GONE);
		} else {
			keyLayout.setVisibility(View.VISIBLE);
			arrowKeyLayout.setVisibility(View.GONE);
			f112Layout.setVisibility(View.GONE);
		}

	}

	// include A,W,S,C
	private void drawKeyboardButton() {
		// Any exception while setting the images is logged as a warning and swallowed, so callers
		// such as releaseAllKey always complete.
		try {
			if (winHoverFlag)
				ibWin.setImageResource(R.drawable.btn_windows_hover);
			else
				ibWin.setImageResource(R.drawable.btn_windows);
			if (ctrlHoverFlag)
				ibCtrl.setImageResource(R.drawable.btn_ctrl_hover);
			else
				ibCtrl.setImageResource(R.drawable.btn_ctrl);
			if (shiftHoverFlag)
				ibShift.setImageResource(R.drawable.btn_shift_hover);
			else
				ibShift.setImageResource(R.drawable.btn_shift);
			if (altHoverFlag)
				ibAlt.setImageResource(R.drawable.btn_alt_hover);
			else
				ibAlt.setImageResource(R.drawable.btn_alt);
			if (exDsktopHoverFlag)
				ibExDesktop.setImageResource(R.drawable.btn_extended_hover);
			else
				ibExDesktop.setImageResource(R.drawable.btn_extended);
		} catch (Exception e) {Log.w(Global.szLog, "don't worry about drawKeyboardButton " + e); }
	}

	private void showToast(int resId) {

		// Cancelling the pending hide means the image stays for one second after the latest press.
		// A press at 0 ms and another at 600 ms hide it at about 1600 ms.
		handler.removeCallbacks(handlerRunable);

		if (controllerFeedback.getVisibility() == View.VISIBLE) {
			controllerFeedback.setVisibility(View.GONE);
		}
		controllerFeedback.setImageResource(resId);
		controllerFeedback.setVisibility(View.VISIBLE);
		handler.postDelayed(handlerRunable, 1000);

	}
	
	protected void setTimer(int delay, int tick) {
		Log.v(Global.szLog, "RGlobal.Global.szLoger:: setTimer()");		
		// Only builds the timer, and the caller must start it. Every dialog outcome (buy, later or
		// cancel) starts it again, so the reminder repeats every delay milliseconds while the
		// activity lives.
		m_timer = new CountDownTimer(delay, tick) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				Log.w(Global.szLog, "seconds remaining: " + millisUntilFinished / 1000);
			}
			
			@Override
			public void onFinish() {
				new AlertDialog.Builder(Receiver.this).setTitle(getString(R.string.STR_IDX_REMINDER))
		        .setMessage(getString(R.string.STR_IDX_REMINDER_MSG))
		        .setPositiveButton(getString(R.string.STR_IDX_BUY_NOW), new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {	            	
		            	Intent marketIntent = new Intent(Intent.ACTION_VIEW, 
				 				Uri.parse("http://www.vendor.example/products_support/index.html"));
		            	startActivity(marketIntent);
		            	m_timer.start();
		            }
		        })
		        .setNegativeButton(getString(R.string.STR_IDX_LATER), new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		            	Log.w(Global.szLog, "m_timer::On Later click");
                		m_timer.start();
		            }
		        })
		        .setOnCancelListener(new DialogInterface.OnCancelListener(){
		        	public void onCancel(DialogInterface dialog){
		        		Log.w(Global.szLog, "m_timer::OnCancelListener");
		        		m_timer.start();
		        	}
		        }).show();
			}
		};
	}
	
	public void closeReceiver() {
		// safeFreeReceiver may already send the modifier releases in standalone mode, and the
		// second releaseAllKey only does so if Global.receiver is still set.
		safeFreeReceiver();
		releaseAllKey();
		finish();
	}
	
	// 偵測本機IP位址
	public static String getLocalIpAddress() {
		// Returns the first non-loopback IPv4 address in interface order, skipping interfaces
		// whose name contains "rmnet". IPv6 is recognised by a ':' in the text. It returns null
		// when none is found or on any exception.
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				if( intf.getName().toLowerCase().contains("rmnet") ) continue;
				
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						String szIp = inetAddress.getHostAddress().toString();
						if (szIp.indexOf(":") == -1) {
							return szIp;
						}
					}
				}
			}
		} catch (SocketException ex) {Log.e(Global.szLog, "getLocalIpAddress " + ex);
		} catch (Exception e) {Log.e(Global.szLog, "getLocalIpAddress " + e); }

		return null;
	}

	// 產生Log file
	private void genLog(String tag, String filePath) throws IOException {

		Runtime runtime = Runtime.getRuntime();
		Process process = runtime.exec("sh");
		DataOutputStream os = new DataOutputStream(process.getOutputStream());
		os.writeBytes("logcat -d -s " + tag + ":* > " + filePath + " \n");
		os.writeBytes("exit\n");
		os.flush();
		os.close();
	}

	private String now() {
		// java.sql.Date extends java.util.Date, so SimpleDateFormat formats it like any other
		// date.
		SimpleDateFormat formate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // 获取系统日期
		Date curDate = new Date(System.currentTimeMillis()); // 获取当前时间
		return formate.format(curDate);
	}

	private void sendMail(String reciver, String cc, String title,
			String content, String filePath) {
		Intent mEmailIntent = new Intent(Intent.ACTION_SEND);
		mEmailIntent.setType("plain/text");
		String[] strEmailReciver = { reciver.toString() };
		String[] strBCC = { cc.toString() };
		mEmailIntent.putExtra(Intent.EXTRA_EMAIL, strEmailReciver);
		mEmailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
		mEmailIntent.putExtra(Intent.EXTRA_TEXT, content);
		mEmailIntent.putExtra(Intent.EXTRA_CC, strBCC);
		mEmailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"
				+ filePath));
		startActivity(Intent.createChooser(mEmailIntent, "mail"));
		Toast.makeText(getApplicationContext(), "Starting Gmail...",
				Toast.LENGTH_SHORT).show();
	}

	private int getCurrentVersionCode() {
		PackageManager packageManager = this.getPackageManager();
		String packageName = this.getPackageName();
		// Stays -1 if the package lookup fails.
		int versionCode = -1;
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(packageName,0);
			versionCode = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {}
		return versionCode;
	}

	public void setResolution(int width, int height) {
		// Stores a custom frame-buffer size in Global; safeFreeReceiver resets both values to 0.
		Global.cus_FrameBufferwidth = width;
		Global.cus_FrameBufferheight= height;
	}
	
	/**
	 * Only logs when the extended-desktop button is pressed.
	 */
	public void switchScreen() {
		Log.i(Global.szLog, "Receiver::swtichScreen ");
	}
	
	public void showExtendDeskButton() {
		ibExDesktop.setVisibility(View.VISIBLE);
	}

	public void hideExtendDeskButton() {
		ibExDesktop.setVisibility(View.GONE);
	}

	public void exDeskButtonHover() {
		// The hover flags only change the extended-desktop button image through
		// drawKeyboardButton.
		exDsktopHoverFlag = true;
		drawKeyboardButton();
	}

	public void exDeskButtonHoverCancle() {
		exDsktopHoverFlag = false;
		drawKeyboardButton();
	}
	
	public void doBenchmark(int colorDepth){
		// Runs on a worker thread behind a progress dialog, and all dialogs are shown through
		// runOnUiThread. If either stored cap is 0, an error is shown and both caps fall back to
		// 20. Otherwise the receiver gets the H.264 cap when NEON is supported or the JPEG cap
		// when not, and both caps are saved to preferences.
		final ProgressDialog benchmarkPD = ProgressDialog.show(this, "", 
                 getString(R.string.STR_IDX_PERFORMANCETESTING));
		new Thread() {
			public void run() {
			 Log.i(Global.szLog, "do Benchmark");
		  	 Log.i(Global.szLog, "264 FPS : "+FPS_264);
		  	 if(Global.curJPGDecodeMethod.toLowerCase().contains("ffmpeg")){
			  	 
		  	 }
		  	 else if(Global.curJPGDecodeMethod.toLowerCase().contains("turbojpg")){
		  		 
		  	 }
			 Log.i(Global.szLog, "JPG FPS : "+FPS_JPG);
			 if(FPS_264 == 0 || FPS_JPG == 0){
				runOnUiThread(new Runnable() {
		 			public void run() {
						benchmarkPD.dismiss();
						new AlertDialog.Builder(Receiver.this)
						.setTitle(getString(R.string.STR_IDX_BENCHMARKRESULT))
						.setMessage(getString(R.string.STR_IDX_ERROR_BENCHMARK))
						.setPositiveButton(getString(R.string.STR_IDX_OK), null).show();
		 			}
				});
				FPS_264 = 20;
				FPS_JPG = 20;
				Global.receiver.SetMaxFPS(FPS_JPG);
		  	 }
			 else{
				 if(Global.receiver != null) {
						if(CheckNeonJniWrapper.IsNeonSupport() == 1) {
							Global.receiver.SetMaxFPS(FPS_264);
							Log.i(Global.szLog, "set H264 MAX FPS " + FPS_264);
						} else {
							Global.receiver.SetMaxFPS(FPS_JPG);
							Log.i(Global.szLog, "set JPEG MAX FPS " + FPS_JPG);
						}
						
					}
					else {
						Log.e(Global.szLog, "SetFPS Fail receiver is null");
					}
				 Global.editor.putInt(getString(R.string.PREF_FPS_264), FPS_264);
				 Global.editor.putInt(getString(R.string.PREF_FPS_JPG), FPS_JPG);
				 Global.editor.commit();
				 runOnUiThread(new Runnable() {
			 			public void run() {
							benchmarkPD.dismiss();
							new AlertDialog.Builder(Receiver.this)
							.setTitle("MAX FPS")
							.setMessage("H264 FPS:" + FPS_264 + "\n JPG FPS:" + FPS_JPG)
							.setPositiveButton(getString(R.string.STR_IDX_OK), null).show();
			 			}
					});
		  	 }
			}
		}.start();
	}
	
	/**
	 * Decodes up to 30 raw resources with consecutive ids starting at resID, all at 1366x768, and
	 * stops early once TimeSec seconds have passed. JPGMethod 0 uses FFmpeg and 1 uses TurboJpeg.
	 * It returns 0 for an unsupported colour depth or on OutOfMemoryError.
	 */
	public int Benchmark(int resID, boolean isJPG,int colorDepth, int TimeSec,int JPGMethod){
		long end;
		long ToltalTime;
		long TimePerFrame;
		int FPS;
		long start = System.currentTimeMillis();
		int numFrame = 0;
		byte[] benchmarkTempColor;
		
		try {
			if(colorDepth == 16)
				benchmarkTempColor = new byte[1366*768*2];
			else if(colorDepth == 32)
				benchmarkTempColor = new byte[1366*768*4];
			else{
				Log.e(Global.szLog, "Benchmark don't support " + colorDepth +" bit color depth ");
				return 0;
			}
			if (colorDepth == 16) {
				Global.canvasBitmap = Bitmap.createBitmap(1366, 768,
						Bitmap.Config.RGB_565);
			} else if (colorDepth == 32) {
				Global.canvasBitmap = Bitmap.createBitmap(1366, 768,
						Bitmap.Config.ARGB_8888);
			}
			if(Global.curJPGDecodeMethod.toLowerCase().contains("turbojpg")){
				TurboJpegDecodeJNIWrapper.TurboJpegInit(CheckNeonJniWrapper.IsNeonSupport());
			}
			
			
			for (int i = resID; i < resID + 30; i++) {
				Log.d(Global.szLog, "Frame " + i);
				InputStream is = this.getResources()
						.openRawResource(i);
				int size = is.available();
				byte[] buffer = new byte[size];
				is.read(buffer);
				is.close();
				ByteBuffer byteBuffer = ByteBuffer.allocateDirect(size);
				byteBuffer.rewind();
				byteBuffer.put(buffer);
				if(byteBuffer.isDirect()) {
					if(isJPG){
						if (JPGMethod == 0) {

							FFMpegUtilJniWrapper.DecodeJpeg(byteBuffer, size, 1366, 768, benchmarkTempColor, colorDepth == 16? 0 : 1);
						} else if (JPGMethod == 1) {
							if (colorDepth == 16) {
								TurboJpegDecodeJNIWrapper.TurboJpegDecode(byteBuffer,size,1366, 768, benchmarkTempColor,TurboJpegDecodeJNIWrapper.JPGFMT.RGB565);
							} else {
								TurboJpegDecodeJNIWrapper.TurboJpegDecode(byteBuffer,size,1366, 768, benchmarkTempColor,TurboJpegDecodeJNIWrapper.JPGFMT.BGRA);
							}
						}
					} else {
						FFMpegUtilJniWrapper.DecodeH264(byteBuffer,size, 1366, 768, benchmarkTempColor, colorDepth == 16? 0 : 1);
					}
					CommonUtilityJniWrapper.SetPixels(Global.canvasBitmap,
							benchmarkTempColor, 0, 0, 1366, 768);
				}
				else
					Log.w(Global.szLog,"doBenchMark::bytebuffer is not direct");
				numFrame++;
				if (System.currentTimeMillis() - start >= TimeSec * 1000) {
					break;
				}
			}
			if(Global.curJPGDecodeMethod.toLowerCase().contains("turbojpg")){
				TurboJpegDecodeJNIWrapper.TurboJpegUnInit();
			}
		} catch (IOException e) {
			 e.printStackTrace();
			 Log.e(Global.szLog,"doBenchMark::" + e);
		} catch (OutOfMemoryError e) {
			 Log.e(Global.szLog,"doBenchMark::" + e);
			 return 0; 
		} finally {
			// Global.canvasBitmap is left null here until the next resetResolution creates one for
			// the stream.
			Global.canvasBitmap = null;
			benchmarkTempColor = null;
			System.gc();
		}
		end = System.currentTimeMillis();
		ToltalTime = end - start;
		Log.i(Global.szLog, "do Benchmark end Total Time = " + ToltalTime);
		// For example, 30 frames in 1500 ms gives 50 ms per frame and 20 FPS at 1366x768. For a
		// 1920x1080 stream that is scaled by 1,049,088 / 2,073,600, about 0.506, giving 10.
		TimePerFrame = ToltalTime / numFrame;
		FPS = (int) (1000 / TimePerFrame);
		Log.i(Global.szLog, "do Benchmark 1366 * 768 FPS = " + FPS);
		
		if (Global.announceWidth * Global.announceHeight > 0)
			FPS = (int) (FPS * (1366.0 * 768 / (Global.announceWidth*Global.announceHeight)));
		Log.i(Global.szLog, "do Benchmark " + Global.announceWidth+ "*" + Global.announceHeight
							  + " FPS = " + FPS);
		
		return FPS;
	
	}
	
	public void onSoftKeyboardShown(boolean isShowing) {
		Log.i(Global.szLog, "onSoftKeyboardShown isShowing = " + isShowing);
		// Stored in Global.isKeyboardShow; safeFreeReceiver clears it in standalone mode.
		Global.isKeyboardShow = isShowing;
	}
	
	/**
	 * An idle timer for isASUSReceiver mode. It counts ASUSCount down once per second while no
	 * session is active (mState 0) and not stopped. If it reaches 0 in that state, the activity
	 * finishes. A session starting ends the loop without finishing.
	 */
	class CountDownThread extends Thread{
		public static final int STATUS_COUNTING = 0;
		public static final int STATUS_STOPCOUNTING = 1;
		public boolean stop = false;
		public int STATUS = STATUS_STOPCOUNTING;
		Context context;
		
		public CountDownThread(Context c){
			stop = false;
			ASUSCount = 20;
			STATUS = STATUS_STOPCOUNTING;
			context = c;
		}
		
		public void run(){
			
			STATUS = STATUS_COUNTING;
			
			while(ASUSCount > 0 
					&& Global.mState == 0
					&& !stop){
				ASUSCount -= 1;
				
				try {
					TimeUnit.MILLISECONDS.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			STATUS = STATUS_STOPCOUNTING;
			
			if(Global.mState == 0 && !stop)
				((Receiver) context).finish();
					
		}
		
		/**
		 * Only sets the flag. The thread notices it at its next loop check, up to a second later,
		 * and then does not finish the activity.
		 */
		public void stopToCount(){
			stop = true;
		}
		
		public void someoneLogout(){
			stop = false;
			ASUSCount = 20;
		}
		
		public int getStatus(){
			return STATUS;
		}
	}
	
	/**
	 * Consumer of Global.pointQueue. It sleeps 50 ms while the queue is empty, otherwise forwards
	 * the head point to the panel with multiTouchMesID. After setRunning(false) it exits at the
	 * next loop check.
	 */
	class multiTouchThread extends Thread{
		
		PointerInfo tempPoint = null;
		boolean run = false;
		
		multiTouchThread(){
			run = false;
		}
		
		public void setRunning(boolean _run){
			run = _run;
		}
		
		public boolean getRuningStatus(){
			return run;
		}
		
		public void run(){
			
			while(run){
				
				if(Global.pointQueue.isEmpty()){
					
					try {
						TimeUnit.MILLISECONDS.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}					
				}
				else{
					tempPoint = Global.pointQueue.remove();
					panel.forwardMotionEvent(tempPoint.posX, tempPoint.posY, multiTouchMesID, tempPoint.PointerID, tempPoint.action);
					tempPoint = null;
				}
			}
		}
	}
	
	/**
	 * For volume, and for Home in mobile receiver mode, ACTION_DOWN sends one key down and starts
	 * a thread that waits 300 ms, then repeats the key down every 100 ms until ACTION_UP clears
	 * the flag and sends the key up. Holding for about 650 ms gives the first press plus repeats
	 * near 300, 400, 500 and 600 ms.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.equals(this.LeftSidebar)) {
			if (Global.receiver != null) {
					Global.receiver
					.BringSidebar(1);
			}
		} else if (v.equals(this.RightSidebar)) {
			if (Global.receiver != null) {
					Global.receiver
					.BringSidebar(2);
			}
		} else if (v.equals(this.ibVolDown)) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				Log.d(Global.szLog, "onTouchEvent ACTION_DOWN");
				konka_voldown_longpress = true;
				
				if (Global.receiver != null) {
					Global.receiver.KeyboardDown((short) 10114);
				}
				
				new Thread() {
					public void run(){
						try {
							// vol down repeat keyDown delay time
							TimeUnit.MILLISECONDS.sleep(300);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						while (konka_voldown_longpress) {
							if (Global.receiver != null) {
								Global.receiver.KeyboardDown((short) 10114);
							}
							Log.d(Global.szLog, "onTouchEvent ACTION_DOWN");

							try {
								// vol down repeat keyDown time
								// cycle(100ms)
								TimeUnit.MILLISECONDS.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}.start();

				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
				Log.e(Global.szLog, "onTouchEvent ACTION_UP");
				konka_voldown_longpress = false;
				Global.receiver.KeyboardUp((short) 10114);
				break;
			}

		} else if (v.equals(this.ibVolUp)) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				Log.d(Global.szLog, "onTouchEvent ACTION_DOWN");
				konka_volup_longpress = true;
				
				if (Global.receiver != null) {
					Global.receiver.KeyboardDown((short) 10115);
				}
				new Thread() {
					public void run() {
						try {
							// vol up keyDown repeat delay time
							TimeUnit.MILLISECONDS.sleep(300);

						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						while (konka_volup_longpress) {
							if (Global.receiver != null) {
								Global.receiver.KeyboardDown((short) 10115);
							}
							Log.d(Global.szLog, "onTouchEvent ACTION_DOWN");
							try {
								// vol up keyDown repeat time cycle(100ms)
								TimeUnit.MILLISECONDS.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}

					}

				}.start();
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
				Log.e(Global.szLog, "onTouchEvent ACTION_UP");
				konka_volup_longpress = false;
				Global.receiver.KeyboardUp((short) 10115);
				break;
			}
		} else if (v.equals(this.ibHome)) {

			if(Global.isKonkaMobileReceiver){
			
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					Log.d(Global.szLog, "onTouchEvent ACTION_DOWN");
	
					konka_home_longpress = true;
					
					if (Global.receiver != null) {
						Global.receiver.KeyboardDown((short) 10102);
					}
	
					new Thread() {
						public void run(){
							try {
								// home repeat keyDown delay time
								TimeUnit.MILLISECONDS.sleep(300);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
	
							while (konka_home_longpress) {
								if (Global.receiver != null) {
									Global.receiver.KeyboardDown((short) 10102);
								}
								Log.d(Global.szLog, "onTouchEvent ACTION_DOWN");
	
								try {
									// home repeat keyDown time
									// cycle(100ms)
									TimeUnit.MILLISECONDS.sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					}.start();
	
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_UP:
					Log.e(Global.szLog, "onTouchEvent ACTION_UP");
					konka_home_longpress = false;
					Global.receiver.KeyboardUp((short) 10102);
					break;
				}
				
			}

		}

		// Returning false lets the views go on with normal press handling, so click listeners
		// still fire after the touch.
		return false;
	}
	
}
