/*
 * Builds and parses the body of one cloud item packet, which follows the file packet header that
 * the superclass handles. serialize writes the superclass header, then three ints, then five
 * length-prefixed strings padded to fixed char counts, then the selection flag. Deserialize takes
 * the first 156 bytes as the header and reads the rest in the same order. Every int and char goes
 * through the inherited swapInt or swapChar on both write and read, so the two methods must keep
 * the same field order and slot sizes.
 */
package com.teltario.wifi.go.wi_cloud.packet;

import com.teltario.wifi.go.wi_file.packet.WGPktHeaderFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class WGPktCloudItemInfo extends WGPktHeaderFile 
{
	/**
	 * Equals the 156 header bytes that Deserialize expects plus the 868-byte body set in iDataLen.
	 */
	public static final int		iCloudItemInfoSize = 1024;
	public int		iTotalNum;		// 總數目
	public int		iCurIndex;		// 在總數目中,此物件的 index
	
	public int		iCloudID;		// 此雲端項目的ID
	/**
	 * Count of meaningful chars in wszID; serialize writes zeros past it, and each Len field below
	 * pairs with its array the same way.
	 */
	public int		iIDLen;
	public char[]	wszID;			// 此雲端項目的字串ID
	public int		iTitleLen;
	public char[]	wszTitle;		// 此雲端項目的名稱
	public int		iDateLen;
	public char[]	wszDate;		// 此雲端項目的日期
	public int		iSizeLen;
	public char[]	wszSize;		// 此雲端項目的檔案大小
	public int		iTypeLen;
	public char[]	wszType;		// 此雲端項目的檔案類別
	public int		iSelected;		// 此雲端項目是否被選中
	
	public WGPktCloudItemInfo()
	{
		super();
		
		// The body is 12 bytes for three ints, then 4 + 256*2 = 516 for the ID, 4 + 64*2 = 132 for
		// the title, 68 each for date, size and type, and 4 for the flag: 12 + 516 + 132 + 204 + 4
		// = 868.
		iDataLen = 868;
		iCloudID = 0;
		
		iIDLen = 0;
		wszID = new char[256];
		for(int i = 0 ; i < 256 ; i++)
			wszID[i] = 0;
		
		iTitleLen = 0;
		wszTitle = new char[64];
		for(int i = 0 ; i < 64 ; i++)
			wszTitle[i] = 0;
		
		iDateLen = 0;
		wszDate = new char[32];
		for(int i = 0 ; i < 32 ; i++)
			wszDate[i] = 0;
		
		iSizeLen = 0;
		wszSize = new char[32];
		for(int i = 0 ; i < 32 ; i++)
			wszSize[i] = 0;
		
		iTypeLen = 0;
		wszType = new char[32];
		for(int i = 0 ; i < 32 ; i++)
			wszType[i] = 0;
		
		// 預設為未選中
		iSelected = 0;
	}
	
	@Override
	public byte[] serialize() 
	{
		try
		{
	    	// The header bytes are copied out first; data is then replaced by the header followed
	    	// by the body.
	    	byte[] ucBuf = super.serialize();
	    	byte[] ucHeader = new byte[ucBuf.length];    	
	    	System.arraycopy(ucBuf, 0, ucHeader, 0, ucHeader.length);
	    	
	        outArray = new ByteArrayOutputStream();
	        out = new DataOutputStream(outArray);
	        
	        out.writeInt(swapInt(iTotalNum));
	        out.writeInt(swapInt(iCurIndex));
	        out.writeInt(swapInt(iCloudID));
	        
	        out.writeInt(swapInt(iIDLen));
	        // All 256 slots are written whatever iIDLen is, so the body size stays fixed. A length
	        // above 256 is written as given but only 256 chars follow, and a zero or negative
	        // length writes only padding.
	        for(int i = 0 ; i < 256 ; i++)
	        {
				if(i < iIDLen) // 例外處理，因為iLen大部分的情況下應該會小於256
					out.writeShort(swapChar(wszID[i]));
				else
					out.writeShort(0);
	        }

	        out.writeInt(swapInt(iTitleLen));
	        for(int i = 0 ; i < 64 ; i++)
	        {
				if(i < iTitleLen) // 例外處理，因為iLen大部分的情況下應該會小於64
					out.writeShort(swapChar(wszTitle[i]));
				else
					out.writeShort(0);
	        }
	        
	        out.writeInt(swapInt(iDateLen));
	        for(int i = 0 ; i < 32 ; i++)
	        {
				if(i < iDateLen) // 例外處理，因為iLen大部分的情況下應該會小於32
					out.writeShort(swapChar(wszDate[i]));
				else
					out.writeShort(0);
	        }
	        
	        out.writeInt(swapInt(iSizeLen));
	        for(int i = 0 ; i < 32 ; i++)
	        {
				if(i < iSizeLen) // 例外處理，因為iLen大部分的情況下應該會小於32
					out.writeShort(swapChar(wszSize[i]));
				else
					out.writeShort(0);
	        }
	        
	        out.writeInt(swapInt(iTypeLen));
	        for(int i = 0 ; i < 32 ; i++)
	        {
				if(i < iTypeLen) // 例外處理，因為iLen大部分的情況下應該會小於32
					out.writeShort(swapChar(wszType[i]));
				else
					out.writeShort(0);
 	        }
	        
	        out.writeInt(swapInt(iSelected));
	        
			out.flush();
	        
			out.close();
	        outArray.close();
			
			byte[] ucBody = outArray.toByteArray();
			
			// 整合出封包的 data
	        data = new byte[ucHeader.length + ucBody.length];
	        
	        System.arraycopy(ucHeader, 0, data, 0, ucHeader.length);
	        System.arraycopy(ucBody, 0, data, ucHeader.length, ucBody.length);
			
		    return data;
		} 
		catch(Exception e)
		{
		}
		// Any stream error ends up here, so null means serialization failed.
		return null;		
	}
	
	@Override
	public void Deserialize(byte[] data) 
	{
		try
		{
			// 檔案封包標頭長度為 156 bytes
	    	byte[] ucHeader = new byte[156];
	    	// A data array shorter than 156 bytes throws here, and the catch leaves every field
	    	// unchanged. A short body instead stops reading partway through, and the fields read
	    	// before that point keep their new values.
	    	System.arraycopy(data, 0, ucHeader, 0, ucHeader.length);
	    	super.Deserialize(ucHeader);    	
	    	
			byte[] ucBody = new byte[data.length - 156];
			System.arraycopy(data, 156, ucBody, 0, ucBody.length);	

	        inArray = new ByteArrayInputStream(ucBody);
	        in = new DataInputStream(inArray);

	        iTotalNum = swapInt(in.readInt());
	        iCurIndex = swapInt(in.readInt());
	        iCloudID = swapInt(in.readInt());
	        
	        iIDLen = swapInt(in.readInt());
	        // All 256 slots are read to stay aligned with the fixed layout. Slots at or past
	        // iIDLen are read only to advance the stream, and each later string loop works the
	        // same way.
	        for(int i = 0 ; i < 256 ; i++)
	        {
				if(i < iIDLen)
					wszID[i] = swapChar(in.readChar());
				else
					in.readChar();
	        }	        
	        iTitleLen = swapInt(in.readInt());
	        for(int i = 0 ; i < 64 ; i++)
	        {
				if(i < iTitleLen)
					wszTitle[i] = swapChar(in.readChar());
				else
					in.readChar();
	        }       
	        iDateLen = swapInt(in.readInt());
	        for(int i = 0 ; i < 32 ; i++)
	        {
				if(i < iDateLen)
					wszDate[i] = swapChar(in.readChar());
				else
					in.readChar();
	        }	        
	        iSizeLen = swapInt(in.readInt());
	        for(int i = 0 ; i < 32 ; i++)
	        {
				if(i < iSizeLen)
					wszSize[i] = swapChar(in.readChar());
				else
					in.readChar();
	        }	        
	        iTypeLen = swapInt(in.readInt());
	        for(int i = 0 ; i < 32 ; i++)
	        {
				if(i < iTypeLen)
					wszType[i] = swapChar(in.readChar());
				else
					in.readChar();
	        }
	        
	        iSelected = swapInt(in.readInt());
	        
			in.close();
	        inArray.close();
		}
		catch(Exception e)
		{

		}
	}
}
