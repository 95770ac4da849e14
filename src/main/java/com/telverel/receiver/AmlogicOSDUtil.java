package com.telverel.receiver;

import android.util.Log;

import com.telverel.util.CommonUtilityJniWrapper;

import java.io.IOException;

/**
 * Writes display geometry and scaler switches to sysfs to hide or restore the on-screen display
 * for the given board type.
 */
public class AmlogicOSDUtil {
	public static final int QVOD = 1;
	public static final int AMLOGIC = 2;

	/*
	 * each value stand for frame start/end point of Y/X coordinate.
	 * Screen(OSD) frame start with (X,Y) = (0,0)
	 * nLeft = X start of OSD
	 * nTop = Y start of OSD
	 * nWidth = total width of OSD
	 * nHeight = total height of OSD
	 * 
	 * left top(nLeft, nTop) --------------------------+
	 *	|                                    |
	 *	|                                    |
	 *	|                                    |
	 *	|                                    |
	 *	|                                    |
	 *	+-----------------------+ right bottom(nLeft+nWidth, nTop+nHeight)
	 */
	static final String OSDGONE_QVOD= "2000 15 1220 690 30 15 18 18";
	/**
	 * Same geometry as the hidden QVOD string except the first value, which moves the OSD from
	 * 2000 back to 30.
	 */
	static final String OSDVisible_QVOD= "30 15 1220 690 30 15 18 18";

	/**
	 * Hidden layout pushes the X start to 2056, past a 1280 wide screen, so the frame is drawn off
	 * screen.
	 */
	static final String OSDGONE_Alogic= "2056 720 1280 720 0 0 18 18";
	static final String OSDVisible_Amlogic= "0 0 1280 720 0 0 18 18";

	/**
	 * Only QVOD and AMLOGIC are handled; any other type writes nothing.
	 */
	public static void removeOSD(int nType) {
		try {
			if(nType == QVOD) {
				CommonUtilityJniWrapper.writeFile(OSDGONE_QVOD.getBytes(), "/sys/class/display/axis");
			}
			else if(nType == AMLOGIC) {
				// The axis is written before scaling is turned off; showOSD turns scaling back on
				// after writing the axis.
				CommonUtilityJniWrapper.writeFile(OSDGONE_Alogic.getBytes(), "/sys/class/display/axis");
				CommonUtilityJniWrapper.writeFile("0".getBytes(), "/sys/class/graphics/fb0/free_scale");
				CommonUtilityJniWrapper.writeFile("0".getBytes(), "/sys/class/ppmgr/ppscaler");	
			}
		} catch (IOException e) {
			// Write failures are only logged, so the display may be left partly switched if a
			// later write fails.
			e.printStackTrace();
			Log.e(Global.szLog,"AmlogicOSDUtil removeOSD "+e);
		}		
	}
	
	/**
	 * Unlike removeOSD, every type other than QVOD takes the Amlogic branch, including unknown
	 * values.
	 */
	public static void showOSD(int nType) {
		try {
			if(nType == QVOD) {
				CommonUtilityJniWrapper.writeFile(OSDVisible_QVOD.getBytes(), "/sys/class/display/axis");
			}
			else {
				CommonUtilityJniWrapper.writeFile(OSDVisible_Amlogic.getBytes(), "/sys/class/display/axis");
				CommonUtilityJniWrapper.writeFile("1".getBytes(), "/sys/class/graphics/fb0/free_scale");
				CommonUtilityJniWrapper.writeFile("1".getBytes(), "/sys/class/ppmgr/ppscaler");
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(Global.szLog,"removeOSD showOSD "+e);
		}	
	}
}
