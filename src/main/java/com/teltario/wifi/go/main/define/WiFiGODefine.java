/*
 * Holds the shared integer constants for the app's screens, dialogs and text styling. There are
 * base resource ids, activity ids, font heights, ARGB text colours and dialog identifiers. There
 * is no logic here, so each value matters only where other code compares or passes it.
 */
package com.teltario.wifi.go.main.define;

public class WiFiGODefine {
	
	//Base resource IDs
	public static final int iDefBaseID_MAIN = 0x7F0F0100; 
	public static final int iDefBaseID_MENU = 0x7F0F0200; 
	public static final int iDefBaseID_SENSOR = 0x7F0F0300; 
	public static final int iDefBaseID_MEDIA = 0x7F0F0400; 
	public static final int iDefBaseID_FILE = 0x7F0F0600; 
	public static final int iDefBaseID_KEYBOARD_MOUSE = 0x7F0F0700; 
	public static final int iDefBaseID_CAMERA_DLG = 0x7F0F0500; 
	public static final int iDefBaseID_VOLUME_DLG = 0x7F0F0E00; 
	public static final int iDefBaseID_FILESENDER_DLG = 0x7F0F0FA0; 
	public static final int iDefBaseID_MOUSE_CFG_DLG = 0x7F0F0FD0;
	
	//Wi-Fi GO!  Activity IDs
	public static final int iActivityID_MAIN = 0x10; 
	public static final int iActivityID_MENU = 0x20; 
	public static final int iActivityID_SENSOR = 0x30; 
	public static final int iActivityID_SENSOR_INTRO = 0x31; 
	public static final int iActivityID_MEDIA = 0x40; 
	public static final int iActivityID_MEDIA_INTRO = 0x41; 
	public static final int iActivityID_FILE = 0x50; 
	public static final int iActivityID_FILE_INTRO = 0x51; 
	public static final int iActivityID_KEYBOARD_MOUSE = 0x60; 
	public static final int iActivityID_KEYBOARD_MOUSE_INTRO = 0x61; 
	public static final int iActivityID_KEYBOARD_MOUSE_CFG = 0x62; 
	public static final int iActivityID_REMOTE_DESKTOP = 0x70;
	public static final int iActivityID_REMOTE_DESKTOP_INTRO = 0x71; 
	public static final int iActivityID_CLOUD = 0x90; 
	public static final int iActivityID_CLOUD_INTRO = 0x91;
	public static final int iActivityID_SHOT_SEND = 0x80;
	public static final int iActivityID_SHOT_SEND_INTRO = 0x81; 

	
	public static final int FONT_HEIGHT = 20; 
	
	public static final int FONT_HEIGHT_SMALL = 16; 
	
	//Font string color
	public static final int FONT_COLOR_NORMAL = 0xFFD2D2D2; 
	public static final int FONT_COLOR_GRAY = 0xFFD2D2D2; 
	public static final int FONT_COLOR_SUNKEN = 0xFF8A8A8A; 
	public static final int FONT_COLOR_HOVER = 0xFFFFFFFF; 
	public static final int FONT_COLOR_DISABLE = 0xFF474747;
	public static final int FONT_COLOR_GREEN = 0xFFDCFF3B; 
    public static final int FONT_COLOR_BLUE = 0xFFFFE270;
    
    /**
     * Identifiers in this group run 0x1001 to 0x100B, and those in the wait group run 0x2001 to
     * 0x2006. No value appears twice across the two groups.
     */
    public static final int DIALOG_IDENTIFY_PROGRESS = 0x1001; 
    public static final int DIALOG_IDENTIFY_CONNECT_FAIL = 0x1002; 
    public static final int DIALOG_IDENTIFY_DISCONNECT = 0x1003; 
    public static final int DIALOG_IDENTIFY_NO_WIFI = 0x1004; 
    public static final int DIALOG_IDENTIFY_FUNC_CONNECT = 0x1005; 
    public static final int DIALOG_IDENTIFY_NO_WMP_UPNP_SERVER = 0x1006; 
    public static final int DIALOG_IDENTIFY_SELECT_EXTENDED_DESKTOP = 0x1007; 
    public static final int DIALOG_IDENTIFY_SEND_CHECKED_FILES = 0x1008;
    public static final int DIALOG_IDENTIFY_SHUTDOWN_CONFIRM = 0x1009;
    public static final int DIALOG_IDENTIFY_CHECKWOL_RESULT = 0x100A;
    public static final int DIALOG_IDENTIFY_AUTO_CONNECT_DESC = 0x100B;
    
    /**
     * The wait-dialog identifiers start a separate 0x2000 range rather than continuing the 0x1000
     * sequence.
     */
    public static final int DIALOG_IDENTIFY_WAIT_CONNECT = 0x2001; 
    public static final int DIALOG_IDENTIFY_WAIT_FIND_DEVICE = 0x2002; 
    public static final int DIALOG_IDENTIFY_WAIT_CHECK_WOL = 0x2003; 
    public static final int DIALOG_IDENTIFY_WAIT_FREE_RES = 0x2004; 
    public static final int DIALOG_IDENTIFY_WAIT_CLOUD_ACTION = 0x2005; 
    public static final int DIALOG_IDENTIFY_WAIT_CLOUD_UPLOAD = 0x2006; 

}
