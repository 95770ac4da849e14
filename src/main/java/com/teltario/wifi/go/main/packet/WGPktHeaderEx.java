/*
 * Packs and unpacks a 24-byte extended header: four 4-byte integers (command ID, data length and
 * two results), each passed through swapInt, followed by 8 reserved bytes. Deserialize reads the
 * fields in the same order that serialize writes them.
 */
package com.teltario.wifi.go.main.packet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import lib.com.asus.socket.NIOSocket.NIOPktBase;

public class WGPktHeaderEx extends NIOPktBase
{
	/**
	 * Four ints plus the reserve: 4 × 4 + 8 = 24.
	 */
	protected	static	final	int	iHeaderExSize	=	24;
	protected	static	final	int	iReserveSize	=	8;
	
	public	int			iCmdID		;
	public	int			iDataLen	;
	public	int			iResult1	;
	public	int			iResult2;
	public	byte[]		ucReserve	;
	
	public WGPktHeaderEx()
	{
		iCmdID		=	0;
		iDataLen	=	0;
		ucReserve	=	new byte[iReserveSize];
		for( int i = 0 ; i < iReserveSize ; i++ )
			ucReserve[i] = 0;
		iResult1 = 0;
		iResult2 = 0;
	}

	@Override
	public byte[] serialize()
	{
		byte[] unData = null;
		try 
		{
			outArray	=	new ByteArrayOutputStream();
			out	=	new DataOutputStream(outArray);

			out.writeInt(swapInt(iCmdID));
			out.writeInt(swapInt(iDataLen));
			// Unlike the 16-byte header, the result fields come before the reserved bytes here.
			out.writeInt(swapInt(iResult1));
			out.writeInt(swapInt(iResult2));
			out.write(ucReserve);
			out.flush();
			out.close();
			outArray.close();
			data = outArray.toByteArray();
			unData = data;
			
			return unData;
		} catch (Exception e) {
			// Null when a write fails before the byte array is built.
			return unData;
		}

	}
	@Override
	public	void	Deserialize(byte[] unData)
	{
		try 
		{
			inArray	=	new ByteArrayInputStream(unData);
			in	=	new DataInputStream(inArray);
			iCmdID = swapInt(in.readInt());
			iDataLen = swapInt(in.readInt());
			iResult1 = swapInt(in.readInt());
			iResult2 = swapInt(in.readInt());
			in.read(ucReserve,0,iReserveSize);
			in.close();
			inArray.close();
		} 
		catch (Exception e) 
		{
		}
	}
}
