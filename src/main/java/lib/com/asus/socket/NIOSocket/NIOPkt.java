/*
 * Keeps its own copy of the bytes, so the caller's buffer may change after SetData while the
 * packet waits.
 */
package lib.com.asus.socket.NIOSocket;

/**
 * One packet waiting in the send queue.
 */
public class NIOPkt
{
	byte[] pbtData = null;
	int iLen = 0;

	void SetData(byte[] data, int iOffset, int iLength)
	{
		pbtData = new byte[iLength];
		System.arraycopy(data, iOffset, pbtData, 0, iLength);
		iLen = iLength;
	}
}
