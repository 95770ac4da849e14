/*
 * Holds the constants both ends of the protocol share: TCP and UDP ports, packet size limits,
 * fixed string capacities, function, device and sensor codes, the 16-bit command identifiers for
 * each direction, and result and error codes. Every member is a static final field, so the class
 * holds no state and each value is inlined where it is used. WGPktDevInfo takes the sizes of its
 * sensor array, its function array and its fixed string fields from SENSOR_MAX_NUM,
 * FUNCTION_MAX_NUM and MAXSTR_NORMAL. Changing any of those three changes the byte layout that
 * both peers must agree on.
 */
package com.teltario.wifi.go.main.packet;

public class WGPktCmd {
	//TCP Port
	public static final int PORT_MAIN				=	5050;
	
	//Max. TCP Packet size
    public static final int MAXPKT_MAIN				=	2048;
    /**
     * MAXPKT_MEDIA is 1024*54 = 55296 bytes, far above the 2048-byte MAXPKT_MAIN limit for
     * ordinary command packets.
     */
    public static final int MAXPKT_MEDIA			=	1024*54;
    
	//UDP Port and Max. UDP Packet size
	public static final int PORT_UDP				=	5070;
	/**
	 * UDP datagrams get their own 1024-byte ceiling, separate from the TCP limits.
	 */
	public static final int MAXPKT_UDP				=	1024;
	
	//Max. TCP Packet size
	public static final int MAXPKT_FILE				=	1024*64;
	/**
	 * The file, cloud, sensor and shot-send limits are each 1024*64 = 65536 bytes, while
	 * keyboard/mouse and remote-desktop packets are held to 1024 bytes.
	 */
	public static final int MAXPKT_CLOUD			=	1024*64;
	public static final int MAXPKT_SENSOR			=	1024*64;
	public static final int MAXPKT_SHOT_SEND		=	1024*64;
	public static final int MAXPKT_KEYBOARD_MOUSE	=	1024*1;
	public static final int MAXPKT_REMOTE_DESKTOP	=	1024*1;

	//Max. function number
    public static final int FUNCTION_MAX_NUM	= 32;
    /**
     * FUNCTION_MAX_NUM and SENSOR_MAX_NUM size the ucFunctions and ucSensors byte arrays in
     * WGPktDevInfo, so each takes 32 bytes on the wire.
     */
    public static final int FUNCTION_MAX_SEATS	= 16;
    public static final int SENSOR_MAX_NUM		= 32;
    
    //Max. String Length
    public static final int MAXSTR_NORMAL 	= 256;
	/**
	 * MAXSTR_NORMAL counts chars rather than bytes: each WGPktDevInfo string field holds 256
	 * chars, which is 512 bytes when written as two-byte units, plus a 4-byte length.
	 */
	public static final int MAXSTR_LONG 	= 128;
    public static final int MAXSTR_SHORT 	= 64;
    public static final int MAXSTR_SHORTEST = 32;
    public static final int MAXSTR_PATH 	= 260;
    
    // Utility Definition
	public static final int WIFIGO_FUNC_UNKNOWN				= 	0;	
	/**
	 * Each non-zero function code is a distinct single bit, from 1 up to 128, so the codes can be
	 * OR-ed into one int. For example, MEDIA | FILE_TO_PC gives 9, and UNKNOWN (0) sets no bit.
	 */
	public static final int WIFIGO_FUNC_MEDIA				=	1;
	public static final int WIFIGO_FUNC_SENSOR				=	2;
	public static final int WIFIGO_FUNC_FILE_TO_PAD			=	4;
	public static final int WIFIGO_FUNC_FILE_TO_PC			=	8;
	public static final int WIFIGO_FUNC_KEYBOARD_MOUSE		=	16;
	public static final int WIFIGO_FUNC_REMOTE_DESKTOP		=	32;
	public static final int WIFIGO_FUNC_SHOT_SEND			=	64;
	public static final int WIFIGO_FUNC_CLOUD				=	128;

	public static final int RESULT_OK						=	0;
	public static final int RESULT_ERROR					=	1;
	
	public static final String IDENTIFIER_OPEN_FUNC			=	"OpenFunc";
	
