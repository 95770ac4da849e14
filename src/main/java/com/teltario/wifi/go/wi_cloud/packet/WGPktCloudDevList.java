/*
 * Carries a list of cloud devices. The layout is a 156-byte header, an int iDevNum, then five
 * WGPktCloudDevInfo slots of 656 bytes each, written in full whatever the count. Deserialize takes
 * the header from the front, the last 3280 bytes as the five slots, and whatever lies between as
 * the body.
 */
package com.teltario.wifi.go.wi_cloud.packet;

import com.teltario.wifi.go.wi_file.packet.WGPktHeaderFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class WGPktCloudDevList extends WGPktHeaderFile
{
	/**
	 * 3440 = 156 header + 4 for iDevNum + 5 * 656 slot bytes.
	 */
	public static final int iCloudDevListSize = 3440;
	
	public int iDevNum;
	public WGPktCloudDevInfo[] p_CloudDevInfo;
	
	public WGPktCloudDevList()
	{
		// Body length: 3440 - 156 = 3284.
		iDataLen = iCloudDevListSize - 156;
		
		iDevNum = 0;
		p_CloudDevInfo = new WGPktCloudDevInfo[5];
		for(int i = 0 ; i < 5 ; i++)
		{
			p_CloudDevInfo[i] = new WGPktCloudDevInfo();
		}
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
			
			out.writeInt(swapInt(iDevNum));
			out.flush();
			out.close();
			
			outArray.close();
			byte[] ucBody = outArray.toByteArray();
			
			byte[] ucCloudDevInfo = new byte[5 * WGPktCloudDevInfo.iCloudDevInfoSize];
			for(int i = 0 ; i < 5 ; i++)
			{
				byte[] ucCloudDevInfoBuf = p_CloudDevInfo[i].serialize();
			    // Slot i begins at i * 656, so slot 2 begins at 1312 within the slot block.
			    System.arraycopy(ucCloudDevInfoBuf, 0, ucCloudDevInfo, i * WGPktCloudDevInfo.iCloudDevInfoSize, ucCloudDevInfoBuf.length);
			}
			
			int iCurPos = 0;
		    data = new byte[ucHeader.length + ucBody.length + 5 * WGPktCloudDevInfo.iCloudDevInfoSize];
		    System.arraycopy(ucHeader, 0, data, iCurPos, ucHeader.length);
		    
		    iCurPos += ucHeader.length;
		    System.arraycopy(ucBody, 0, data, iCurPos, ucBody.length);
		    
		    iCurPos += ucBody.length;
		    System.arraycopy(ucCloudDevInfo, 0, data, iCurPos, 5 * WGPktCloudDevInfo.iCloudDevInfoSize);
		    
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
			byte[] ucBuf = new byte[156];
			System.arraycopy(data, 0, ucBuf, 0, ucBuf.length);
			super.Deserialize(ucBuf);
			
			// For a 3440-byte packet this is 3440 - 156 - 3280 = 4, just iDevNum. Input shorter
			// than 3436 bytes gives a negative size, and that exception is swallowed after the
			// header has already been read.
			byte[] ucBody = new byte[data.length - ucBuf.length - 5 * WGPktCloudDevInfo.iCloudDevInfoSize];
			System.arraycopy(data, ucBuf.length, ucBody, 0, ucBody.length);
			
			inArray = new ByteArrayInputStream(ucBody);
		    in = new DataInputStream(inArray);
		    
		    iDevNum = swapInt(in.readInt());
		    
		    in.close();
		    inArray.close();
		    
		    // Slots begin right after the body: at 160 for a full-size packet, then 816, 1472 and
		    // so on.
		    int iCurPos = ucBody.length + ucBuf.length;
		    
		    byte[] ucCloudDevInfo = new byte[WGPktCloudDevInfo.iCloudDevInfoSize];
		    for(int i = 0 ; i < 5 ; i++)
		    {
		    	// One buffer serves every slot, because each entry's Deserialize reads it fully
		    	// into its own fields before the next copy overwrites it.
		    	System.arraycopy(data, iCurPos, ucCloudDevInfo, 0, ucCloudDevInfo.length);
		    	p_CloudDevInfo[i].Deserialize(ucCloudDevInfo);
		    	
		    	iCurPos += ucCloudDevInfo.length;
		    }
		} 
		catch (Exception e)
		{
		}
	}
}
