/*
 * Packs and unpacks a fixed 16-byte packet header made of a 2-byte command ID, a 2-byte data
 * length, 8 reserved bytes and a 4-byte result, with each number passed through swapShort or
 * swapInt. serialize and Deserialize mirror each other field by field, and LogPkt prints the
 * current values.
 */
package com.teltario.wifi.go.main.packet;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import lib.com.asus.socket.NIOSocket.NIOPktBase;

public class WGPktHeader extends NIOPktBase
{
	/**
	 * Sum of the widths written by serialize: 2 + 2 + 8 + 4 = 16.
	 */
	public	static	final	int	iHeaderSize	=	16;
	protected	static	final	int	iReserveSize	=	8;
	
	protected String strLog = "";
	
	public short		nCmdID	;
	public short		nDataLen	;
	public byte[]		ucReserve	;
	
	public int			iResult	;

	public WGPktHeader()
	{
		nCmdID	=	0;
		nDataLen	=	0;
		ucReserve	=	new byte[iReserveSize];
		for( int i = 0 ; i < iReserveSize ; i++ )
			ucReserve[i] = 0;
		iResult = 0;
	}

	@Override
	public byte[] serialize()
	{
		byte [] bs= null;
		try 
		{
			outArray	=	new ByteArrayOutputStream();
			out	=	new DataOutputStream(outArray);
			
			// Deserialize reads the same four fields back in this exact order, so both methods
			// must change together.
			out.writeShort(swapShort(nCmdID));
			out.writeShort(swapShort(nDataLen));
			out.write(ucReserve);
			out.writeInt(swapInt(iResult));
			out.flush();
			out.close();
			outArray.close();
			data = outArray.toByteArray();
			bs = data;
		} catch (Exception e) {
		}
		// Still null if any write throws, so callers must handle a null result.
		return bs;
	}
	@Override
	public	void	Deserialize(byte[] unData)
	{
		try 
		{
			inArray	=	new ByteArrayInputStream(unData);
			in	=	new DataInputStream(inArray);
			nCmdID = swapShort(in.readShort());
			nDataLen = swapShort(in.readShort());
			// Fills the existing reserve array in place, which is why the constructor allocates
			// it.
			in.read(ucReserve,0,iReserveSize);
			iResult = swapInt(in.readInt());
			in.close();
			inArray.close();
		} 
		catch (Exception e) 
		{
		}
	}
	
	public void LogPkt()
	{
		strLog = "";
		strLog += "CmdID: ";
		strLog += Integer.toHexString(nCmdID);
		strLog += "\n";
		
		strLog += "DataLen: ";
		strLog += nDataLen;
		strLog += "\n";
		
		for( int i = 0 ; i < iReserveSize ; i++ )
		{
			// Masking with 0xFF makes a byte of -1 print as ff rather than ffffffff.
			strLog += Integer.toHexString( (int)ucReserve[i] & 0xFF );
			strLog += " : ";
		}
		strLog += "\n";
		
		strLog += "Result: ";
		strLog += Integer.toHexString(iResult);
		strLog += "\n";
		
		Log.e( "[WiFi GO!] WG Packet Header", strLog );
	}
}
