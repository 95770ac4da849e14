/*
 * Holds constants and mutable static state shared across the receiver: playback states, codec, OS
 * and app ids, remote and keyboard key codes with scan-code tables, hardware-matching strings, and
 * shared objects such as the native receiver wrapper, preferences, drawing buffers and the render
 * lock. No field here is volatile or synchronized, and most object fields start null, so the code
 * that assigns them must run before readers such as ConfigPreference. The render lock and its two
 * conditions sit beside boolean flags such as RenderStart and RenderDone.
 */
package com.telverel.receiver;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.telverel.util.ReceiverJniWrapper;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class Global {
	
	/**
	 * Only two states are defined; ConfigPreference treats any value other than STATE_STANDBY as
	 * playback in progress.
	 */
	public static final int STATE_STANDBY		= 0;
	public static final int STATE_RENDERING 	= 2;
	
	/**
	 * Codec ids are not contiguous, so compare against these names rather than a numeric range;
	 * compType defaults to CODEC_JPEG.
	 */
	public static final int	CODEC_NONE			= 0;
	public static final int	CODEC_LZO			= 2;
	public static final int	CODEC_JPEG			= 4;
	public static final int	CODEC_H264			= 7;
	
	public static final String AWIND_KEY_SERVER_IP = "203.0.113.10";
	public static final int AWIND_KEY_SERVER_PORT = 8000;
	/**
	 * 1000 ms × 60 × 5 gives 300000 ms, which is five minutes.
	 */
	public static final int TIME_REMINDER_IN_MS = (1000 * 60 * 5);
	public static final String KEY_CLIENT_PRODUCT_TYPE = "MR";
	public static final String KEY_CLIENT_OS_TYPE = "AD";
	public static final String KEY_CLIENT_RC4_KEY = "RC4_KEY_PLACEHOLDER";
	public static final String LICENSETYPE = "LicenseType";
	public static final String LICENSETYPE2 = "LicenseType2";
	public static final int LICENSED = 8226;
	public static final int NOT_LICENSED = 5885;
	public static int m_LicensedType = 0;

	
	public static final short KEY_APP_START  = 0x7F;
	
	/**
	 * Each code is masked with 0xffff and cast to short; every value in this group is below 32767,
	 * so it passes unchanged, e.g. 10002 & 0xffff is 10002 and stays 10002 as a short, while
	 * anything above 32767 would wrap negative.
	 */
	public static final short KEYCODE_1     	= (short)(10002 & 0xffff);
	public static final short KEYCODE_2     	= (short)(10003 & 0xffff);
	public static final short KEYCODE_3     	= (short)(10004 & 0xffff);
	public static final short KEYCODE_4		 	= (short)(10005 & 0xffff);
	public static final short KEYCODE_5			= (short)(10006 & 0xffff);
	public static final short KEYCODE_6			= (short)(10007 & 0xffff);
	public static final short KEYCODE_7			= (short)(10008 & 0xffff);
	public static final short KEYCODE_8			= (short)(10009 & 0xffff);
	public static final short KEYCODE_9			= (short)(10010 & 0xffff);
	public static final short KEYCODE_0			= (short)(10011 & 0xffff);
	public static final short KEYCODE_HOME		= (short)(10102 & 0xffff);
	public static final short KEYCODE_BACK		= (short)(10158 & 0xffff);
	public static final short KEYCODE_MESIM		= (short)(10358 & 0xffff);
	public static final short KEYCODE_DEL		= (short)(10111 & 0xffff);	
	public static final short KEYCODE_SEARCH	= (short)(10061 & 0xffff);
	
	public static final short KEYCODE_PROG_RED	 		= (short)(10398 & 0xffff);
	public static final short KEYCODE_PROG_GREEN	 	= (short)(10399 & 0xffff);
	public static final short KEYCODE_PROG_YELLOW	 	= (short)(10400 & 0xffff);
	public static final short KEYCODE_PROG_BLUE	 		= (short)(10401 & 0xffff);
	public static final short KEYCODE_CHANNEL_UP 		= (short)(10402 & 0xffff);
	public static final short KEYCODE_CHANNEL_DOWN 		= (short)(10403 & 0xffff);
	public static final short KEYCODE_3D_MODE 			= (short)(10472 & 0xffff);
	public static final short KEYCODE_VOLUME_MUTE 		= (short)(10113 & 0xffff);
	public static final short KEYCODE_VOLUME_DOWN 		= (short)(10114 & 0xffff);
	public static final short KEYCODE_VOLUME_UP 		= (short)(10115 & 0xffff);
	
	public static final short KEYCODE_KONKA_MENU 		= (short)(10139 & 0xffff); //love box app-手游专区
	public static final short KEYCODE_KONKA_VOICESWITCH = (short)(10087 & 0xffff); //love box转屏键	
	
	
	public static final short KEY_DIR_UP = 103;	//Move the cursor up one line.
	public static final short KEY_DIR_DOWN = 108;	//Move the cursor down one line.
	public static final short KEY_DIR_LEFT = 105;	//Move the cursor left one character.
	public static final short KEY_DIR_RIGHT = 106;	//Move the cursor right one character.
	public static final short KEY_PAGEUP = 104;
	public static final short KEY_PAGEDOWN = 109;
	public static final short KEY_HOME = 102;	//Move the cursor to the beginning of the line (current).
	public static final short KEY_END = 107;	//Move the cursor to the end of the line (current).
	public static final short KEY_INSERT = 110;	//Toggle data entry mode (insert/overwrite).
	public static final short KEY_DELETE = 111;	//Delete the character to the right of the cursor
	public static final short KEY_ESC = 0x01;	//Escape key for exiting applications or canceling an action. 
	public static final short KEY_F1 = 0x3B;
	public static final short KEY_F2 = 0x3C;
	public static final short KEY_F3 = 0x3D;
	public static final short KEY_F4 = 0x3E;
	public static final short KEY_F5 = 0x3F;
	public static final short KEY_F6 = 0x40;
	public static final short KEY_F7 = 0x41;
	public static final short KEY_F8 = 0x42;
	public static final short KEY_F9 = 0x43;
	public static final short KEY_F10 = 0x44;
	public static final short KEY_F11 = 0x57;
	public static final short KEY_F12 = 0x58;
	public static final short KEY_NUM_LOCK	= 69;
	public static final short KEY_PRINTSCREEN = 0x63;
	public static final short KEY_PAUSE = 0x77;
    public static final short KEY_L_SHIFT	= 0x2A;	
    public static final short KEY_R_SHIFT	= 0x36;	
    public static final short KEY_L_CTRL	= 0x1D;	
    public static final short KEY_R_ALT	= 0x64;	//Alt Gr
    public static final short KEY_L_WIN		= 0x7D;
    public static final short KEY_R_WIN		= 0x7E;
    public static final short KEY_CAP_LOCK		= 0x3A;
    public static final short KEY_TAB			= 0x0F;
    public static final short KEY_SPACE			= 0x39; //Space bar   
    public static final short KEY_KEYPAD_ENTER 	= 0x60;
    public static final short KEY_KEYPAD_DIVIDE = 0x62;
	
	// indexed by Android key code, value is the PC scan code
	public final static byte[] VirtualKeyMap = new byte[] {
    	/*0x00*/	0, 75, 77, 71, 0, 0, 0, 11,
        /*0x08*/	2, 3, 4, 5, 6, 7, 8, 9,
        /*0x10*/	10, 0, 0, 103, 108, 105, 106, 0,
        /*0x18*/	0, 0, 0, 0, 0, 30, 48, 46,
        /*0x20*/	32, 18, 33, 34, 35, 23, 36, 37,
        /*0x28*/	38, 50, 49, 24, 25, 16, 19, 31,
        /*0x30*/	20, 22, 47, 17, 45, 21, 44, 51,
		/*0x38*/    52, 56, 100, 42, 54, 15, 57, 0,
        /*0x40*/	0, 0, 28, 14, 41, 12, 13, 26,
        /*0x48*/	27, 43, 39, 40, 53, 0, 0, 0,
		/*0x50*/	0, 0, 0, 0, 0, 0, 0, 0,
		/*0x58*/    0, 0, 0, 0, 104, 109, 0, 0,
        /*0x60*/	0, 0, 0, 0, 0, 0, 0, 0,
		/*0x68*/    0, 0, 0, 0, 0, 0, 0, 0,
		/*0x70*/    0, 29, 29, 58, 0, 0, 0, 0,
		/*0x78*/    0, 0, 102, 107, 0, 0, 0, 0,
		/*0x80*/    0, 0
     };
	
	/**
	 * Holds 26 entries in the order of the letter labels beside them, with none for capitals or
	 * digits; any index outside 0 to 25 throws ArrayIndexOutOfBoundsException.
	 */
	public final static byte[] ascii2scancode = new byte[] {
		/*'a'*/ 0x1E, /*'b'*/ 0x30, /*'c'*/ 0x2E, /*'d'*/ 0x20, /*'e'*/ 0x12, /*'f'*/ 0x21, /*'g'*/ 0x22, /*'h'*/ 0x23, /*'i'*/ 0x17, /*'j'*/ 0x24, /*'k'*/ 0x25,
		/*'l'*/ 0x26, /*'m'*/ 0x32, /*'n'*/ 0x31, /*'o'*/ 0x18, /*'p'*/ 0x19, /*'q'*/ 0x10, /*'r'*/ 0x13, /*'s'*/ 0x1F, /*'t'*/ 0x14, /*'u'*/ 0x16, /*'v'*/ 0x2F,
		/*'w'*/ 0x11, /*'x'*/ 0x2D, /*'y'*/ 0x15, /*'z'*/ 0x2C
	};
	
	public static int nMessageBoxRet = 0;
	public static int ProjectionWidth = 0;
	public static int ProjectionHeight = 0;
	
	public static int compType = CODEC_JPEG;
	
	public static final int POIN_UNKNOWN = 0;
	public static final int POIN_TOUCH = 10;
	public static final int POIN_MOUSE = 20;
	public static final int POIN_TOUCH_INJECTION = 30;
	
	/**
	 * ConfigPreference calls this wrapper for audio pause and resume, stopping images and decoder
	 * options, so it must be assigned before that screen opens.
	 */
	public static ReceiverJniWrapper receiver = null;
	
	public static final int OS_UNKNOWN			= 0;
	public static final int OS_Windows			= 10;
	public static final int OS_Android			= 20;
	public static final int OS_iOS				= 30;
	public static final int OS_BlackBerry		= 40;
	public static final int OS_WindowsPhone		= 50;
    public static final int OS_Mac             = 60;

	public static final int APP_UNKNOWN		= 0;
	public static final int APP_MIRROROP	= 10;
	public static final int APP_MOBISHOW	= 20;
	public static final int APP_WIFIDOC		= 30;
	public static final int APP_PHOTO		= 40;
	
	/**
	 * These inner classes are non-static, but their fields are compile-time String constants, so
	 * they are read as Global.BuildHardWares.AMLOGIC without any instance.
	 */
	public class BuildHardWares {
		public static final String AMLOGIC = "amlogic";
		public static final String HISI3716 = "";
		public static final String MSTAR6A801 = "amber3";
		public static final String QVOD="qvod";

	}
	
	/**
	 * Two constants in this class hold the same text, so a string matching one also matches the
	 * other.
	 */
	public class CPUHardWares { 
		public static final String AMLOGIC = "amlogic meson3";
		public static final String HISI3716 = "XXX";
		public static final String MSTAR6A801 = "amber3";
		public static final String QVOD1 = "amlogic meson1";
		public static final String QVOD2 = "amlogic meson3";
	}
	
	public class ModelNames { 
		public static final String AMLOGIC = "mbx reference board";
		public static final String HISI3716 = "";
		public static final String HUAWEIK3 = "";
		public static final String MSTAR6A801 = "XXX";
		public static final String QVOD = "qnscreen";
		public static final String QVOD2 = "a-310";
	}
	
	public static Context MOPServiceContext = null;
	public static Context ReceiverContext = null;
	public static Context MstarContext = null;
	
	public static MOPCallback MOPServiceMOPCallback = null;
	public static MOPCallback ReceiverMOPCallback = null;
	public static MOPCallback MstarMOPCallback = null;

	public static RenderThread rendThread = null;
	/**
	 * Both conditions below come from this one lock, so any await or signal on either must hold
	 * mRenderLock, or Condition throws IllegalMonitorStateException.
	 */
	public static Lock mRenderLock = new ReentrantLock();
	public static Condition mRenderCond = mRenderLock.newCondition();
	public static Condition mDecodeYUVToRGBCond = mRenderLock.newCondition();
	
	/**
	 * Plain booleans, not volatile; threads see each other's updates reliably when both read and
	 * write them while holding mRenderLock.
	 */
	public static boolean RenderStart = false;
	public static boolean RenderDone = false;
	public static boolean DrawBitmapFirstTime = true; 
	public static boolean YUVToRGBDone = false;
	public static boolean TheFirstIB = true;
	
	/**
	 * Both start null; ConfigPreference reads mySharePreference in onCreate and commits through
	 * editor, so both must be set before that screen opens.
	 */
	public static SharedPreferences mySharePreference = null;
	public static SharedPreferences.Editor editor = null;
	
	/**
	 * Decoder names offered in the settings chooser; the index picked there selects the entry
	 * copied into curJPGDecodeMethod and stored under the decoder preference key.
	 */
	public static String[] decodeJPGItem = null;
	public static String curJPGDecodeMethod = "";
	
	public static boolean isReceiverReady = false;
	
	public static int isKonkaVideoView = 1;
	
	public static boolean isKonkaTVReceiver = false;
	public static boolean isKonkaMobileReceiver = false;
	public static boolean isTVDualReceiver = false;
	public static boolean isMobileDualReceiver = false;
	public static boolean isASUSReceiver = false;
	public static boolean isInternalReceiver = false;
	
	public static boolean isHiDecoder = false;
	public static boolean isMstar6a801Decoder = false;
	
	public static boolean isReceiverService = false;
	/**
	 * Set by ConfigPreference's back-key handler and dismissed in its onDestroy when not null.
	 */
	public static ProgressDialog globalPD = null;

	/**
	 * Package-private, unlike the fields around it, so only classes in this package can read or
	 * set it.
	 */
	static boolean QVODSkip = false;
	
	public static boolean multiTouch = false;
	/**
	 * Null until created; as a LinkedBlockingQueue it can be filled and drained from different
	 * threads, and take() blocks while it is empty.
	 */
	public static LinkedBlockingQueue<PointerInfo> pointQueue = null;
	public static boolean isKeyboardShow = false;
	
	/**
	 * Non-final, so reassigning it changes the tag for every later log call that reads it.
	 */
	public static String szLog = "receiver";

	public static int displayWidth = 0;
	public static int displayHeight = 0;
	public static int announceWidth = 0;
	public static int announceHeight = 0;
	public static float canvasW;
	public static float canvasH;
	public static int cus_FrameBufferwidth = 0;
	public static int cus_FrameBufferheight = 0;
	public static Bitmap canvasBitmap = null;
	public static Canvas canvas = null;
	public static ByteBuffer jpgBuffer = null;
	public static byte[] colors = null;
	public static byte[] jpgTemp = null;
	public static IntBuffer bufferAndroidAPI = null;
	
	/**
	 * Non-final, so KEYBOARD_TEXTVIEW is computed once at class load as 100 + 1 = 101 and does not
	 * follow later changes to KEYBOARD_DIRECT; ConfigPreference stores these values for the
	 * keyboard type.
	 */
	public static int KEYBOARD_DIRECT = 100;
	public static int KEYBOARD_TEXTVIEW = KEYBOARD_DIRECT+1;
	/**
	 * Starts in STATE_STANDBY; ConfigPreference reads it to decide audio pause and resume and
	 * whether the decoder can be changed.
	 */
	public static int mState = STATE_STANDBY;
	
	public static int screenColorDepth = 32;
	
	public static TutorialThread _thread;
}
