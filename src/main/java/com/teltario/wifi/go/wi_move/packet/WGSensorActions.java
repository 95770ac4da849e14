/*
 * Builds and parses a fixed-size packet made of the 16-byte WGPktHeader followed by four
 * length-prefixed text fields of 128 characters each, for the up, down, left and right actions.
 * serialize writes the header bytes from the superclass and then the body, in up, down, left,
 * right order. Deserialize reads the fields back in that same order after passing the first 16
 * bytes to the superclass. Each int and char goes through swapInt or swapChar in both directions.
 */
package com.teltario.wifi.go.wi_move.packet;

import com.teltario.wifi.go.main.packet.WGPktHeader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class WGSensorActions extends WGPktHeader {

	/**
	 * Total size 1056 bytes: 16 header bytes plus 4 × (4-byte length + 128 chars × 2 bytes) = 16 +
	 * 1040.
	 */
	public static final int iSensorValueSize = 264 * 4;

	public int iActionUpLen;
	public char []wszActionUp;

	public int iActionDownLen;
	public char []wszActionDown;

	public int iActionLeftLen;
	public char []wszActionLeft;

	public int iActionRightLen;
	public char []wszActionRight;

	public WGSensorActions (){
		// Body byte count, 1056 − 16 = 1040.
		nDataLen = iSensorValueSize - 16;

		iActionUpLen = 0;
		wszActionUp = new char[128];
		for(int i = 0; i < 128; i++)
			wszActionUp[i] = '\0';

		iActionDownLen = 0;
		wszActionDown = new char[128];
		for(int i = 0; i < 128; i++)
			wszActionDown[i] = '\0';

		iActionLeftLen = 0;
		wszActionLeft = new char[128];
		for(int i = 0; i < 128; i++)
			wszActionLeft[i] = '\0';

		iActionRightLen = 0;
		wszActionRight = new char[128];
		for(int i = 0; i < 128; i++)
			wszActionRight[i] = '\0';
	}

	public byte[] serialize(){
		byte[] bs = null;
		try{
			byte []ucBuf = super.serialize();
			byte[] ucHeader = new byte[ucBuf.length];
			System.arraycopy(ucBuf, 0, ucHeader, 0, ucHeader.length);

			outArray = new ByteArrayOutputStream();
			out = new DataOutputStream(outArray);
			// Field order here must match Deserialize exactly, because the packet carries no field
			// tags, only positions.
			out.writeInt(swapInt(iActionUpLen));
			// Each field always takes 256 bytes: characters below the length are written and the
			// rest are zero. For example, a length of 5 gives 5 characters followed by 123 zero
			// shorts.
			for(int i = 0; i < 128; i++){
				if(i < iActionUpLen){
					out.writeShort(swapChar(wszActionUp[i]));
				}else{
					out.writeShort(0);
				}
			}
			out.writeInt(swapInt(iActionDownLen));
			for(int i = 0; i < 128; i++){
				if(i < iActionDownLen){
					out.writeShort(swapChar(wszActionDown[i]));
				}else{
					out.writeShort(0);
				}
			}
			out.writeInt(swapInt(iActionLeftLen));
			for(int i = 0; i < 128; i++){
				if(i < iActionLeftLen){
					out.writeShort(swapChar(wszActionLeft[i]));
				}else{
					out.writeShort(0);
				}
			}
			out.writeInt(swapInt(iActionRightLen));
			for(int i = 0; i < 128; i++){
				if(i < iActionRightLen){
					out.writeShort(swapChar(wszActionRight[i]));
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
			byte[] ucHeader = new byte[16];
			System.arraycopy(data, 0, ucHeader, 0, ucHeader.length);
			// The header is parsed from its own 16-byte copy, so the superclass never sees body
			// bytes.
			super.Deserialize(ucHeader);
			byte[] ucBody = new byte[data.length - 16];
			System.arraycopy(data, 16, ucBody, 0, ucBody.length);

			inArray = new ByteArrayInputStream(ucBody);
			in = new DataInputStream(inArray);
			iActionUpLen = swapInt(in.readInt());
			for(int i = 0; i < 128; i++){
				// A stored length above 128 still reads only 128 characters. Characters beyond the
				// length are read and skipped but left as they were in the array.
				if(i < iActionUpLen){
					wszActionUp[i] = swapChar(in.readChar());
				}else{
					in.readChar();
				}
			}
			iActionDownLen = swapInt(in.readInt());
			for(int i = 0; i < 128; i++){
				if(i < iActionDownLen){
					wszActionDown[i] = swapChar(in.readChar());
				}else{
					in.readChar();
				}
			}
			iActionLeftLen = swapInt(in.readInt());
			for(int i = 0; i < 128; i++){
				if(i < iActionLeftLen){
					wszActionLeft[i] = swapChar(in.readChar());
				}else{
					in.readChar();
				}
			}
			iActionRightLen = swapInt(in.readInt());
			for(int i = 0; i < 128; i++){
				if(i < iActionRightLen){
					wszActionRight[i] = swapChar(in.readChar());
				}else{
					in.readChar();
				}
			}
			// If the input ends early, readChar throws before this point and the catch leaves any
			// fields not yet read unchanged.
			in.close();
			inArray.close();
		}catch(Exception e){

		}
	}
}
