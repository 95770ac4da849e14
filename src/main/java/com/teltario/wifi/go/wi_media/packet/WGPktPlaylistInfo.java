/*
 * Builds and parses a playlist-entry packet. A 24-byte WGPktHeaderEx header is followed by a
 * 540-byte body of three ints, a length-prefixed 260-char name and a selection int. serialize
 * appends the body bytes to the header bytes. Deserialize gives the first 24 bytes to the
 * superclass and parses the rest in the same field order.
 */
package com.teltario.wifi.go.wi_media.packet;

import com.teltario.wifi.go.main.packet.WGPktHeaderEx;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class WGPktPlaylistInfo extends WGPktHeaderEx {
	/**
	 * 24 header + 540 body = 564. The body is 3 ints (12) + 4 + 520 name bytes + 1 int (4).
	 */
	public static final int iPlaylistInfoSize = 564;
	
	public int iCurrent;
	
	public int iTotal;

	public int iMediaType;

	public int iNameLen;
	public char[] wszName;
	
	public int iSelected;	
	
	public WGPktPlaylistInfo() {
		// Body length recorded in the header, not counting the header's own 24 bytes.
		iDataLen = 540;
		
		iCurrent = 0;
		iTotal = 0;
		
		iMediaType = 0;
		
		iNameLen = 0;
		wszName = new char[260];
		for(int i = 0; i < 260; i++)
			wszName[i] = 0;
		
		iSelected = 0;
	}

	@Override
	public byte[] serialize() {
		
		byte[] ucResult = null;
		
		try {
			byte[] ucBuf = super.serialize();
			byte[] ucHeader = new byte[ucBuf.length];
			System.arraycopy(ucBuf, 0, ucHeader, 0, ucHeader.length);
			
			outArray = new ByteArrayOutputStream();
			out = new DataOutputStream(outArray);
			
			// ----------------------------------------------------------------
			// | WGPktPlaylistInfo
			// ----------------------------------------------------------------
			out.writeInt(swapInt(iCurrent));
			out.writeInt(swapInt(iTotal));
			
			out.writeInt(swapInt(iMediaType));
			
			out.writeInt(swapInt(iNameLen));
			// Always 260 slots, so iSelected sits at body offset 12 + 4 + 520 = 536 whatever
			// iNameLen is.
			for(int i = 0; i < 260; i++) {
				if(i < iNameLen)
					out.writeShort(swapChar(wszName[i]));
				else
					out.writeShort(0);					
			}
			
			out.writeInt(swapInt(iSelected));
			// ----------------------------------------------------------------
			
			out.flush();
			out.close();
			
			outArray.close();
			
			byte[] ucBody = outArray.toByteArray();
			
			data = new byte[ucHeader.length + ucBody.length];
			
			System.arraycopy(ucHeader, 0, data, 0, ucHeader.length);
			System.arraycopy(ucBody, 0, data, ucHeader.length, ucBody.length);
			
			// The result is also kept in the inherited data field; if any exception occurs, null
			// is returned instead.
			ucResult = data;
		} catch (Exception ex) {
		}
		
		return ucResult;
	}

	@Override
	public void Deserialize(byte[] data) {
		
		try {
			byte[] ucHeader = new byte[24];
			System.arraycopy(data, 0, ucHeader, 0, ucHeader.length);
			
			super.Deserialize(ucHeader);
			
			// Everything after the header is taken as body, but only its first 540 bytes are read.
			byte[] ucBody = new byte[data.length - 24];
			System.arraycopy(data, 24, ucBody, 0, ucBody.length);

			inArray = new ByteArrayInputStream(ucBody);
			in = new DataInputStream(inArray);
			
			// ----------------------------------------------------------------
			// | WGPktPlaylistInfo
			// ----------------------------------------------------------------
			iCurrent = swapInt(in.readInt());
			iTotal = swapInt(in.readInt());
			
			iMediaType = swapInt(in.readInt());
			
			iNameLen = swapInt(in.readInt());
			// All 260 slots are consumed to reach iSelected, but only the first iNameLen are
			// stored.
			for(int i = 0; i < 260; i++) {
				if(i < iNameLen)
					wszName[i] = swapChar(in.readChar());
				else
					in.readChar();
			}
			
			iSelected = swapInt(in.readInt());
			// ----------------------------------------------------------------
			
			in.close();
			inArray.close();
		} catch(Exception ex) {
		}
	}

}
