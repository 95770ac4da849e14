/*
 * Converts a cloud action record to and from bytes. The layout is a 156-byte header handled by
 * WGPktHeaderFile, then a body with the source cloud ID, source item ID, target cloud ID, target
 * item ID and title. Each text field is an int length followed by a fixed run of 16-bit chars
 * (256, 256 and 260), zero-padded past the length. Every int and char goes through swapInt or
 * swapChar. Exceptions are swallowed: serialize then returns null, and Deserialize keeps whatever
 * fields it had read.
 */
package com.teltario.wifi.go.wi_cloud.packet;

import com.teltario.wifi.go.wi_file.packet.WGPktHeaderFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class WGPktCloudActionInfo extends WGPktHeaderFile 
{
	/**
	 * 1720 = 156 header bytes + a 1564-byte body: five ints (20 bytes) plus 256 + 256 + 260 chars
	 * at 2 bytes each (1544 bytes).
	 */
	public final static int iCloudActionInfoSize = 1720;
	
	public int iSrcCloudID;
	
	public int iSrcItemIDLen;
	public char[] wszSrcItemID;
	
	public int iTargetCloudID;
	
	public int iTargetItemIDLen;
	public char[] wszTargetItemID;
	
	public int iTitleLen;
	public char[] wszTitle;
	
	public WGPktCloudActionInfo() 
	{
		// The header's iDataLen becomes the body length, 1720 - 156 = 1564.
		iDataLen = iCloudActionInfoSize - 156;
	
		iSrcCloudID = 0;
		
		iSrcItemIDLen = 0;
		wszSrcItemID = new char[256];
		for(int i = 0 ; i < 256 ; i++)
		{
			wszSrcItemID[i] = 0;
		}
		
		iTargetCloudID = 0;
		
		iTargetItemIDLen = 0;
		wszTargetItemID = new char[256];
		for(int i = 0 ; i < 256 ; i++)
		{
			wszTargetItemID[i] = 0;
		}
		
		iTitleLen = 0;
		wszTitle = new char[260];
		for(int i = 0 ; i < 260 ; i++)
		{
			wszTitle[i] = 0;
		}
	}
	
	public byte[] serialize()
	{
		try
		{
			// The header bytes come first, so header fields must be set before this call.
			byte[] ucBuf = super.serialize();
			
			byte[] ucHeader = new byte[ucBuf.length];
		    System.arraycopy(ucBuf,0,ucHeader,0,ucHeader.length);
		    
		    outArray = new ByteArrayOutputStream();
			out = new DataOutputStream(outArray);
			
			out.writeInt(swapInt(iSrcCloudID));
			
			out.writeInt(swapInt(iSrcItemIDLen));
			// Exactly 256 chars are always written so the fields after this one keep fixed
			// offsets. Slots past the length are written as zeros, not as the array's contents.
			for(int i = 0 ; i < 256 ; i++)
			{
				if(i < iSrcItemIDLen)
				{
					out.writeShort(swapChar(wszSrcItemID[i]));
				}
				else
				{
					out.writeShort(0);
				}
			}
			
			out.writeInt(swapInt(iTargetCloudID));
			
			out.writeInt(swapInt(iTargetItemIDLen));
			for(int i = 0 ; i < 256 ; i++)
			{
				if(i < iTargetItemIDLen)
				{
					out.writeShort(swapChar(wszTargetItemID[i]));
				}
				else
				{
					out.writeShort(0);
				}
			}
			
			out.writeInt(swapInt(iTitleLen));
			for(int i = 0 ; i < 260 ; i++)
			{
				if(i < iTitleLen)
				{
					out.writeShort(swapChar(wszTitle[i]));
				}
				else
				{
					out.writeShort(0);
				}
			}
			out.flush();
			out.close();
			
			outArray.close();
			byte[] ucBody = outArray.toByteArray();
			
		    // The result is also kept in the inherited data field.
		    data = new byte[ucHeader.length + ucBody.length];
		    System.arraycopy(ucHeader,0,data,0,ucHeader.length);
		    System.arraycopy(ucBody,0,data,ucHeader.length,ucBody.length);
		    
			return data;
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
			// Input shorter than 156 bytes throws here, and the exception is swallowed before any
			// field changes.
			byte[] ucBuf = new byte[156];
			System.arraycopy(data, 0, ucBuf, 0, ucBuf.length);
			super.Deserialize(ucBuf);
			
			byte[] ucBody = new byte[data.length - 156];
			System.arraycopy(data, 156, ucBody, 0, ucBody.length);
			
			inArray = new ByteArrayInputStream(ucBody);
		    in = new DataInputStream(inArray);
		    
		    iSrcCloudID = swapInt(in.readInt());
		    
		    iSrcItemIDLen = swapInt(in.readInt());
		    // All 256 chars are consumed so the next field is read at the right offset. Array
		    // slots past the new length are not cleared and keep their old chars.
		    for(int i = 0 ; i < 256 ; i++)
			{
				if(i < iSrcItemIDLen)
				{
					wszSrcItemID[i] = swapChar(in.readChar());
				}
				else
					in.readChar();
			}
			
		    iTargetCloudID = swapInt(in.readInt());
		    
		    iTargetItemIDLen = swapInt(in.readInt());
		    for(int i = 0 ; i < 256 ; i++)
			{
				if(i < iTargetItemIDLen)
				{
					wszTargetItemID[i] = swapChar(in.readChar());
				}
				else
					in.readChar();
			}
			
		    iTitleLen = swapInt(in.readInt());
		    for(int i = 0 ; i < 260 ; i++)
			{
				if(i < iTitleLen)
				{
					wszTitle[i] = swapChar(in.readChar());
				}
				else
					in.readChar();
			}
		    
		    in.close();
		    inArray.close();
		} 
		catch (Exception e)
		{
		}
	}
}
