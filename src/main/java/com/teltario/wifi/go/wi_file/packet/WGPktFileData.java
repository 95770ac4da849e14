/*
 * Holds one file-data packet: the common header, six int fields of position and size information,
 * and a fixed 65280-byte buffer. serialize appends these after the header bytes, and Deserialize
 * reads them back from offset 156.
 */
package com.teltario.wifi.go.wi_file.packet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class WGPktFileData extends WGPktHeaderFile
{
	//header
	public static final int iFileInfoSize= 65460;
	
	
	//data
	public int lProgress;
	public int iFileSizeHigh;
	public int iFileSizeLow;
	public int iFilePosHigh;
	public int iFilePosLow;
	public int iFileDataLen;//变动长度
	/**
	 * Always 65280 bytes; iFileDataLen records how many of them are meaningful.
	 */
	public byte[] ucFileData;//[65280]

	
	public WGPktFileData()
	{
		// 6 ints × 4 = 24 bytes, plus 65280 = 65304.
		iDataLen=65304;   //   4+4*5 + 65280byte

		lProgress=0;
		iFileSizeHigh=0;
		iFileSizeLow=0;
		iFilePosHigh=0;
		iFilePosLow=0;
		iFileDataLen=0;
		ucFileData=new byte[65280];
		
		for (int i=0;i<65280;i++)
		{
			ucFileData[i]=(byte)0;
		}
	}
	
	
	/**
	 * Copies by round-tripping the other packet through serialize and Deserialize, so header
	 * fields are copied as well as data fields.
	 */
	public void copy(WGPktFileData m_FileData)
	{
		byte[] pbFileData = m_FileData.serialize();
		this.Deserialize(pbFileData);
	}
	
	
	@Override
	public byte[] serialize()
	{
		byte[] ucBuf2;
		byte[] bs = null;
		
		try
		{
			byte[] ucBuf = super.serialize();
			byte[] ucHeader = new byte[ucBuf.length];
			System.arraycopy(ucBuf,0,ucHeader,0,ucHeader.length);////把buffer  数组里面的值取出来  并复制到ucHeader里面

			outArray = new ByteArrayOutputStream();
			out = new DataOutputStream(outArray);

			out.writeInt(swapInt(lProgress));
			out.writeInt(swapInt(iFileSizeHigh));
			out.writeInt(swapInt(iFileSizeLow));
			out.writeInt(swapInt(iFilePosHigh));
			out.writeInt(swapInt(iFilePosLow));
			out.writeInt(swapInt(iFileDataLen));

			out.write(ucFileData);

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
	 * The first 156 bytes are taken as the header. The data that follows is read into the existing
	 * ucFileData array, and exceptions are swallowed, leaving the fields partly filled.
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
			
			in.read(ucFileData,0,65280);
			
			in.close();
			inArray.close();
		}
		catch (Exception e)
		{
		}
	}
}
