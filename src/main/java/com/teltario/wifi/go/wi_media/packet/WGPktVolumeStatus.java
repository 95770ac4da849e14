/*
 * Converts a two-int volume record (mute flag and level) to and from an 8-byte buffer, passing
 * each int through the inherited swapInt helper, with no header added or stripped.
 */
package com.teltario.wifi.go.wi_media.packet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import lib.com.asus.socket.NIOSocket.NIOPktBase;

public class WGPktVolumeStatus extends NIOPktBase
{
    public static final int iVolumeStatusSize = 8;

    public int iMute;
    public int iValue;
	public WGPktVolumeStatus()
	{
		iMute = 2;
		iValue = 0;
	}

    public byte[] serialize()
    {
    	try
    	{
    		outArray = new ByteArrayOutputStream();
    		out = new DataOutputStream(outArray);
 
    		out.writeInt(swapInt(iMute));
    		out.writeInt(swapInt(iValue));

    		out.flush();
    		out.close();
    		outArray.close();
    		data = outArray.toByteArray();
    		return data;
    	}
		catch(Exception e)
		{
		}
		
		// Reached only when a write throws, so callers get null.
		return null;
    }

    public void Deserialize(byte[] data)
    {
    	try
    	{
    		inArray = new ByteArrayInputStream(data);
			in = new DataInputStream(inArray);
 
    		// A buffer under 8 bytes makes readInt throw and the exception is swallowed, so fields
    		// read before the failure keep their new values and the rest keep their old ones.
    		iMute = swapInt(in.readInt());
    		iValue = swapInt(in.readInt());

			in.close();
			inArray.close();
    	}
		catch(Exception e)
		{
		}
    }
}
