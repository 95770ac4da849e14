/*
 * Holds one loaded thumbnail together with the file path it came from.
 */
package com.teltario.wifi.go.main;

import android.graphics.Bitmap;

public class AsyncImageObject {
	public String strUrl = "";
	public Bitmap imgTN = null;
}