	public static final int DDT_UNKNONW	= 0;
	public static final int DDT_SERVER	= 1;
	public static final int DDT_RENDER	= 2;
	public static final int DDT_OTHERS	= 3;
	
	public static final short LM_SHRESHOLD_HIGH					=	2;
	public static final short LM_SHRESHOLD_MEDIUM				=	4;
	public static final short LM_SHRESHOLD_LOW					=	6;
	
			
	//Client Device Command
	public static final short SCMDID_QUERY_SERVER_INFO			=	0x0101;
	/**
	 * Identifiers sent by the client are grouped by high byte: 0x01 server queries and power,
	 * 0x02/0x03 client and sensor data, 0x04 camera responses, 0x05 media, 0x06 file responses,
	 * 0x07 keyboard/mouse, 0x08 remote desktop, 0x09 cloud and 0x0F control. Every value is at
	 * most 0x0FFE, so it fits a signed short.
	 */
	public static final short SCMDID_QUERY_FUNC_STATUS 			=	0x0102;
	public static final short SCMDID_VALIDATE_PASSWORD			=	0x0103;

	public static final short SCMDID_SEND_CLIENT_INFO			=	0x0201;
	public static final short SCMDID_GET_SENSOR_ACTIONS			=	0x0203;
	
	public static final short SCMDID_SET_SENSOR_SENSITIVE		=	0x0202;
	public static final short SCMDID_SEND_SENSOR_VALUE			=	0x0301;
	public static final short SCMDID_SEND_REC_AUDIO_DATA   =       0x0302;
    public static final short SCMDID_SET_REC_AUDIO_FREQUENCY    = 0x0303;
		
	public static final short SCMDID_GET_DEVICES				=	0x0511;
	public static final short SCMDID_ASSIGN_DEVICE				=	0x0512;
	
	public static final short SCMDID_OPEN_STREAM_CFG			=	0x051F;
	
	public static final short SCMDID_GET_MUSICS					=	0x0521;
	public static final short SCMDID_GET_VIDEOS					=	0x0522;
	public static final short SCMDID_GET_PHOTOS					=	0x0523;
	
	public static final short SCMDID_PLAY_NEW_MEDIA				=	0x0524;
	public static final short SCMDID_PAUSE_RESUME				=	0x0525;
	public static final short SCMDID_STOP						=	0x0526;
	public static final short SCMDID_SEEKTIME					=	0x0527;
	public static final short SCMDID_MUTE_UNMUTE				=	0x0528;
	public static final short SCMDID_MUTE_VOLUME				=	0x0529;

	public static final short SCMDID_PLAYER_SETTING				=	0x052A;
	
	public static final short SCMDID_NEXT 						=	0x052D;
	public static final short SCMDID_PREVIOUS 					=	0x052E;
	
	public static final short SCMDID_GET_MUSIC_PLAYLIST			=	0x0531;
	public static final short SCMDID_GET_VIDEO_PLAYLIST			=	0x0532;
	public static final short SCMDID_GET_PHOTO_PLAYLIST			=	0x0533;
	
	public static final short SCMDID_FILE_RESP_JOB				=	0x0601;
	public static final short SCMDID_FILE_RESP_FILE				=	0x0602;
	public static final short SCMDID_FILE_RESP_DATA				=	0x0603;
	public static final short SCMDID_FILE_RESP_FILE_EXIST		=	0x0604;
	
	public static final short SCMDID_CLOUD_QUERY_DEVICE			=	0x0901;
	public static final short SCMDID_CLOUD_BROWSE				=	0x0902;
	public static final short SCMDID_CLOUD_SYNC					=	0x0903;
	public static final short SCMDID_CLOUD_CREATE				=	0x0904;
	public static final short SCMDID_CLOUD_DELETE				=	0x0905;
	public static final short SCMDID_CLOUD_DOWNLOAD				=	0x0906;
	public static final short SCMDID_CLOUD_UPLOAD				=	0x0907;
	public static final short SCMDID_CLOUD_CANCEL_ALLJOB		=	0x0908;
	
