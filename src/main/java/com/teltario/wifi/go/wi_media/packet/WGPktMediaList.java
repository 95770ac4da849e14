/*
 * Parses a media-list packet. It reads a 24-byte header and three counters, then iThisNum
 * WGPktMediaInfo records of 5288 bytes each. The records are filled into a preallocated array of
 * ten. This class overrides only Deserialize.
 */
package com.teltario.wifi.go.wi_media.packet;

import com.teltario.wifi.go.main.packet.WGPktHeaderEx;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class WGPktMediaList extends WGPktHeaderEx {
	/**
	 * Byte size of the three counters that follow the header: 3 × 4 = 12.
	 */
	public static final int iIntegerSize = 12;
	/**
	 * 24 header + 12 counters + 10 × 5288 records = 52916. iDataLen is this total minus the
	 * header.
	 */
	public static final int iMedialistSize = 52916;
	
	public int iTotalNum;
	
	public int iThisIndex;
	
	public int iThisNum;
	
	public WGPktMediaInfo[] mediaList;
	
	public WGPktMediaList() {
		iDataLen = 52892;
		
		iTotalNum = 0;
		iThisIndex = 0;
		iThisNum = 0;
		
		mediaList = new WGPktMediaInfo[10];
		for(int i = 0; i < 10; i++)
			mediaList[i] = new WGPktMediaInfo();
	}

	@Override
	public void Deserialize(byte[] data) {
		
		try {
			byte[] ucHeader = new byte[24];
			System.arraycopy(data, 0, ucHeader, 0, ucHeader.length);
			
			super.Deserialize(ucHeader);
			
			byte[] ucBody = new byte[WGPktMediaList.iIntegerSize];
			// Only the 12 counter bytes are copied, so this stream reads exactly three ints.
			System.arraycopy(data, 24, ucBody, 0, ucBody.length);
			
			inArray = new ByteArrayInputStream(ucBody);
			in = new DataInputStream(inArray);
			
			// ----------------------------------------------------------------
			// | WGPktMediaList
			// ----------------------------------------------------------------
			iTotalNum = swapInt(in.readInt());
			iThisIndex = swapInt(in.readInt());
			iThisNum = swapInt(in.readInt());
			// ----------------------------------------------------------------
			
			in.close();
			inArray.close();
			
			int iCurPos = 24 + ucBody.length;

			// ----------------------------------------------------------------
			// | WGPktMediaInfo
			// ----------------------------------------------------------------
			byte[] ucMediaInfo = new byte[WGPktMediaInfo.iMediaInfoSize];
			// Record i is read from offset 36 + i × 5288; for example, the third record starts at
			// 36 + 10576 = 10612. iThisNum decides how many mediaList entries are refreshed, and
			// entries past it keep their earlier contents.
			for(int i = 0; i < iThisNum; i++) {
				System.arraycopy(data, iCurPos, ucMediaInfo, 0, ucMediaInfo.length);
				
				mediaList[i].Deserialize(ucMediaInfo);
				
				iCurPos += WGPktMediaInfo.iMediaInfoSize;
			}
			// ----------------------------------------------------------------
		}
		catch(Exception ex) {
		}
	}

}
