/*
 * Extends the 16-byte header with a password body made of a 4-byte length and 260 two-byte
 * character slots. serialize writes the header through the parent, then the body, and joins the
 * two. Deserialize hands the first 16 bytes to the parent and parses the rest.
 */
package com.teltario.wifi.go.main.packet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class WGPktPWInfo extends WGPktHeader
{
	/**
	 * Header plus the body length set as nDataLen: 4 + 260 × 2 = 524, and 16 + 524 = 540.
	 */
	public static final int iPWInfoSize = 540;
	public int iPasswordLen;
	public char[] wszPassword;
	
	public WGPktPWInfo()
	{
		this.nDataLen = 524;
		iPasswordLen = 0;
		wszPassword = new char[260];
		for( int i = 0 ; i < 260 ; i++ )
			wszPassword[i] = 0;		
	}
	
	@Override
	public byte[] serialize()
	{
		byte [] data= null;
		try 
		{
			// The parent call also overwrites this.data, so it must run before this.data is
			// rebuilt below.
			byte[] ucHeader = super.serialize();
			byte[] ucHeaderEx = new byte[ucHeader.length];
			System.arraycopy(ucHeader, 0, ucHeaderEx, 0, ucHeaderEx.length);
			
			outArray	=	new ByteArrayOutputStream();
			out	=	new DataOutputStream(outArray);
			out.writeInt(swapInt(iPasswordLen));
			for( int i = 0 ; i < 260 ; i++ )
			{
				// Slots from iPasswordLen upward are written as zero, so the body always holds 520
				// character bytes; the loop bound caps any length above 260.
				if( i < iPasswordLen )
					out.writeShort(swapChar(wszPassword[i]));
				else
					out.writeShort(0);
			}
			
			out.flush();
			out.close();
			outArray.close();
			data = outArray.toByteArray();

			byte[] ucExtension = new byte[data.length];
			System.arraycopy(data, 0, ucExtension, 0, ucExtension.length);
			
			this.data = new byte[ucHeaderEx.length + ucExtension.length];
			System.arraycopy(ucHeaderEx, 0, this.data, 0, ucHeaderEx.length);
			System.arraycopy(ucExtension, 0, this.data, ucHeaderEx.length, ucExtension.length);

			return this.data;
			
		} catch (Exception e) {
			return data;
		}
	}
	@Override
	public	void	Deserialize(byte[] unData)
	{
		try 
		{
			byte[] ucHeaderEx = new byte[iHeaderSize];
			System.arraycopy(unData, 0, ucHeaderEx, 0, ucHeaderEx.length);
			
			super.Deserialize(ucHeaderEx);
			
			byte[] ucExtension = new byte[unData.length - iHeaderSize];
			System.arraycopy(unData, iHeaderSize, ucExtension, 0, ucExtension.length);
			
			inArray	=	new ByteArrayInputStream(ucExtension);
			in	=	new DataInputStream(inArray);
			iPasswordLen = swapInt(in.readInt());
			for( int i = 0 ; i < 260 ; i++ )
			{
				// Every slot is consumed even past the length so the stream stays aligned; slots
				// that are not read into keep their earlier contents.
				if( i < iPasswordLen )
					wszPassword[i] = swapChar(in.readChar());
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
