/*
 * Base for packet types, with a serialize that returns null and helpers that reverse byte order;
 * swapShort turns 0x1234 into 0x3412.
 */
package lib.com.asus.socket;

public class CPacketInfoBase
{
    public byte[] serialize()
    {
    	return null;
    }
    
    protected int swapInt(int v)
    {
    	return ((v >> 24) & 0xff) | ((v << 24) & 0xff000000) | ((v << 8) & 0xff0000) | ((v >> 8) & 0xff00); 
    }
    
    protected short swapShort(short v)
    {
    	return (short) (((v >> 8) & 0xff) | ((v << 8) & 0xff00));
    }
    
    protected char swapChar(char v)
    {
    	return (char) (((v >> 8) & 0xff)| ((v << 8) & 0xff00));
    }
}
