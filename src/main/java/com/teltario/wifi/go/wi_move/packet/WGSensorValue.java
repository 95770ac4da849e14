/*
 * Packs and unpacks a fixed 96-byte packet: the 16-byte WGPktHeader, four single bytes, eight ints
 * of piValueInt, eight ints of piValuePoint, then divisor, high-time and low-time ints. serialize
 * appends this body to the header bytes from the superclass. Deserialize reverses the steps in the
 * same order. Ints go through swapInt, while the four leading bytes are written as they are.
 */
package com.teltario.wifi.go.wi_move.packet;

import com.teltario.wifi.go.main.packet.WGPktHeader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class WGSensorValue extends WGPktHeader {

	/**
	 * 96 = 16 header + 4 single bytes + 8×4 + 8×4 + 3×4 ints (16 + 4 + 32 + 32 + 12).
	 */
	public static final int iSensorValueSize = 24*4;
	
	public byte ucIndex;
	public byte ucValid;
	public byte ucReserve1;
	public byte ucReserve2;
	public int piValueInt[];
	public int piValuePoint[];
	
	public int iDivisor;
	
	public int iHighTime;
	public int iLowTime;
	
	public WGSensorValue (){
		// Body byte count, 96 − 16 = 80.
		nDataLen = iSensorValueSize - 16;
		
		ucIndex = 0;
		ucValid = 0;
		ucReserve1 = 0;
		ucReserve2 = 0;
		piValueInt = new int[8];
		for(int i = 0; i < 8; i++)
			piValueInt[i] = 0;
		piValuePoint = new int[8];
		for(int i = 0; i < 8; i++)
			piValuePoint[i] = 0;
		
		// Defaults to 1 rather than 0, and that value is sent unless a caller changes it.
		iDivisor = 1;
		
		iHighTime = 0;
		iLowTime = 0;
	}
	
	public byte[] serialize(){
		byte[] bs = null;
		try{
			byte []ucBuf = super.serialize();
			byte[] ucHeader = new byte[ucBuf.length];
			System.arraycopy(ucBuf, 0, ucHeader, 0, ucHeader.length);

			
			outArray = new ByteArrayOutputStream();
			out = new DataOutputStream(outArray);
			// write(int) emits only the low 8 bits, so each byte field takes exactly one byte with
			// no swapping.
			out.write(ucIndex);
			out.write(ucValid);
			out.write(ucReserve1);
			out.write(ucReserve2);
			// Both arrays must keep length 8, since the loops index 0–7 and the size constant
			// assumes eight entries each.
			for(int i = 0; i < 8; i++){
				out.writeInt(swapInt(piValueInt[i]));
			}
			for(int i = 0; i < 8; i++){
				out.writeInt(swapInt(piValuePoint[i]));
			}
			out.writeInt(swapInt(iDivisor));
			out.writeInt(swapInt(iHighTime));
			out.writeInt(swapInt(iLowTime));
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
			super.Deserialize(ucHeader);
			
			
			byte[] ucBody = new byte[data.length - 16];
			System.arraycopy(data, 16, ucBody, 0, ucBody.length);

			inArray = new ByteArrayInputStream(ucBody);
			in = new DataInputStream(inArray);
			// readByte returns a signed value, so a wire byte of 0xFF becomes −1 here.
			ucIndex = in.readByte();
			ucValid = in.readByte();
			ucReserve1 = in.readByte();
			ucReserve2 = in.readByte();
			for(int i = 0; i < 8; i++){
				piValueInt[i] = swapInt(in.readInt());
			}
			for(int i = 0; i < 8; i++){
				piValuePoint[i] = swapInt(in.readInt());
			}
			iDivisor = swapInt(in.readInt());
			iHighTime = swapInt(in.readInt());
			iLowTime = swapInt(in.readInt());
			in.close();
			inArray.close();
			
		}catch(Exception e){
			
		}
	}
}
