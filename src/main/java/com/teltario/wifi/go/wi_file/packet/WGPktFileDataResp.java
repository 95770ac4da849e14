/*
 * Holds the acknowledgement for a file-data packet: the same header and the same six int fields as
 * WGPktFileData, but without the data buffer. CopyFromFileData builds it from a received data
 * packet, and serialize and Deserialize use the same 156-byte header split.
 */
package com.teltario.wifi.go.wi_file.packet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class WGPktFileDataResp extends WGPktHeaderFile
{
	/**
	 * 180 = 156 header bytes + 24 data bytes.
	 */
	public static final int iFileInfoSize=180;
	
	//data
	public int lProgress;
	public int iFileSizeHigh;
	public int iFileSizeLow;
	public int iFilePosHigh;
	public int iFilePosLow;
	public int iFileDataLen;
	
	public WGPktFileDataResp()
	{
		// Six 4-byte ints = 24 bytes.
		iDataLen=24;
		
		lProgress=0;
		iFileSizeHigh=0;
		iFileSizeLow=0;
		iFilePosHigh=0;
		iFilePosLow=0;
		iFileDataLen=0;
	}


	/**
	 * Copies the six data fields and the GUID from a data packet. Other header fields, such as the
	 * command ID, are left as they are. The GUID copy uses the source array's length, so
	 * this.wszGUID must be at least that long.
	 */
	public void CopyFromFileData(WGPktFileData m_FileData)
	{
		this.lProgress=m_FileData.lProgress;
		this.iFileSizeHigh=m_FileData.iFileSizeHigh;
		this.iFileSizeLow=m_FileData.iFileSizeLow;
		this.iFilePosHigh=m_FileData.iFilePosHigh;
		this.iFilePosLow=m_FileData.iFilePosLow;
		this.iFileDataLen=m_FileData.iFileDataLen;
		this.iGUIDLen=m_FileData.iGUIDLen;
		System.arraycopy(m_FileData.wszGUID,0,this.wszGUID,0,m_FileData.wszGUID.length);
	}
	
	
	/**
	 * Writes the header bytes followed by the six swapped ints; returns null if anything throws.
	 */
	@Override
	public byte[] serialize()
	{
		byte[] ucBuf2;
		byte[] bs = null;
		
		try
		{
			byte[] ucBuf = super.serialize();
			byte[] ucHeader = new byte[ucBuf.length];
			System.arraycopy(ucBuf,0,ucHeader,0,ucHeader.length);

			outArray = new ByteArrayOutputStream();
			out = new DataOutputStream(outArray);

			out.writeInt(swapInt(lProgress));
			out.writeInt(swapInt(iFileSizeHigh));
			out.writeInt(swapInt(iFileSizeLow));
			out.writeInt(swapInt(iFilePosHigh));
			out.writeInt(swapInt(iFilePosLow));
			out.writeInt(swapInt(iFileDataLen));

			out.flush();

	        out.close();
	        outArray.close();

	        ucBuf2 = outArray.toByteArray();
	        data = new byte[ucHeader.length+ucBuf2.length];
	        
	        System.arraycopy(ucHeader,0,data,0,ucHeader.length);
	        System.arraycopy(ucBuf2,0,data,ucHeader.length,ucBuf2.length);
	        bs = data;
		}
		catch (Exception e)
		{
		}
		return bs;
	}


	/**
	 * The first 156 bytes are the header; the next 24 are read as the six ints. A shorter array
	 * throws, and the exception is swallowed.
	 */
	public void Deserialize(byte[] data)
	{
		try
		{
			byte[] ucHeader = new byte[156];
			System.arraycopy(data,0,ucHeader,0,ucHeader.length);
			super.Deserialize(ucHeader);
			
			byte[] ucBuf = new byte[data.length - 156];
			System.arraycopy(data,156,ucBuf,0,ucBuf.length);
			
			inArray = new ByteArrayInputStream(ucBuf);
			in= new DataInputStream(inArray);
			lProgress = swapInt(in.readInt());
			iFileSizeHigh = swapInt(in.readInt());
			iFileSizeLow = swapInt(in.readInt());
			iFilePosHigh = swapInt(in.readInt());
			iFilePosLow = swapInt(in.readInt());
			iFileDataLen = swapInt(in.readInt());
			
			in.close();
			inArray.close();
		}
		catch (Exception e)
		{
		}
	}
}
