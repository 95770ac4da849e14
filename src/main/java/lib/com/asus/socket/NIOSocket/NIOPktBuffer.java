/*
 * The fields are package-private and filled by the socket code; ResetData sets the expected length
 * back to one header.
 */
package lib.com.asus.socket.NIOSocket;

/**
 * Read buffer of one frame: it first waits for a header, then for header plus body.
 */
public class NIOPktBuffer
{
	byte[] pbtData;
	int iTotalLen;
	int iCurLen;

	NIOPktBuffer(int iMaxPktSize)
	{
		pbtData = new byte[iMaxPktSize];
		ResetData();
	}

	void ResetData()
	{
		iCurLen = 0;
		iTotalLen = NIOPktHeader.iPktHeaderSize;
	}
}
