/*
 * Builds and parses a fixed frame: a group byte, a function byte, six reserve bytes, the subclass
 * payload and a two-byte checksum. serialize and Deserialize run the header, data and checksum
 * hooks in that order on fresh data streams, and subclasses override only the data hooks. Stream
 * errors are swallowed rather than thrown, so serialize can return null.
 */
package lib.com.asus.socket;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class CEasyRemotePacketInfo extends CPacketInfoBase
{

	//    FOR NORMAL MODE PARAMETER
	protected byte byReserveSize = 6;
	protected ByteArrayOutputStream outArray = null;
	protected DataOutputStream out = null;
	protected byte[] data = null;

    protected ByteArrayInputStream inArray = null;
    protected DataInputStream in = null;
    protected String strResultInfo = "";
    
    public byte ucGroupID = 0;
    public byte ucFunctionID = 0;
    public short nDataLength;    
    public byte[] puc_Reserve = new byte[byReserveSize];
    public short nCheckSum;
	
	public CEasyRemotePacketInfo()
	{
		for(int iCount = 0; iCount < byReserveSize; iCount ++)
			puc_Reserve[iCount] = 0;
		nCheckSum = 0;
	}
	
	public byte[] serialize()
	{
		byte[] abyData = null;
		try
		{
			outArray = new ByteArrayOutputStream();
			out = new DataOutputStream(outArray);
			
			serializeHeader();
			serializeData();
			serializeCheckSum();			
			
			out.flush();
			out.close();
			outArray.close();
			
			data = outArray.toByteArray();
			// Overwrites the two checksum bytes that were just written, so the value in nCheckSum
			// never reaches the output.
			MakeCheckSum(data);
			
			abyData = data;
		}
		catch (Exception e)
		{
		}	
		
		return abyData;
	}
	
    protected void serializeHeader()
    {
		try
		{		
			out.writeByte(ucGroupID);
			out.writeByte(ucFunctionID);
			out.write(puc_Reserve);
		}
		catch (Exception e)
		{
		}
    }

    protected void serializeData()
    {
    }
    
    protected void serializeCheckSum()
    {
    	try
    	{    		
	    	// Calling swapShort before the big-endian writeShort puts the low byte first on the
	    	// wire: 0x0102 is written as 0x02, 0x01.
	    	out.writeShort(swapShort(nCheckSum));
    	}
    	catch (Exception e)
    	{
    	}
    }

	/**
	 * XORs every byte except the last two into one byte, stores it in the second-to-last byte and
	 * zeros the last. For bytes 0x01, 0x02, 0x04 followed by two checksum bytes, the result is
	 * 0x07, 0x00. The array needs at least two bytes.
	 */
	protected void MakeCheckSum(byte[] data)
	{
		byte btCheckSum = data[0];
		for(int iCount = 1; iCount < data.length - 2; iCount ++)
		{
			btCheckSum = (byte)(data[iCount] ^ btCheckSum);
		}
		
		data[data.length - 2] = btCheckSum;
		data[data.length - 1] = 0x00;
	}
    
    
    public void Deserialize(byte [] data)
    {
		try
		{
			inArray = new ByteArrayInputStream(data);
			in = new DataInputStream(inArray);			
			
			DeserializeHeader();
			DeserializeData();
			DeserializeCheckSum();
			
            in.close();
            inArray.close();
		}
		catch (Exception e)
		{
		}	
    }

	protected void DeserializeHeader()
	{
		try
		{
            ucGroupID = in.readByte();
            ucFunctionID = in.readByte();
            
            in.read(puc_Reserve, 0, byReserveSize);
		}
		catch (Exception e)
		{
		}
    }

	protected void DeserializeData()
	{
    }

	protected void DeserializeCheckSum()
	{
    	try
    	{
	    	// Reverses the swap done on write, so the stored bytes 0x07, 0x00 read back as 0x0007.
	    	nCheckSum = swapShort(in.readShort());
    	}
    	catch (Exception e)
    	{
    	}
    }
	
    public void LogPacketInfo()
    {
    	LogHeaderPacketInfo();
    	LogDataPacketInfo();

    	strResultInfo += "CheckSum:"+ Integer.toHexString(nCheckSum & 0xFFFF) +" ; ";
    	Log.e("@@@@@@ Print Packet Result @@@@@@", strResultInfo);
    }
    
    protected void LogHeaderPacketInfo()
    {
    	strResultInfo += "Group:" +Integer.toHexString(ucGroupID & 0xFF) +" ; ";
    	strResultInfo += "Function:" + Integer.toHexString(ucFunctionID & 0xFF) +" ; ";
    	strResultInfo += "Reserve:";
    	for(int count = 0; count < byReserveSize; count ++)
    		strResultInfo += Integer.toHexString(puc_Reserve[count] & 0xFF) +" ; ";
    }

    protected void LogDataPacketInfo()
    {
    }	
}
