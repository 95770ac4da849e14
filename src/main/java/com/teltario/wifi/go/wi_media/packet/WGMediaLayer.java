/*
 * Converts one media layer, holding a path string and a resolution string, to and from a fixed
 * 1048-byte record with no packet header. Each string is a length plus a 260-char buffer.
 * WGPktMediaInfo embeds three of these records after its own fields. serialize and Deserialize
 * walk the same field order, so a change to one side must be matched on the other and in
 * iMediaLayerSize.
 */
package com.teltario.wifi.go.wi_media.packet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import lib.com.asus.socket.NIOSocket.NIOPktBase;

public class WGMediaLayer extends NIOPktBase {
	/**
	 * Record size: (4-byte length + 260 chars × 2 bytes) × 2 strings = 2 × 524 = 1048.
	 */
	public static final int iMediaLayerSize = 1048;
	
	public int iFullPathLen;
	public char[] wszFullpath;
	
	public int iResolutionLen;
	public char[] wszResolution;

	public WGMediaLayer() {
		
		iFullPathLen = 0;
		// Only the first iFullPathLen chars carry data; the zero fill keeps every other slot at 0
		// until a Deserialize overwrites it.
		wszFullpath = new char[260];
		for(int i = 0; i < 260; i++)
			wszFullpath[i] = 0;
		
		iResolutionLen = 0;
		wszResolution = new char[260];
		for(int i = 0; i < 260; i++)
			wszResolution[i] = 0;
	}
	
	@Override
	public byte[] serialize() {
		
		byte[] ucResult = null;
		
		try {
			outArray = new ByteArrayOutputStream();
			out = new DataOutputStream(outArray);
			
			// ----------------------------------------------------------------
			// | WGMediaLayer
			// ----------------------------------------------------------------
			out.writeInt(swapInt(iFullPathLen));
			// Always emits 260 two-byte slots. Slots below iFullPathLen carry chars and the rest
			// are 0, so a length of 3 gives 3 chars and 257 zeros. A length above 260 simply sends
			// all 260 chars from the array.
			for(int i = 0; i < 260; i++) {
				if(i < iFullPathLen)
					out.writeShort(swapChar(wszFullpath[i]));
				else
					out.writeShort(0);
			}
			
			out.writeInt(swapInt(iResolutionLen));
			for(int i = 0; i < 260; i++) {
				if(i < iResolutionLen)
					out.writeShort(swapChar(wszResolution[i]));
				else
					out.writeShort(0);
			}
			// ----------------------------------------------------------------
			
			out.flush();
			out.close();
			
			outArray.close();
			
			// The catch discards the exception, so any failed write makes the method return null.
			ucResult = outArray.toByteArray();
		} catch (Exception ex) {
		}
		
        return ucResult;
	}

	@Override
	public void Deserialize(byte[] data) {
		
		try {
			inArray = new ByteArrayInputStream(data);
			in = new DataInputStream(inArray);
			
			// ----------------------------------------------------------------
			// | WGMediaLayer
			// ----------------------------------------------------------------
			iFullPathLen = swapInt(in.readInt());
			// All 260 slots are read so the reader stays aligned for the resolution field, but
			// only the first iFullPathLen are stored. Slots past that keep whatever the array
			// already held.
			for(int i = 0; i < 260; i++) {
				if(i < iFullPathLen)
					wszFullpath[i] = swapChar(in.readChar());
				else
					in.readChar();
			}
			
			iResolutionLen = swapInt(in.readInt());
			for(int i = 0; i < 260; i++) {
				if(i < iResolutionLen)
					wszResolution[i] = swapChar(in.readChar());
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
