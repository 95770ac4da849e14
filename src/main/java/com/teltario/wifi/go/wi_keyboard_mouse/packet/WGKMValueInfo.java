/*
 * Packet that carries two integer values after the common packet header. serialize appends them to
 * the header bytes, and Deserialize splits its input into a 16-byte header and the body that holds
 * them.
 */
package com.teltario.wifi.go.wi_keyboard_mouse.packet;

import com.teltario.wifi.go.main.packet.WGPktHeader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class WGKMValueInfo  extends WGPktHeader {
	public int iValue1 ;
	public int iValue2 ;

	// 16-byte header + 8-byte body
	public static final int iKMValueInfoSize = 24 ;
	
	public WGKMValueInfo() {
		// Body length given in the header: two 4-byte ints.
		nDataLen = 8 ;
		iValue1 = 0 ;
		iValue2 = 0 ;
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

			// Body
			outArray = new ByteArrayOutputStream();
			out = new DataOutputStream(outArray);
			// Each value passes through swapInt before DataOutputStream writes it big-endian.
			out.writeInt(swapInt(iValue1)) ;
			out.writeInt(swapInt(iValue2)) ;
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
		// Null if any step throws, since the catch leaves ucData unset; otherwise it is the same
		// array held in the inherited data field.
		return ucData ;
	}

	@Override
	public void Deserialize(byte[] ucData) {
		byte[] ucHeader ;
		byte[] ucBody ;
		try {
			// Header
			ucHeader = new byte[16] ;
			System.arraycopy(ucData, 0, ucHeader, 0, 16) ;
			super.Deserialize(ucHeader) ;
			
			// Body
			ucBody = new byte[ucData.length-16] ;
			System.arraycopy(ucData, 16, ucBody, 0, ucData.length-16) ;
			inArray = new ByteArrayInputStream(ucBody) ;
			in = new DataInputStream(inArray) ;
			iValue1 = swapInt(in.readInt()) ;
			iValue2 = swapInt(in.readInt()) ;
			in.close() ;
			inArray.close() ;
		} catch (Exception e) {
		}
	}
}
