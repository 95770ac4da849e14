/*
 * Builds and parses an error-message packet made of a 24-byte header, handled by WGPktHeaderEx,
 * followed by a message length and a fixed 260-char buffer. serialize joins the header bytes and
 * the body bytes. Deserialize passes the first 24 bytes to the superclass and reads the body from
 * the remaining bytes.
 */
package com.teltario.wifi.go.wi_media.packet;

import com.teltario.wifi.go.main.packet.WGPktHeaderEx;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class WGPktErrorMsg extends WGPktHeaderEx {
	/**
	 * 24-byte header + 4-byte length + 260 × 2 bytes = 548.
	 */
	public static final int iErrorMsgSize = 548;
	
	public int iMsgLen;
	public char[] wszMsg;
	
	public WGPktErrorMsg() {
		// Body length carried in the header, 4 + 520 = 524, which is the total size minus the
		// 24-byte header.
		iDataLen = 524;
		
		wszMsg = new char[260];
		for(int i = 0; i < 260; i++)
			wszMsg[i] = 0;
	}
	
	@Override
	public byte[] serialize() {
		
		byte[] ucResult = null;
		
		try {
			// The header is serialized before outArray and out, which are inherited fields, are
			// replaced by fresh streams for the body.
			byte[] ucBuf = super.serialize();
			
			byte[] ucHeader = new byte[ucBuf.length];
			System.arraycopy(ucBuf, 0, ucHeader, 0, ucHeader.length);
			
			outArray = new ByteArrayOutputStream();
			out = new DataOutputStream(outArray);
			
			// ----------------------------------------------------------------
			// | WGPktErrorMsg
			// ----------------------------------------------------------------
			out.writeInt(swapInt(iMsgLen));
			// Pads to 260 slots, so the body is always 524 bytes whatever iMsgLen holds. Chars at
			// or beyond iMsgLen are sent as 0.
			for(int i = 0; i < 260; i++) {
				if(i < iMsgLen)
					out.writeShort(swapChar(wszMsg[i]));
				else
					out.writeShort(0);
			}
			// ----------------------------------------------------------------
			
			out.flush();
			out.close();
			
			outArray.close();
			
			byte[] ucBody = outArray.toByteArray();
			
			// The result is kept in the inherited data field as well as returned; if any exception
			// occurs, null is returned instead.
			data = new byte[ucHeader.length + ucBody.length];
			System.arraycopy(ucHeader, 0, data, 0, ucHeader.length);
			System.arraycopy(ucBody, 0, data, ucHeader.length, ucBody.length);
			
			ucResult = data;
		} catch (Exception ex) {
		}
		
        return ucResult;
	}

	@Override
	public void Deserialize(byte[] data) {
		
		try {
			byte[] ucHeader = new byte[24];
			// Here data is the parameter, which shadows the inherited field. Input shorter than 24
			// bytes makes arraycopy throw before any field is touched.
			System.arraycopy(data, 0, ucHeader, 0, ucHeader.length);
			
			super.Deserialize(ucHeader);
			
			byte[] ucBody = new byte[data.length - 24];
			System.arraycopy(data, 24, ucBody, 0, ucBody.length);

			inArray = new ByteArrayInputStream(ucBody);
			in = new DataInputStream(inArray);
			
			// ----------------------------------------------------------------
			// | WGPktErrorMsg
			// ----------------------------------------------------------------
			iMsgLen = swapInt(in.readInt());
			// All 260 slots are consumed, but only the first iMsgLen are stored.
			for(int i = 0; i < 260; i++) {
				if(i < iMsgLen)
					wszMsg[i] = swapChar(in.readChar());
				else
					in.readChar();
			}
			// ----------------------------------------------------------------
			
			in.close();
			inArray.close();
			
		} catch(Exception ex) {
		}
	}

}
