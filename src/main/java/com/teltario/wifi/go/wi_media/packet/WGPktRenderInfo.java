/*
 * Packs and unpacks a fixed-size record for one entry of a device list. The record holds four
 * ints, a 260-slot UTF-16 GUID buffer with its length, a 260-slot name buffer with its length, and
 * a selection int. serialize appends this body after the bytes from the inherited header
 * serializer. Deserialize splits the first 24 bytes off for the header and reads the body in the
 * same field order. Every int and char goes through the inherited swap helpers in both directions,
 * so the two methods stay symmetric.
 */
package com.teltario.wifi.go.wi_media.packet;

import com.teltario.wifi.go.main.packet.WGPktHeaderEx;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class WGPktRenderInfo extends WGPktHeaderEx
{
	/**
	 * The body is 4 ints (16) + 520-byte GUID + 4-byte name length + 520-byte name + 4-byte
	 * selection = 1064 bytes, plus the 24-byte header.
	 */
	public static final int iRenderInfoSize = 1064+24;

    public int iCurrent;
    public int iTotal;
    public int iDevType;
    public int iGUIDLen;
    public char[] wszGUID;
    public int iNameLen;
    public char[] wszName;
    public int iSelected;
    
	public WGPktRenderInfo()
	{
		// The header's data length covers only the body, 1064 bytes.
		iDataLen = iRenderInfoSize - 24;

		iCurrent = 0;
		iTotal = 0;
		iDevType = 0;
		iGUIDLen = 0;
		wszGUID = new char[260];
		for(int i=0; i<260; i++)
			wszGUID[i] = 0;
		iNameLen = 0;
		wszName = new char[260];
		for(int i=0; i<260; i++)
			wszName[i] = 0;
		iSelected = 0;
	}

    public byte[] serialize()
    {
    	try
    	{
    		byte[] ucBuf = super.serialize();
    		byte[] ucHeader = new byte[ucBuf.length];
    		System.arraycopy(ucBuf, 0, ucHeader, 0, ucHeader.length);

    		outArray = new ByteArrayOutputStream();
    		out = new DataOutputStream(outArray);
    		
    		out.writeInt(swapInt(iCurrent));
    		out.writeInt(swapInt(iTotal));
    		out.writeInt(swapInt(iDevType));
    		out.writeInt(swapInt(iGUIDLen));
    		// Exactly 260 chars are always written, and slots at or past iGUIDLen become zero: a
    		// length of 5 writes 5 chars and 255 zero pads, and the loop clips any length above
    		// 260.
    		for(int i=0; i<260; i++)
    		{
    			if(i < iGUIDLen)
    				out.writeShort(swapChar(wszGUID[i]));
    			else
    				out.writeShort(0);
    		}
    		out.writeInt(swapInt(iNameLen));
    		for(int i=0; i<260; i++)
    		{
    			if(i < iNameLen)
    				out.writeShort(swapChar(wszName[i]));
    			else
    				out.writeShort(0);
    		}
    		out.writeInt(swapInt(iSelected));

    		out.flush();
    		out.close();
    		outArray.close();
    		
    		byte[] ucBody = outArray.toByteArray();	
    		data = new byte[ucHeader.length + ucBody.length];
    		System.arraycopy(ucHeader, 0, data, 0, ucHeader.length);
    		System.arraycopy(ucBody, 0, data, ucHeader.length, ucBody.length);

    		return data;
    	}
		catch(Exception e)
		{
		}
		
		// Reached only when a write throws, so callers get null instead of an exception.
		return null;
    }

    public void Deserialize(byte[] data)
    {
    	try
    	{
    		byte[] ucHeader = new byte[24];
			// Input shorter than 24 bytes throws here and the exception is swallowed, leaving
			// every field unchanged.
			System.arraycopy(data, 0, ucHeader, 0, ucHeader.length);
			super.Deserialize(ucHeader);
			byte[] ucBody = new byte[data.length - 24];
			System.arraycopy(data, 24, ucBody, 0, ucBody.length);
			
			inArray = new ByteArrayInputStream(ucBody);
			in = new DataInputStream(inArray);

    		iCurrent = swapInt(in.readInt());
    		iTotal = swapInt(in.readInt());
    		iDevType = swapInt(in.readInt());
    		iGUIDLen = swapInt(in.readInt());
    		for(int i=0; i<260; i++)
    		{
    			// Padding chars past the length are still read, so the stream stays aligned on the
    			// next length field.
    			if(i < iGUIDLen)
    				wszGUID[i] = swapChar(in.readChar());
    			else
    				in.readChar();
    		}
    		iNameLen = swapInt(in.readInt());
    		for(int i=0; i<260; i++)
    		{
    			if(i < iNameLen)
    				wszName[i] = swapChar(in.readChar());
    			else
    				in.readChar();
    		}
    		iSelected = swapInt(in.readInt());

			in.close();
			inArray.close();
    	}
		catch(Exception e)
		{
		}
    }
}
