/*
 * Packet that carries text after the common header: a 4-byte length, then a fixed array of 256
 * two-byte code units, 516 body bytes in all.
 */
package com.teltario.wifi.go.wi_keyboard_mouse.packet;

import com.teltario.wifi.go.main.packet.WGPktHeader;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class WGTextMessage extends WGPktHeader {
	public int iMsgLen ;
	public char[] pn_TextMessage ;

	// 16-byte header + 516-byte body
	public static final int iTextMessageSize = 532 ;

	public WGTextMessage() {
		nDataLen = 516 ;
		iMsgLen = 0 ;
		// Fixed capacity of 256 code units, zero-filled so that unused slots are empty.
		pn_TextMessage = new char[256] ;
		for( int i = 0 ;  i < 256 ;  i ++ ) {
			pn_TextMessage[i] = '\0' ;
		}
	}

	@Override
	public byte[] serialize() {
		byte[] ucData = null ;
		byte[] ucBuf ;
		byte[] ucHeader ;
		byte[] ucBody ;
		try {
			ucBuf = super.serialize() ;
			ucHeader = new byte[ucBuf.length] ;
			System.arraycopy(ucBuf, 0, ucHeader, 0, ucBuf.length) ;

			// Body: length followed by 256 UTF-16 code units
			outArray = new ByteArrayOutputStream();
			out = new DataOutputStream(outArray);
			// All 256 slots are written. Each char below iMsgLen goes through swapChar and later
			// slots are zero. A length above 256 still emits only 256 units, so the body stays at
			// 516 bytes.
			out.writeInt(swapInt(iMsgLen)) ;
			for( int i = 0 ;  i < 256 ;  i ++ ) {
				if( i < iMsgLen )
					out.writeShort((short) swapChar(pn_TextMessage[i])) ;
				else
					out.writeShort((short) 0) ;
			}
			out.flush();
			out.close();
			outArray.close();
			ucBody = outArray.toByteArray() ;

			// Combine Header and Body
			data = new byte[ucHeader.length+ucBody.length] ;
			System.arraycopy(ucHeader, 0, data, 0, ucHeader.length) ;
			System.arraycopy(ucBody, 0, data, ucHeader.length, ucBody.length) ;
			ucData = data ;
		} catch (Exception e) {
		}
		return ucData ;
	}
}
