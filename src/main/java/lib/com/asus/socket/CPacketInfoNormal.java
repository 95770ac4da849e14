/*
 * Adds a payload of the data length, then the command code, each written low byte first, after the
 * common header.
 */
package lib.com.asus.socket;

public class CPacketInfoNormal extends CEasyRemotePacketInfo
{
    public short nCmdCode = 0;
	
	public CPacketInfoNormal()
	{
	}
	
    protected void serializeData()
    {
    	try
    	{
	    	out.writeShort(swapShort(nDataLength));
	    	out.writeShort(swapShort(nCmdCode));
    	}
    	catch (Exception e)
    	{
    	}
    }
}
