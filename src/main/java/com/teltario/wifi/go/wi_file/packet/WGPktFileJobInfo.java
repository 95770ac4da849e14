/*
 * Defines the job-description packet: after the 156-byte file header come a file count, a total
 * size held as two 32-bit ints, and four fixed-width UTF-16 fields (IP, target name, target root
 * dir, root dir). serialize gets the header bytes from the superclass and appends the body.
 * Deserialize hands the first 156 bytes to the superclass and reads the body back in the same
 * order. Every int and char goes through swapInt/swapChar around DataOutputStream's big-endian
 * calls. copy rebuilds this object from another one by sending its serialized bytes through
 * Deserialize.
 */
package com.teltario.wifi.go.wi_file.packet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class WGPktFileJobInfo extends WGPktHeaderFile {
	/**
	 * 1872 = 156 header + 1716 body, where the body is 12 bytes of counts, 4 + 64*2 for the IP
	 * field and 3 * (4 + 260*2) for the three path fields.
	 */
	public static final int iFileJobInfoSize = 1872;
	
	public int lAllFileNum;
	/**
	 * The two halves are written and read as separate ints, high first, and are never combined in
	 * this class.
	 */
	public int lAllFileSizeHigh;
	public int lAllFileSizeLow;
	/**
	 * Each length field counts chars, not bytes, and decides how many leading chars of its array
	 * go on the wire.
	 */
	public int iIPLen;
	public char[] wszIP;
	public int iTargetNameLen;
	public char[] wszTargetName;
	public int iTargetRootDirLen;
	public char[] wszTargetRootDir;
	public int iRootDirLen;
	public char[] wszRootDir;
	
	public WGPktFileJobInfo() {
		// The body length is 1872 - 156 = 1716, and it goes into the inherited header field.
		iDataLen = iFileJobInfoSize - iHeaderFileSize;
		
		lAllFileNum = 0;
		lAllFileSizeHigh = 0;
		lAllFileSizeLow = 0;
		iIPLen = 0;
		wszIP = new char[64];
		for (int i = 0; i < 64; i++) {
			wszIP[i] = 0x0000;
		}
		iTargetNameLen = 0;
		wszTargetName = new char[260];
		for (int i = 0; i < 260; i++) {
			wszTargetName[i] = 0x0000;
		}
		iTargetRootDirLen = 0;
		wszTargetRootDir = new char[260];
		for (int i = 0; i < 260; i++) {
			wszTargetRootDir[i] = 0x0000;
		}
		iRootDirLen = 0;
		wszRootDir = new char[260];
		for (int i = 0; i < 260; i++) {
			wszRootDir[i] = 0x0000;
		}
	}
	
	public void copy(WGPktFileJobInfo m_JobInfo) {
		// If serialize fails it returns null, Deserialize then throws inside its own try and
		// swallows it, and this object is left unchanged.
		byte []pbJobInfo = m_JobInfo.serialize();
		Deserialize(pbJobInfo);
	}
	
	public byte[] serialize() {
		byte[] data = null;
		
		try {
			byte []ucBuf = super.serialize();
			byte []ucHeader = new byte[ucBuf.length];
			System.arraycopy(ucBuf, 0, ucHeader, 0, ucHeader.length);
			byte []ucBody;
			
			outArray = new ByteArrayOutputStream();
			out = new DataOutputStream(outArray);
			
			out.writeInt(swapInt(lAllFileNum));
			out.writeInt(swapInt(lAllFileSizeHigh));
			out.writeInt(swapInt(lAllFileSizeLow));
			
			out.writeInt(swapInt(iIPLen));
			// Slots past iIPLen are written as zero, so the field is always 128 bytes whatever the
			// length; for example, iIPLen = 3 writes 3 chars and 61 zero shorts.
			for (int i = 0; i < 64; i++) {
				if (i < iIPLen) {
					out.writeShort(swapChar(wszIP[i]));
				} else {
					out.writeShort(0x0000);
				}
			}
			
			out.writeInt(swapInt(iTargetNameLen));
			for (int i = 0; i < 260; i++) {
				if (i < iTargetNameLen) {
					out.writeShort(swapChar(wszTargetName[i]));
				} else {
					out.writeShort(0x0000);
				}
			}
			
			out.writeInt(swapInt(iTargetRootDirLen));
			for (int i = 0; i < 260; i++) {
				if (i < iTargetRootDirLen) {
					out.writeShort(swapChar(wszTargetRootDir[i]));
				} else {
					out.writeShort(0x0000);
				}
			}
			
			out.writeInt(swapInt(iRootDirLen));
			for (int i = 0; i < 260; i++) {
				if (i < iRootDirLen) {
					out.writeShort(swapChar(wszRootDir[i]));
				} else {
					out.writeShort(0x0000);
				}
			}
			
			out.flush();
			// ByteArrayOutputStream keeps its buffer after close, so toByteArray still returns the
			// body.
			out.close();
			outArray.close();
			
			ucBody = outArray.toByteArray();
			
			data = new byte[ucHeader.length+ucBody.length];
			System.arraycopy(ucHeader, 0, data, 0, ucHeader.length);
			System.arraycopy(ucBody, 0, data, ucHeader.length, ucBody.length);
		} catch (Exception e) {
			data = null;
		}
		
		return data;
	}
	
	public void Deserialize(byte[] data) {
		try {
			byte []ucHeader = new byte[iHeaderFileSize];
			System.arraycopy(data, 0, ucHeader, 0, ucHeader.length);
			super.Deserialize(ucHeader);
			
			// The body length is whatever follows the header, so a short input makes a readInt or
			// readChar throw EOFException; the catch swallows it and the fields read so far keep
			// their new values.
			byte [] ucBody = new byte[data.length-iHeaderFileSize];
			System.arraycopy(data, iHeaderFileSize, ucBody, 0, ucBody.length);
			
			inArray = new ByteArrayInputStream(ucBody);
			in = new DataInputStream(inArray);
			
			lAllFileNum = swapInt(in.readInt());
			lAllFileSizeHigh = swapInt(in.readInt());
			lAllFileSizeLow = swapInt(in.readInt());
			
			iIPLen = swapInt(in.readInt());
			for (int i = 0; i < 64; i++) {
				// Chars past the length are read and discarded so the stream stays aligned with
				// the next field, and array entries past the length keep their old contents.
				if (i < iIPLen) {
					wszIP[i] = swapChar(in.readChar());
				} else {
					in.readChar();
				}
			}
			
			iTargetNameLen = swapInt(in.readInt());
			for (int i = 0; i < 260; i++) {
				if (i < iTargetNameLen) {
					wszTargetName[i] = swapChar(in.readChar());
				} else {
					in.readChar();
				}
			}
			
			iTargetRootDirLen = swapInt(in.readInt());
			for (int i = 0; i < 260; i++) {
				if (i < iTargetRootDirLen) {
					wszTargetRootDir[i] = swapChar(in.readChar());
				} else {
					in.readChar();
				}
			}
			
			iRootDirLen = swapInt(in.readInt());
			for (int i = 0; i < 260; i++) {
				if (i < iRootDirLen) {
					wszRootDir[i] = swapChar(in.readChar());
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
