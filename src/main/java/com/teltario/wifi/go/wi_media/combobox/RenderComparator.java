/*
 * Orders render packets by name, building a string from the first iNameLen chars of wszName and
 * comparing case-sensitively, so "Zed" precedes "alpha".
 */
package com.teltario.wifi.go.wi_media.combobox;

import com.teltario.wifi.go.wi_media.packet.WGPktRenderInfo;

import java.util.Comparator;

public class RenderComparator implements Comparator<WGPktRenderInfo> {

	@Override
	public int compare(WGPktRenderInfo arg0, WGPktRenderInfo arg1) {
		String str0 = new String(arg0.wszName, 0, arg0.iNameLen);
		String str1 = new String(arg1.wszName, 0, arg1.iNameLen);
		return str0.compareTo(str1);
	}
}
