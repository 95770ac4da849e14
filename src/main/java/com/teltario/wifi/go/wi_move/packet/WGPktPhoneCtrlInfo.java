/*
 * Builds and parses a fixed-size packet made of the 16-byte WGPktHeader followed by three
 * length-prefixed text fields of 256 characters each. serialize takes the header bytes from the
 * superclass, writes the body through a DataOutputStream and joins the two into the inherited data
 * array. Deserialize splits the header off, hands it to the superclass and reads the body in the
 * same field order. Every int and char passes through swapInt or swapChar on both paths, so the
 * two methods must stay in step.
 */
package com.teltario.wifi.go.wi_move.packet;

import com.teltario.wifi.go.main.packet.WGPktHeader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class WGPktPhoneCtrlInfo extends WGPktHeader {

	/**
	 * Total size 1564 bytes: 16 header bytes plus 3 × (4-byte length + 256 chars × 2 bytes) = 16 +
	 * 1548.
	 */
	public static final int iPhoneCtrlInfoSize = 391 * 4;

	public int iReqIDLen;
	public char []wszReqID;

	public int iDestIPLen;
	public char []wszDestIP;

	public int iFileNameLen;
	public char []wszFileName;

	public WGPktPhoneCtrlInfo (){
		// Body byte count, 1564 − 16 = 1548, recorded before any serialize call.
		nDataLen = iPhoneCtrlInfoSize - 16;

		iReqIDLen = 0;
		wszReqID = new char[256];
		for(int i = 0; i < 256; i++)
			wszReqID[i] = '\0';

		iDestIPLen = 0;
		wszDestIP = new char[256];
		for(int i = 0; i < 256; i++)
			wszDestIP[i] = '\0';

		iFileNameLen = 0;
		wszFileName = new char[256];
		for(int i = 0; i < 256; i++)
			wszFileName[i] = '\0';
	}

	public byte[] serialize(){
		byte[] bs = null;
		try{
			byte []ucBuf = super.serialize();
			byte[] ucHeader = new byte[ucBuf.length];
			System.arraycopy(ucBuf, 0, ucHeader, 0, ucHeader.length);

			outArray = new ByteArrayOutputStream();
			out = new DataOutputStream(outArray);
			out.writeInt(swapInt(iReqIDLen));
			// Only the first iReqIDLen characters are copied and the rest of the 256 slots are
			// zero, so the field is always 512 bytes. A length above 256 still writes only 256
			// characters, and a length of 0 or less writes all zeros.
			for(int i = 0; i < 256; i++){
				if(i < iReqIDLen){
					out.writeShort(swapChar(wszReqID[i]));
				}else{
					out.writeShort(0);
				}
			}
			out.writeInt(swapInt(iDestIPLen));
			for(int i = 0; i < 256; i++){
				if(i < iDestIPLen){
					out.writeShort(swapChar(wszDestIP[i]));
				}else{
					out.writeShort(0);
				}
			}
			out.writeInt(swapInt(iFileNameLen));
			for(int i = 0; i < 256; i++){
				if(i < iFileNameLen){
					out.writeShort(swapChar(wszFileName[i]));
				}else{
					out.writeShort(0);
				}
			}
			out.flush();
			out.close();
			outArray.close();

			byte[] ucBody = outArray.toByteArray();
			data = new byte[ucHeader.length + ucBody.length];
			System.arraycopy(ucHeader,0,data,0,ucHeader.length);
			System.arraycopy(ucBody,0,data,ucHeader.length,ucBody.length);
			return data;
		}catch(Exception e){
			return bs;
		}
	}

	public void Deserialize(byte[] data){
		try{
			// Input shorter than 16 bytes throws inside the try and is swallowed, leaving every
			// field unchanged.
			byte[] ucHeader = new byte[16];
			System.arraycopy(data, 0, ucHeader, 0, ucHeader.length);
			super.Deserialize(ucHeader);
			byte[] ucBody = new byte[data.length - 16];
			System.arraycopy(data, 16, ucBody, 0, ucBody.length);

			inArray = new ByteArrayInputStream(ucBody);
			in = new DataInputStream(inArray);
			iReqIDLen = swapInt(in.readInt());
			for(int i = 0; i < 256; i++){
				// Slots at or past iReqIDLen are read and discarded but not cleared, so they keep
				// whatever the array held before. All 256 chars are consumed either way, which
				// keeps the next length field aligned.
				if(i < iReqIDLen){
					wszReqID[i] = swapChar(in.readChar());
				}else{
					in.readChar();
				}
			}
			iDestIPLen = swapInt(in.readInt());
			for(int i = 0; i < 256; i++){
				if(i < iDestIPLen){
					wszDestIP[i] = swapChar(in.readChar());
				}else{
					in.readChar();
				}
			}
			iFileNameLen = swapInt(in.readInt());
			for(int i = 0; i < 256; i++){
				if(i < iFileNameLen){
					wszFileName[i] = swapChar(in.readChar());
				}else{
					in.readChar();
				}
			}
			in.close();
			inArray.close();
		}catch(Exception e){

		}
	}
}