	public static final short SCMDID_CLOUD_MOVETO				=	0x0909;
	public static final short SCMDID_CLOUD_RENAME				=	0x090A;
	public static final short SCMDID_CLOUD_GET_BACKUP_PATH		=	0x090B;
	
	public static final short SCMDID_RD_OPEN					=	0x0801;
	public static final short SCMDID_RD_CLOSE					=	0x0802;
	public static final short SCMDID_RD_RECEIVER_EVENT			=	0x0803;
	public static final short SCMDID_RD_SWITCH_EXTENDED			=	0x0804;
	
	public static final short SCMDID_RESP_CAMERA_OPEN			=	0x0401;
	public static final short SCMDID_RESP_CAMERA_CLOSE			=	0x0402;
	public static final short SCMDID_RESP_CAMERA_TAKE_PICTURE	=	0x0403;
	public static final short SCMDID_RESP_CAMERA_START_REC		=	0x0404;
	public static final short SCMDID_RESP_CAMERA_STOP_REC		=	0x0405;
	
	public static final short SCMDID_KM_KEY_PRESSED				=	0x0701;	
	public static final short SCMDID_KM_TEXT_MESSAGE 			=	0x0702;
	public static final short SCMDID_KM_MOUSE_KEY_PRESSED		=	0x0711;
	public static final short SCMDID_KM_MOUSE_MOVE				=	0x0712;
	public static final short SCMDID_KM_MOUSE_MOVE_TO_REGION	=	0x0713;
	public static final short SCMDID_KM_MOUSE_WHEEL_SCROLL 	    =  0x0714;
	
	public static final short SCMDID_POWERMGR_CMD				=	0x010F;
	
	public static final short SCMDID_KICK_ALL_CLIENTS 			=	0x0F00;
	
	public static final short SCMDID_PING_FROM_CLIENT 			=	0x0FFE;
	
	//Server command
	public static final short CCMDID_RESP_SERVER_INFO			=	0x4101;
	/**
	 * Server-side identifiers add 0x4000 to a group byte, and where one answers a client request
	 * it often keeps that request's low part. For example, 0x0101 pairs with 0x4101 and 0x0FFE
	 * with 0x4FFE. The largest value here is 0x4FFE, which is below 0x7FFF, so all of them still
	 * fit a signed short.
	 */
	public static final short CCMDID_RESP_FUNC_STATUS			=	0x4102;
	public static final short CCMDID_RESP_VALIDATE_PASSWORD		=	0x4103;
	
	public static final short CCMDID_RESP_SEND_CLIENT_INFO		=	0x4201;
	public static final short CCMDID_RESP_SENSOR_ACTIONS		=	0x4202;
	
			
	public static final short CCMDID_CLOUD_RESP_QUERY_DEVICE	=    	0x4901;
	public static final short CCMDID_CLOUD_ADD_ITEM				=    	0x4902;
	public static final short CCMDID_CLOUD_RESULT_SYNC			=    	0x4903;
	public static final short CCMDID_CLOUD_RESULT_CREATE		=    	0x4904;
	public static final short CCMDID_CLOUD_RESULT_DELETE		=    	0x4905;
	public static final short CCMDID_CLOUD_RESULT_DOWNLOAD		=    	0x4906;
	public static final short CCMDID_CLOUD_RESULT_UPLOAD		=    	0x4907;
	
	public static final short CCMDID_CLOUD_RESULT_MOVETO			=    0x4909;
	public static final short CCMDID_CLOUD_RESULT_RENAME			=    0x490A;
	public static final short CCMDID_CLOUD_RESULT_GET_BACKUP_PATH	=    0x490B;
	
	public static final short CCMDID_RESP_PING_FROM_CLIENT		=	0x4FFE;

	public static final short CCMDID_RD_SENDER_EVENT			=	0x4801;
	
	/**
	 * These camera commands use 0x4401-0x4405, and the client's SCMDID_RESP_CAMERA_* codes
	 * 0x0401-0x0405 carry the same low byte in the same order.
	 */
	public static final short CCMDID_CAMERA_OPEN				=	0x4401;
	public static final short CCMDID_CAMERA_CLOSE				=	0x4402;
	public static final short CCMDID_CAMERA_TAKE_PICTURE		=	0x4403;
	public static final short CCMDID_CAMERA_START_REC			=	0x4404;
	public static final short CCMDID_CAMERA_STOP_REC			=	0x4405;
	
