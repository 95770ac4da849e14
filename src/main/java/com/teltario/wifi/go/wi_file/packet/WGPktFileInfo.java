/*
 * Holds a per-file information packet: header fields, five int fields, two length fields and a
 * 260-char path field. copyFromFileItem fills it from a FileItem. serialize writes the path as 260
 * two-byte chars, padding with zeros after iFilePathLen, and Deserialize reads the same layout
 * from offset 156.
 */
package com.teltario.wifi.go.wi_file.packet;

import com.teltario.wifi.go.wi_file.listItem.FileItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import lib.com.asus.fileHelp.FileHelp;

public class WGPktFileInfo extends WGPktHeaderFile
{
	//header
	public static final int iFileInfoSize=704;
	
	//data
	public int iFileExist;
	public int iFileCopyType;
	public int iFileRetainIndex;
	public int iFileSizeHigh;
	public int iFileSizeLow;
    public int iFileRootDirLen;
	public int iFilePathLen;
	public char[] wszFilePath;//[260]
	
	public WGPktFileInfo()
	{
		// 7 ints × 4 = 28, plus 260 chars × 2 = 520, gives 548.
		iDataLen=548;

		iFileExist=0;
		iFileCopyType=0;
		iFileRetainIndex=0;
		iFileSizeHigh=0;
		iFileSizeLow=0;
		iFileRootDirLen=0;
		iFilePathLen=0;
		wszFilePath=new char[260];
		for (int i=0;i<260;i++)
		{
			wszFilePath[i]=(char)0;
		}
	}
	
	
	/**
	 * Copies through serialize and Deserialize, so the path comes through as at most 260 chars.
	 */
	public void copy(WGPktFileInfo m_FileInfo)
	{
		byte[] pbFileInfo = m_FileInfo.serialize();
		this.Deserialize(pbFileInfo);
	}
	
	
	/**
	 * Resets the exist, copy-type and retain-index fields to 0. Only the length of the parent
	 * directory is kept, not the text. wszFilePath is replaced by an array exactly as long as the
	 * path, so it is no longer 260 chars.
	 */
	public void copyFromFileItem(FileItem m_File)
	{
		iFileExist = 0;
		iFileCopyType = 0;
		iFileRetainIndex = 0;
		iFileSizeHigh = FileHelp.getInstance().FileSizeToIntHigh(m_File.length());
		iFileSizeLow = FileHelp.getInstance().FileSizeToIntLow(m_File.length());
		String strRootDir = m_File.getParent();
		iFileRootDirLen = strRootDir.length();
		
		String strFilePath = m_File.getPath();
		wszFilePath = strFilePath.toCharArray();
		iFilePathLen =  strFilePath.length();
	}
	
	
	/**
	 * Returns header bytes followed by the data fields; returns null if anything throws.
	 */
	@Override
	public byte[] serialize()
	{
		byte[] ucBuf2;
		
		try
		{
			byte[] ucBuf = super.serialize();
			byte[] ucHeader = new byte[ucBuf.length];
			System.arraycopy(ucBuf,0,ucHeader,0,ucHeader.length);

			outArray = new ByteArrayOutputStream();
			out = new DataOutputStream(outArray);
			
			out.writeInt(swapInt(iFileExist));
			out.writeInt(swapInt(iFileCopyType));
			out.writeInt(swapInt(iFileRetainIndex));
			out.writeInt(swapInt(iFileSizeHigh));
			out.writeInt(swapInt(iFileSizeLow));

			out.writeInt(swapInt(iFileRootDirLen));
			out.writeInt(swapInt(iFilePathLen));

			
			// path is written as a fixed 260-char field, zero padded
			for (int i=0;i<260;i++)
			{
				// Example: for a 10-char path, chars 0–9 are written and 250 zero shorts follow. A
				// path longer than 260 chars is cut to its first 260.
				if (i<iFilePathLen)
				{
					out.writeShort(swapChar(wszFilePath[i]));
				}
				else
				{
					out.writeShort(0);
				}
			}

			out.flush();

	        out.close();
	        outArray.close();

	        ucBuf2 = outArray.toByteArray();
	        data = new byte[ucHeader.length+ucBuf2.length];
	        
	        System.arraycopy(ucHeader,0,data,0,ucHeader.length);
	        System.arraycopy(ucBuf2,0,data,ucHeader.length,ucBuf2.length);
	        
	        return data;
		}
		catch (Exception e)
		{
		}
		return null;
	}


	/**
	 * Header fields come from the first 156 bytes.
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
			in = new DataInputStream(inArray);
			
			iFileExist = swapInt(in.readInt());
			iFileCopyType = swapInt(in.readInt());
			iFileRetainIndex = swapInt(in.readInt());
			iFileSizeHigh = swapInt(in.readInt());
			iFileSizeLow = swapInt(in.readInt());

			iFileRootDirLen = swapInt(in.readInt());
			iFilePathLen = swapInt(in.readInt());

			
			// Padding chars are read and dropped. Entries of wszFilePath past iFilePathLen keep
			// whatever they held before, so readers must stop at iFilePathLen.
			for (int i=0;i<260;i++)
			{
				if (i<iFilePathLen)
				{
				    wszFilePath[i]=swapChar(in.readChar());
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
