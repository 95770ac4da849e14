/*
 * Defines the 156-byte header shared by the file packets: four ints, 8 reserved bytes, a GUID
 * length and 64 UTF-16 GUID slots. Subclasses call serialize and Deserialize here for their
 * leading bytes, then handle their own body. The stream fields outArray, out, inArray and in come
 * from NIOPktBase and are replaced on every call, so concurrent calls on one instance would share
 * them. All ints and chars pass through swapInt/swapChar.
 */
package com.teltario.wifi.go.wi_file.packet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import lib.com.asus.socket.NIOSocket.NIOPktBase;

public class WGPktHeaderFile extends NIOPktBase {
	/**
	 * 156 = 4*4 ints + 8 reserved bytes + 4-byte GUID length + 64*2 GUID bytes.
	 */
	protected static final int iHeaderFileSize = 156; // 4*4+8+4+(64*2)
	protected static final int iReserveSize = 8;
	public int iCmdID;
	public int iDataLen;
	public int iResult1;
	public int iResult2;
	public byte[] ucReserve;
	public int iGUIDLen;
	public char[] wszGUID;	
	
	public WGPktHeaderFile() {
		iCmdID = 0;
		iDataLen = 0;
		iResult1 = 0;
		iResult2 = 0;
		ucReserve = new byte[iReserveSize];
		for (int i = 0; i < iReserveSize; i++) {
			ucReserve[i] = 0x00;
		}
		iGUIDLen = 0;
		wszGUID = new char[64];
		for (int i = 0; i < 64; i++) {
			wszGUID[i] = 0x0000;
		}
	}

	public byte[] serialize() {
		byte[] data = null;
		
		try {
			outArray = new ByteArrayOutputStream();
			out = new DataOutputStream(outArray);
			out.writeInt(swapInt(iCmdID));
			out.writeInt(swapInt(iDataLen));
			out.writeInt(swapInt(iResult1));
			out.writeInt(swapInt(iResult2));
			// The reserve array is written as raw bytes with no swap, and its whole length is
			// written, so a different-length array would shift every later field.
			out.write(ucReserve);

			out.writeInt(swapInt(iGUIDLen));
			for (int i = 0; i < 64; i++) {
				if (i < iGUIDLen) {
					// Slots past iGUIDLen are written as zero, which keeps the header at 156
					// bytes.
					out.writeShort(swapChar(wszGUID[i]));
				} else {
					out.writeShort(0x0000);
				}
			}
			
			out.flush();
			out.close();
			outArray.close();
			
			data = outArray.toByteArray();
		} catch (Exception e) {
			data = null;
		}
		
		return data;
	}
	
	/**
	 * Parses only the first 156 bytes and ignores anything after them, which lets a caller pass a
	 * whole packet just to read the header.
	 */
	public void Deserialize(byte[] data) {
		try {
			inArray = new ByteArrayInputStream(data);
			in = new DataInputStream(inArray);
			iCmdID = swapInt(in.readInt());
			iDataLen = swapInt(in.readInt());
			iResult1 = swapInt(in.readInt());
			iResult2 = swapInt(in.readInt());
			in.read(ucReserve, 0, iReserveSize);
			
			iGUIDLen = swapInt(in.readInt());
			for (int i = 0; i < 64; i++) {
				if (i < iGUIDLen) {
					wszGUID[i] = swapChar(in.readChar());
				} else {
					in.readChar();
				}
			}
			
			in.close();
			inArray.close();
		} catch (Exception e) {
			 
		}
	}
	
}