	/**
	 * File codes 0x4601-0x4604 line up with SCMDID_FILE_RESP_* 0x0601-0x0604. CLOSE_JOB at 0x4605
	 * has no SCMDID_ code with that low byte in this class.
	 */
	public static final short CCMDID_FILE_CHECK_JOB				=	0x4601;
	public static final short CCMDID_FILE_CHECK_FILE			=	0x4602;
	public static final short CCMDID_FILE_SEND_DATA				=	0x4603;
	public static final short CCMDID_FILE_CHECK_FILE_EXIST		=	0x4604;
	public static final short CCMDID_FILE_CLOSE_JOB				=	0x4605;
	
	public static final short CCMDID_MEDIA_DEV_ADD				=	0x4511;
	public static final short CCMDID_MEDIA_DEV_REMOVE			=	0x4512;
	public static final short CCMDID_MEDIA_DEV_SUPFUNC			=	0x4513;
	
	/**
	 * Media list changes follow music, video, photo order: add/remove pairs sit at 0x4521-0x4526,
	 * and the _ADD_PILE codes continue at 0x4529-0x452B.
	 */
	public static final short CCMDID_MEDIA_MUSIC_ADD			=	0x4521;
	public static final short CCMDID_MEDIA_MUSIC_REMOVE			=	0x4522;
	
	public static final short CCMDID_MEDIA_VIDEO_ADD			=	0x4523;
	public static final short CCMDID_MEDIA_VIDEO_REMOVE			=	0x4524;
	
	public static final short CCMDID_MEDIA_PHOTO_ADD			=	0x4525;
	public static final short CCMDID_MEDIA_PHOTO_REMOVE			=	0x4526;
	
	public static final short CCMDID_MEDIA_CHANGE_STATUS		=	0x4527;
	public static final short CCMDID_MEDIA_PLAYABLE_UPDATE 		=	0x4528;
	public static final short CCMDID_MEDIA_MUSIC_ADD_PILE 		=	0x4529;
	
	public static final short CCMDID_MEDIA_VIDEO_ADD_PILE 		=	0x452A;
	public static final short CCMDID_MEDIA_PHOTO_ADD_PILE 		=	0x452B;
	
		
	public static final short CCMDID_MEDIA_ERROR_MSG			=	0x4530;
	
	/**
	 * Playlist additions 0x4541-0x4543 keep the same music, video, photo order as
	 * SCMDID_GET_*_PLAYLIST 0x0531-0x0533.
	 */
	public static final short CCMDID_PLAYLIST_MUSIC_ADD			=	0x4541;
	public static final short CCMDID_PLAYLIST_VIDEO_ADD			=	0x4542;
	public static final short CCMDID_PLAYLIST_PHOTO_ADD			=	0x4543;
	
	
	public static final short CCMDID_NOTIFY_SERVER_STATUS		=	0x451F;
	
	/**
	 * KICK_ALL_CLIENTS_OK takes 0x4F01 although SCMDID_KICK_ALL_CLIENTS is 0x0F00, because 0x4F00
	 * is already used by TERMINATE_FUNC.
	 */
	public static final short CCMDID_KICK_ALL_CLIENTS_OK 		=	0x4F01;
	
	public static final short CCMDID_TERMINATE_FUNC 			=	0x4F00;
	
	
	//Camera
	public static final int FUNCIDX_CAMERA			=	1;
	
	/**
	 * Camera error codes run from 0 to 7. CAMERA_ERR_IOSIN_REMOTE_DESKTOP at 0xA001 lies well
	 * outside that range.
	 */
	public static final int CAMERA_ERR_OK 			=	0;
	public static final int CAMERA_ERR_TAKEPIC		=	1;
	public static final int CAMERA_ERR_STARTREC		=	2;
	public static final int CAMERA_ERR_STOPREC		=	3;
	public static final int CAMERA_ERR_CONNECT_FAILED =	4;
	public static final int CAMERA_ERR_OPEN_CAMERA =	5;
	public static final int CAMERA_ERR_NO_SDCARD =	6;
	public static final int CAMERA_NOT_ENOUGH_SPACE =	7;
	
