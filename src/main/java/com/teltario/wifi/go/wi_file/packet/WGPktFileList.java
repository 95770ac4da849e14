/*
 * Carries one chunk of up to ten WGPktFileInfo records. The layout is the file header, three ints
 * (iTotalNum, iThisIndex, iThisNum), then ten fixed 704-byte slots. serialize always produces the
 * full fixed-size buffer and fills only the first iThisNum slots. Deserialize reads the three ints
 * and then iThisNum records at 704-byte strides.
 */
package com.teltario.wifi.go.wi_file.packet;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class WGPktFileList extends WGPktHeaderFile {
	public static final int iIntegerSize = 12;
	/**
	 * 7208 = 156 header + 12 bytes of ints + 10 * 704 record slots.
	 */
	public static final int iFilelistSize = 7208; // 704 * 10 + 12 + 156
	
	public int iTotalNum;
	public int iThisIndex;
	public int iThisNum;
	public WGPktFileInfo[] fileList;
	
	public WGPktFileList() {
		// Excludes the 156-byte header: 7052 = 10 * 704 + 12.
		iDataLen = 7052; // 704 * 10 + 12
		
		iTotalNum = 0;
		iThisIndex = 0;
		iThisNum = 0;
		fileList = new WGPktFileInfo[10];
		for (int i = 0; i < 10; i++) {
			fileList[i] = new WGPktFileInfo();
		}
	}
	
	public void AssignFile(int iIndex, WGPktFileInfo m_FileInfoIn) {
		// An index of 10 or more is only logged, and the list is left unchanged.
		if (iIndex < 10) {
			fileList[iIndex].copy(m_FileInfoIn);
		} else {
			Log.e("WiFi GO! Warning Message", "The file list is out of bound.");
		}
	}
	
	public byte[] serialize() {
		byte[] data = null;
			
		try {
			byte []ucBuf = super.serialize();
			byte []ucHeader = new byte[ucBuf.length];
			System.arraycopy(ucBuf, 0, ucHeader, 0, ucHeader.length);
			byte []ucInteger;
			
			outArray = new ByteArrayOutputStream();
			out = new DataOutputStream(outArray);
			
			out.writeInt(swapInt(iTotalNum));
			out.writeInt(swapInt(iThisIndex));
			out.writeInt(swapInt(iThisNum));
			
			out.flush();
			out.close();
			outArray.close();
			
			ucInteger = outArray.toByteArray();
			
			int iCurPos = 0;
			/* Merge to one packet */
			data = new byte[ucHeader.length + ucInteger.length + (10*704)];
			System.arraycopy(ucHeader, 0, data, 0, ucHeader.length);
			System.arraycopy(ucInteger, 0, data, ucHeader.length, ucInteger.length);
			iCurPos += ucHeader.length + ucInteger.length;
			// An iThisNum above 10 throws ArrayIndexOutOfBoundsException on fileList, which the
			// catch turns into a null result.
			for (int i = 0; i < iThisNum; i++) {
				byte []ucFileInfo = fileList[i].serialize();
				System.arraycopy(ucFileInfo, 0, data, iCurPos, ucFileInfo.length);
				// The cursor moves a fixed 704 bytes whatever length each record's serialize
				// returns.
				iCurPos += 704;				
			}
		} catch (Exception e) {
			data = null;
		}
		return data;
	}
	
	public void Deserialize(byte[] data) {
		try {
			/* Deserialize iHeaderFileSize bytes for the header and 12 bytes for the integer part */
			byte []ucHeader = new byte[iHeaderFileSize];
			System.arraycopy(data, 0, ucHeader, 0, ucHeader.length);
			super.Deserialize(ucHeader);
			
			// Only the 12 bytes of counts are parsed here; the records are parsed separately
			// below.
			byte [] ucBody = new byte[iIntegerSize];
			System.arraycopy(data, iHeaderFileSize, ucBody, 0, ucBody.length);
			
			inArray = new ByteArrayInputStream(ucBody);
			in = new DataInputStream(inArray);
			
			iTotalNum = swapInt(in.readInt());
			iThisIndex = swapInt(in.readInt());
			iThisNum = swapInt(in.readInt());
			
			in.close();
			inArray.close();
			
			/* Deserialize the FileList*/
			int iCurPos = iHeaderFileSize + iIntegerSize;
			// Each record is copied into this one reused buffer before it is parsed; record i
			// starts at 168 + i*704, so record 2 starts at byte 1576.
			byte [] ucFileInfo = new byte[704];
			// If data holds fewer than iThisNum records, arraycopy throws, the catch swallows it,
			// and the remaining slots keep their previous contents.
			for (int i = 0; i < iThisNum; i++) {
				System.arraycopy(data, iCurPos, ucFileInfo, 0, ucFileInfo.length);
				fileList[i].Deserialize(ucFileInfo);
				iCurPos += 704;
			}
			
		} catch (Exception e) {
			
		} 
	}
}
