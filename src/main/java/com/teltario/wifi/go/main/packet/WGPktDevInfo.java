/*
 * Describes one device as a fixed-layout packet: a 16-byte header read and written by WGPktHeader,
 * then a 4-byte type, 32 sensor bytes, 32 function bytes and three length-prefixed 256-char
 * strings. serialize builds the header plus body into data, and Deserialize reads the same layout
 * back, clamping each string length. copy chains those two, IsTheSame compares name and IP, and
 * LogPkt prints the fields. Strings are zero-padded to full width, so the body keeps one size
 * while the arrays keep their constructed lengths.
 */
package com.teltario.wifi.go.main.packet;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class WGPktDevInfo extends WGPktHeader{
	
	public int iDevType;	
	public byte []ucSensors;
	
	// which functions are supported
	public byte[] ucFunctions;
	
	public int iMacLen;
	public char []wszMac;
	public int iIPLen;
	public char []wszIP;
	public int iDevNameLen;
	public char []wszDevName;
	public WGPktDevInfo()
	{
		// The body length is the full size minus the header: 1632 - 16 = 1616 bytes.
		nDataLen = iDevInfoSize - 16;
		iDevType = 0;
		ucSensors = new byte[WGPktCmd.SENSOR_MAX_NUM];
		for (int i=0;i < WGPktCmd.SENSOR_MAX_NUM;i++)
			ucSensors[i] = 0;
		
		// which functions are supported
		ucFunctions= new byte[WGPktCmd.FUNCTION_MAX_NUM];
		for (int i=0;i < WGPktCmd.FUNCTION_MAX_NUM;i++)
			ucFunctions[i] = 0;
		
		iMacLen = 0;
		wszMac = new char[WGPktCmd.MAXSTR_NORMAL];
		for ( int i = 0; i< WGPktCmd.MAXSTR_NORMAL;i++)
			wszMac[i] = 0;
		iIPLen = 0;
		wszIP = new char[WGPktCmd.MAXSTR_NORMAL];
		for ( int i = 0; i< WGPktCmd.MAXSTR_NORMAL;i++)
			wszIP[i] = 0;
		iDevNameLen = 0;
		wszDevName = new char[WGPktCmd.MAXSTR_NORMAL];
		for ( int i = 0; i< WGPktCmd.MAXSTR_NORMAL;i++ )
			wszDevName[i] = 0;
	}
	
	/**
	 * 16 + 4 + 32 + 32 + 3 * (4 + 256 * 2) = 1632 bytes, which stays under MAXPKT_MAIN's 2048.
	 */
	public static final int iDevInfoSize = 
		16 + 	//	header
		4 + 	//	out.writeInt(swapInt(iDevType));
		WGPktCmd.SENSOR_MAX_NUM * 1 + 	// out.write(ucSensors);
		WGPktCmd.FUNCTION_MAX_NUM * 1 + 	// out.write(ucFunctions);
		4 + WGPktCmd.MAXSTR_NORMAL * 2 + 	// out.writeInt(swapInt(iMacLen));
		4 + WGPktCmd.MAXSTR_NORMAL * 2 + 	// out.writeInt(swapInt(iIPLen));
		4 + WGPktCmd.MAXSTR_NORMAL * 2;		// out.writeInt(swapInt(iDevNameLen));
	
	/**
	 * Copies by a serialize/Deserialize round trip, so this object takes the other's header fields
	 * as well and keeps its own arrays rather than sharing the other's.
	 */
	public void copy(WGPktDevInfo m_DevInfo)
	{
		byte []pbDevInfo = m_DevInfo.serialize();
		//copy everything
		Deserialize(pbDevInfo);
	}
	
	/**
	 * Compares only the first iDevNameLen and iIPLen chars of each side. The type, MAC, sensors
	 * and functions are ignored, so two devices with equal name and IP count as the same.
	 */
	public boolean IsTheSame(WGPktDevInfo m_DevInfo)
	{
		boolean rtnValue=true;
		
		String sLthis = String.valueOf(wszDevName, 0, iDevNameLen);
		String sLthat = String.valueOf(m_DevInfo.wszDevName, 0, m_DevInfo.iDevNameLen);
		if( sLthis.compareTo(sLthat)!=0 )
			rtnValue=false;
		else
		{
			sLthis = String.valueOf(wszIP, 0, iIPLen);
			sLthat = String.valueOf(m_DevInfo.wszIP, 0, m_DevInfo.iIPLen);
			if( sLthis.compareTo(sLthat)!=0 )
				rtnValue=false;
		}
		
		return rtnValue;
	}
	
	@Override
	public byte[] serialize()
	{		
	
		try
		{
			//Get Header
			byte []ucTempBuff;
			ucTempBuff = super.serialize();
			byte []ucHeader = new byte[ucTempBuff.length];					
			System.arraycopy(ucTempBuff, 0, ucHeader, 0, ucHeader.length);
			
			//Get Body 
			outArray = new ByteArrayOutputStream();			
			out = new DataOutputStream(outArray);
			
			// Set out stream
			out.writeInt(swapInt(iDevType));
			out.write(ucSensors);
			
			out.write(ucFunctions);
			
			// Each string always emits MAXSTR_NORMAL two-byte units, zero-padded past its length.
			// For example, iMacLen 17 writes 17 chars and then 239 zeros, so the body size does
			// not depend on the string lengths.
			out.writeInt(swapInt(iMacLen));
			for(int i=0;i<WGPktCmd.MAXSTR_NORMAL;i++)
			{
				if (i < iMacLen)
					out.writeShort(swapChar(wszMac[i]));
				else
					out.writeShort(0);
			}
			out.writeInt(swapInt(iIPLen));
			for(int i=0;i<WGPktCmd.MAXSTR_NORMAL;i++)
			{
				if (i < iIPLen)
					out.writeShort(swapChar(wszIP[i]));
				else
					out.writeShort(0);
			}
			out.writeInt(swapInt(iDevNameLen));
			for(int i=0;i<WGPktCmd.MAXSTR_NORMAL;i++)
			{
				if (i < iDevNameLen)
					out.writeShort(swapChar(wszDevName[i]));
				else
					out.writeShort(0);
			}
			
			out.flush();
			out.close();
			outArray.close();
			
			/* Combine header and body */
			byte []ucBody = outArray.toByteArray();
			data = new byte[ucHeader.length + ucBody.length]; 
			
			System.arraycopy(ucHeader, 0, data, 0, ucHeader.length);
			System.arraycopy(ucBody, 0, data, ucHeader.length, ucBody.length);
			
			return data;
			
		}catch (Exception e) {
						
		}

		// Any exception while building the bytes ends here, so callers get null rather than a
		// partial array.
		return null;
	}
	
	@Override
	public void Deserialize(byte[] data)
	{
		// Input shorter than the layout throws inside the try and is silently caught. Fields read
		// before the failure stay updated and the rest keep their old values.
		try 
		{
			//Get Header
			byte []ucHeader = new byte[16];	
			System.arraycopy(data, 0, ucHeader, 0, ucHeader.length);
			
			super.Deserialize(ucHeader);
			
			//Get Body
			byte []bodyBuff = new byte[data.length - ucHeader.length];
			System.arraycopy(data, ucHeader.length, bodyBuff, 0, bodyBuff.length);		
			
			inArray = new ByteArrayInputStream(bodyBuff);
			in = new DataInputStream(inArray);			

			iDevType = swapInt(in.readInt());
			in.read(ucSensors,0, WGPktCmd.SENSOR_MAX_NUM);
			
			in.read(ucFunctions,0, WGPktCmd.FUNCTION_MAX_NUM);
			
			// The clamp keeps the length in 0..256, so a wire length of 300 becomes 256 and -5
			// becomes 0. The loop still reads all 256 chars so the next length field lines up.
			// Positions at or past the new length keep whatever they held before.
			iMacLen = clampStrLen(swapInt(in.readInt()));
			for(int i=0;i<WGPktCmd.MAXSTR_NORMAL;i++)
			{
				if (i < iMacLen)
					wszMac[i] = swapChar(in.readChar());
				else
					in.readChar();
			}
			
			iIPLen = clampStrLen(swapInt(in.readInt()));
			for(int i=0;i<WGPktCmd.MAXSTR_NORMAL;i++)
			{
				if (i < iIPLen)
					wszIP[i] = swapChar(in.readChar());
				else
					in.readChar();
			}
			
			iDevNameLen = clampStrLen(swapInt(in.readInt()));
			for(int i=0;i<WGPktCmd.MAXSTR_NORMAL;i++)
			{
				if (i < iDevNameLen)
					wszDevName[i] = swapChar(in.readChar());
				else
					in.readChar();
			}

			in.close();
			inArray.close();
			
		} catch (Exception e) {
			
		}

		return;
	}

	private static int clampStrLen(int iLen)
	{
		if (iLen < 0)
			return 0;
		if (iLen > WGPktCmd.MAXSTR_NORMAL)
			return WGPktCmd.MAXSTR_NORMAL;
		return iLen;
	}

	protected String strLog="";
	@Override
	public void LogPkt()
	{
		super.LogPkt();
		
		strLog="";
		strLog += "DevType: "+Integer.toHexString(iDevType)+"\n";
		//Sensors
		strLog += "Sensors: ";
		for (int i=0;i<WGPktCmd.SENSOR_MAX_NUM;i++)
		{
			// Masking with 0xFF prints byte -1 as "ff" rather than "ffffffff".
			strLog += Integer.toHexString(ucSensors[i] & 0xFF)+" : ";
		}
		strLog += "\n";
		
		//Functions
		strLog += "Functions: ";
		for (int i=0;i<WGPktCmd.FUNCTION_MAX_NUM;i++)
		{
			strLog += Integer.toHexString(ucFunctions[i] & 0xFF)+" : ";
		}
		strLog += "\n";
		
		// String.valueOf on the whole array includes the padding chars past the stored length.
		strLog += "Mac: ("+iMacLen +")"+String.valueOf(wszMac)+ "\n";
		strLog += "IP: ("+iIPLen +")"+String.valueOf(wszIP) + "\n";
		strLog += "DevName: ("+iDevNameLen +")"+String.valueOf(wszDevName) + "\n";
		
		Log.e("[WiFi GO!] Device Info", strLog);
	}

}
