/*
 * Reads and writes one cloud device entry with no header: status, ID, root ID (256 chars) and name
 * (64 chars). Each text field is an int length followed by fixed zero-padded 16-bit chars, and
 * each int and char passes through swapInt or swapChar. WGPktCloudDevList places five of these
 * entries in fixed slots of iCloudDevInfoSize bytes.
 */
package com.teltario.wifi.go.wi_cloud.packet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import lib.com.asus.socket.NIOSocket.NIOPktBase;

public class WGPktCloudDevInfo extends NIOPktBase
{
	/**
	 * 656 = four ints (16 bytes) + 256 + 64 chars at 2 bytes each (640 bytes), which is exactly
	 * what serialize writes.
	 */
	public final static int iCloudDevInfoSize = 656;
	
	public int iStatus;
	public int iID;
	
	public int iRootIDLen;
	public char[] wszRootID;
	
	public int iNameLen;
	public char[] wszName;
	
	public WGPktCloudDevInfo() 
	{
		iStatus = 0;
		iID = 0;
		
		iRootIDLen = 0;
		wszRootID = new char[256];
		for(int i = 0 ; i < 256 ; i++)
		{
			wszRootID[i] = 0;
		}
		
		iNameLen = 0;
		wszName = new char[64];
		for(int i = 0 ; i < 64 ; i++)
		{
			wszName[i] = 0;
		}
	}
	
	public byte[] serialize()
	{
		try
		{
			outArray = new ByteArrayOutputStream();
			out = new DataOutputStream(outArray);
			
			out.writeInt(swapInt(iStatus));
			out.writeInt(swapInt(iID));
			
			out.writeInt(swapInt(iRootIDLen));
			// Always 256 chars, so the name field starts at a fixed offset of 524 bytes.
			for(int i = 0 ; i < 256 ; i++)
			{
				if(i < iRootIDLen)
				{
					out.writeShort(swapChar(wszRootID[i]));
				}
				else
				{
					out.writeShort(0);
				}
			}
			
			out.writeInt(swapInt(iNameLen));
			for(int i = 0 ; i < 64 ; i++)
			{
				if(i < iNameLen)
				{
					out.writeShort(swapChar(wszName[i]));
				}
				else
				{
					out.writeShort(0);
				}
			}
			out.flush();
			out.close();
			
			outArray.close();
			byte[] ucData = outArray.toByteArray();
			
		    return ucData;
		} 
		catch (Exception e)
		{
		}
		return null;
	}
	
	public void Deserialize(byte[] data)
	{
		try 
		{
			inArray = new ByteArrayInputStream(data);
		    in = new DataInputStream(inArray);
		    
		    iStatus = swapInt(in.readInt());
		    iID = swapInt(in.readInt());
		    
		    iRootIDLen = swapInt(in.readInt());
		    // Every slot is read, so the name length is read at the right offset. Slots past the
		    // new length keep their old chars.
		    for(int i = 0 ; i < 256 ; i++)
			{
				if(i < iRootIDLen)
				{
					wszRootID[i] = swapChar(in.readChar());
				}
				else
				{
					in.readChar();
				}
			}
			
		    iNameLen = swapInt(in.readInt());
		    for(int i = 0 ; i < 64 ; i++)
			{
				if(i < iNameLen)
				{
					wszName[i] = swapChar(in.readChar());
				}
				else
				{
					in.readChar();
				}
			}
		    
		    in.close();
		    inArray.close();
		} 
		catch (Exception e)
		{
		}
	}
}