	public static final int CAMERA_ERR_IOSIN_REMOTE_DESKTOP =	0xA001;
	
	//File Tx Result
	public static final int FILERES_OK 					= 0;
	/**
	 * Non-zero file results start at 257 (0x101), above any single byte value. The numbering jumps
	 * from 260 to 270.
	 */
	public static final int FILERES_NO_SDCARD			= 257;
	public static final int FILERES_NOT_ENOUGH_SPACE	= 258;
	public static final int FILERES_TRANSFER_ERROR		= 259;
	public static final int FILERES_CANCEL_JOB			= 260;
	public static final int FILERES_LOSE_CONNECTION		= 270;
	public static final int FILERES_TRANSFER_COMPLETE	= 271;
		
		
	//Password
	public static final int RESULT_HAVE_PASSWORD 		= 0xf000;
	/**
	 * Password results occupy 0xF000-0xF003, so they never coincide with RESULT_OK (0) or
	 * RESULT_ERROR (1).
	 */
	public static final int RESULT_NO_PASSWORD			= 0xf001;
	public static final int RESULT_VALID_PASSWORD		= 0xf002;
	public static final int RESULT_INVALID_PASSWORD 	= 0xf003;
	
	
	//Cloud
	public static final int WICLD_ID_DB		    		    = 2;
	/**
	 * Cloud ids 1, 2, 4 and 128 are distinct bits, listed out of numeric order. WICLD_MAX_NUM is
	 * 5, while only four non-zero ids are defined here.
	 */
	public static final int WICLD_ID_GD		    		    = 4;
	public static final int WICLD_ID_WS		    		    = 1;
	public static final int WICLD_ID_UNKNOWN	 		    = 0;
	public static final int WICLD_ID_PC       	        = 128;
	public static final int WICLD_MAX_NUM              = 5;

	public static final int WICLD_STATUS_OFF				= 0;
	public static final int WICLD_STATUS_ON					= 1;
	
	public static final String WICLD_ITEMTYPE_FILE	= "file";
	public static final String WICLD_ITEMTYPE_FOLDER = "folder";
	
	//Media server status
	public static final int WIMEDIA_SERVER_ON				 = 1;
	public static final int WIMEDIA_SERVER_OFF				 = 0;

	//Device Type
    public static final int DEVTYPE_IPAD           = 0x22;
    /**
     * The device type values split by nibble: the high nibble is 1 for Android, 2 for the
     * iPad/iPhone pair and 8 for PC, and the low nibble is 1 for phone and 2 for pad. For example,
     * 0x12 is ANDROID_PAD.
     */
    public static final int DEVTYPE_ANDROID_PAD        = 0x12;
    public static final int DEVTYPE_IPHONE         = 0x21;
    public static final int DEVTYPE_ANDROID_PHONE      = 0x11;
    public static final int DEVTYPE_UNKNOWN        = 0;
    public static final int DEVTYPE_PC         = 0x81;
    
    //Sensor Index
	public static final int SENSORIDX_ACCELERATION		= 1;
 	/**
 	 * Sensor indexes start at 1 and end at 11, which equals SENSOR_CURRENT_NUM. That leaves most
 	 * of the 32 slots given by SENSOR_MAX_NUM unnumbered.
 	 */
 	public static final int SENSORIDX_MAGNETIC_FIELD	= 2;
 	public static final int SENSORIDX_ORIENTATION		= 3;
 	public static final int SENSORIDX_GYROSCOPE			= 4;
 	public static final int SENSORIDX_LIGHT				= 5;
 	public static final int SENSORIDX_PRESSURE			= 6;
 	public static final int SENSORIDX_TEMPERATURE		= 7;
 	public static final int SENSORIDX_PROXIMITY			= 8;
 	public static final int SENSORIDX_GRAVITY			= 9;
 	public static final int SENSORIDX_LINEAR_ACCELERATION	= 10;
 	public static final int SENSORIDX_ROTATION_VECTOR		= 11;
 	
