/*
 * Packs and unpacks a status packet made of the inherited header followed by a 24-byte body: two
 * ints, then 16 seat bytes. serialize gets the header from the superclass, appends the body and
 * stores the result in the inherited data field. Deserialize treats the first 16 bytes as the
 * header and reads the body from the rest. Both methods swallow any exception, so a failed
 * serialize returns null and a short buffer leaves the fields only partly updated.
 */
package com.teltario.wifi.go.main.packet;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class WGFuncStatus extends WGPktHeader
{
	/**
	 * Equals the 16 header bytes split off in Deserialize plus the 24-byte body.
	 */
	public static final int iFuncStatusSize = 40;
	public int				iMaxClients;
	public int				iPortBase;
	public byte[]			ucSeats;
	protected String		strLog = "";
	
	// --------------------------------------------------------------------------------------------------------------------
	// consturctor
	public WGFuncStatus()
	{
	
		nDataLen = 24;
		iMaxClients = 0;
		iPortBase = 0;
		ucSeats = new byte[16];
		for(int i=0; i<16; i++)
		{
			ucSeats[i] = 0;
		}
	}
	
	// --------------------------------------------------------------------------------------------------------------------
	// override
	@Override
	public byte[] serialize()
	{
		byte[]			bs = null;
		byte[]			ucBuf = null;
		byte[]			ucHeader = null;
		byte[]			ucBody = null;
		
		try
		{
			// get header
			ucBuf = super.serialize();
			ucHeader = new byte[ucBuf.length];
			System.arraycopy(ucBuf, 0, ucHeader, 0, ucHeader.length);

			// get body
			outArray = new ByteArrayOutputStream();
			out = new DataOutputStream(outArray);
		
			// Each int goes through swapInt before DataOutputStream writes it big-endian, and
			// Deserialize applies swapInt after readInt, so both directions use the same byte
			// order.
			out.writeInt(swapInt(iMaxClients));
			out.writeInt(swapInt(iPortBase));
			out.write(ucSeats);
			
			out.flush();
			out.close();
			outArray.close();

			ucBody = outArray.toByteArray();

			// combine header and body
			data = new byte[ucHeader.length + ucBody.length];
			System.arraycopy(ucHeader, 0, data, 0, ucHeader.length);
			System.arraycopy(ucBody, 0, data, ucHeader.length, ucBody.length);

			bs = data;
		}
		catch (Exception e)
		{
		}

		
		return bs;
		
	}

	// --------------------------------------------------------------------------------------------------------------------
	// override
	@Override
	public void Deserialize(byte[] data)
	{
		byte[]		ucHeader = null;
		byte[]		ucBody = null;
		
		try
		{
			// parse header
			ucHeader = new byte[16];
			System.arraycopy(data, 0, ucHeader, 0, ucHeader.length);
			super.Deserialize(ucHeader);
			
			// parse body
			ucBody = new byte[data.length - 16];
			System.arraycopy(data, 16, ucBody, 0, ucBody.length);
			
			inArray = new ByteArrayInputStream(ucBody);
			in = new DataInputStream(inArray);
			
			// If the body has fewer than 8 bytes, readInt throws EOFException, which is caught
			// below, and the fields after it keep their old values.
			iMaxClients = swapInt(in.readInt());
			iPortBase = swapInt(in.readInt());
			// A short body may copy fewer than 16 bytes, and the seats past the end keep their
			// previous values.
			in.read(ucSeats, 0, 16);
			
			in.close();
			inArray.close();
		}
		catch(Exception ex)
		{
			
		}
	
	}

	// --------------------------------------------------------------------------------------------------------------------
	@Override
	public void LogPkt()
	{
		super.LogPkt();
		
		strLog = "";
		
		strLog += "MaxClients: " + iMaxClients + "\n";
		strLog += "PortBase: " + iPortBase + "\n";
		strLog += "Seats: ";
		for(int i=0; i<16; i++)
		{
			// Masking with 0xFF prints a byte such as -1 as "ff" instead of the sign-extended
			// "ffffffff". Values are not zero-padded, so 5 prints as "5".
			strLog += Integer.toHexString(ucSeats[i] & 0xFF) + " : ";
		}
		
		 Log.e("[WiFi GO!] Function Status", strLog);
	}
}