 	public static final int SENSOR_CURRENT_NUM			= 11;
 	public static final int SENSOR_MAX_VALUE			= 8;
 			
 	//*******************************
 	//	Key identifiers
 	//*******************************
 	
 	public static final String strServerKey = "WiFi GO! Server Key Identify";
 	public static final String strClientKey = "WiFi GO! Client Key Identify";

 	
 	//*******************************
 	//		FileTx
 	//*******************************
 	public static final int WIFILE_STEP_ADD_FILE            = 1;
 	/**
 	 * After ADD_FILE, each step value is followed by a WAIT_ value one higher, from 2/3 through
 	 * 10/11, and WAIT_DESTROY_JOB (12) comes last.
 	 */
 	public static final int WIFILE_STEP_CHECK_JOB           = 2;
 	public static final int WIFILE_STEP_WAIT_CHECK_JOB      = 3;
 	public static final int WIFILE_STEP_CHECK_FILE_EXIST    = 4;
 	public static final int WIFILE_STEP_WAIT_CHECK_FILE_EXIST   = 5;
 	public static final int WIFILE_STEP_FILE_COPY_TYPE			= 6;
 	public static final int WIFILE_STEP_WAIT_FILE_COPY_TYPE	= 7;
 	public static final int WIFILE_STEP_CHECK_FILE		= 8;
 	public static final int WIFILE_STEP_WAIT_CHECK_FILE		= 9;
 	public static final int WIFILE_STEP_TRANSFER_FILE 		= 10;
 	public static final int WIFILE_STEP_WAIT_TRANSFER_FILE 		= 11;
 	public static final int WIFILE_STEP_WAIT_DESTROY_JOB		= 12;

 	/**
 	 * WIFILE_FILE_BLOCK is 0xFF00 = 65280 bytes, 256 bytes below MAXPKT_FILE's 65536. Ten such
 	 * blocks come to 652800 bytes.
 	 */
 	public static final int WIFILE_FILE_BLOCK				= 0xFF00;
 	public static final int WIFILE_ONE_RUN_BLOCKS_TO_PC     = 10;
 	public static final int WIFILE_ONE_RUN_BLOCKS_TO_PAD    = 10;
 	
 	public static final int MAXNUM_FILE_LIST				= 10;
 	
 	/**
 	 * Copy modes start at 1, so a zero value matches none of them.
 	 */
 	public static final int FILECOPY_COPY_AND_REPLACE		= 1;
 	public static final int FILECOPY_NOT_COPY				= 2;
 	public static final int FILECOPY_COPY_AND_RETAIN		= 3;
 	 	
 	//*******************************
 	//		Media
 	//*******************************
 	public static final int MAXNUM_MEDIA_LIST				= 10;
 	public static final int MAXNUM_LAYER					= 3;
 
 	public static final int DMT_UNKNOWN						= 0;
 	public static final int DMT_MUSIC						= 1;
 	public static final int DMT_VIDEO						= 2;
 	public static final int DMT_PHOTO						= 3;
 	
 	public static final int DMS_NONE						= 0;
 	public static final int DMS_SEQUENTIAL					= 1;	// play next one
  	public static final int DMS_RANDOM						= 2;	// play next random one
 	
  	public static final int DMM_UNKNOWN						= 0;
  	public static final int DMM_PLAY						= 1;
  	public static final int DMM_PAUSE						= 2;
  	public static final int DMM_STOP						= 3;
  	public static final int DMM_WAITING_NEXT				= 4;
  	
  	public static final int VOLUME_MUTE						= 1;
  	public static final int VOLUME_UNMUTE					= 2;
  	
 	
 	//*******************************
 	//			Cloud
 	//*******************************
 	public static final int MAXSTR_CLOUD_ID = 256;
 	/**
 	 * MAXSTR_CLOUD_ID equals MAXSTR_NORMAL at 256, and the title and date capacities reuse the 64
 	 * and 32 values of MAXSTR_SHORT and MAXSTR_SHORTEST.
 	 */
 	public static final int MAXSTR_CLOUD_TITLE = 64;
 	public static final int MAXSTR_CLOUD_DATE = 32;
	
}
