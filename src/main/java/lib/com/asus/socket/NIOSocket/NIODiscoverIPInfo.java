/*
 * Builds and parses discovery datagrams. serialize writes the client key and the first iIPLen
 * characters of wszIP as two fixed slots. ExtractIP parses a received datagram and adds its IP to
 * the list when the key matches, skipping duplicates. ClearIPList empties the list, and GetIPList
 * returns the list itself rather than a copy.
 */
package lib.com.asus.socket.NIOSocket;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.LinkedList;

/**
 * UDP discovery message: key length and key, then IP length and IP, each text in a slot of
 * iSlotSize UTF-16LE units. serialize() sends strClientKey, the sending side's key, with wszIP;
 * ExtractIP keeps only what carries strServerKey, the other side's key.
 */
public class NIODiscoverIPInfo extends NIOPktBase
{
	public static final int iSlotSize = 64;

	public int iPort;
	public String strServerKey;
	public String strClientKey;
	public char[] wszIP = new char[0];
	public int iIPLen = 0;

	/**
	 * Keeps insertion order; the contains check makes each add linear in the list size.
	 */
	private LinkedList<String> listIP = new LinkedList<String>();

	public NIODiscoverIPInfo(int iPortIn, String strServerKeyIn, String strClientKeyIn)
	{
		iPort = iPortIn;
		strServerKey = strServerKeyIn;
		strClientKey = strClientKeyIn;
	}

	@Override
	public byte[] serialize()
	{
		try {
			outArray = new ByteArrayOutputStream();
			out = new DataOutputStream(outArray);
			// Each slot is a 4-byte length plus 64 two-byte units, 132 bytes, so a datagram is 264
			// bytes.
			WriteText(strClientKey.toCharArray(), strClientKey.length());
			WriteText(wszIP, iIPLen);
			out.close();
			data = outArray.toByteArray();
		} catch(Exception e) {
			data = null;
		}
		return data;
	}

	private void WriteText(char[] wsz, int iLen) throws Exception
	{
		out.writeInt(swapInt(iLen));
		for(int i = 0; i < iSlotSize; i++) {
			// Units past iLen are filled with zeros, and at most iSlotSize characters are written.
			out.writeShort(swapChar(i < iLen ? wsz[i] : 0));
		}
	}

	private String ReadText() throws Exception
	{
		// All 64 units are read before the length is checked, so the stream stays aligned for the
		// next slot even when this one is rejected.
		int iLen = swapInt(in.readInt());
		char[] wsz = new char[iSlotSize];
		for(int i = 0; i < iSlotSize; i++) {
			wsz[i] = swapChar(in.readChar());
		}
		// A length outside 0..64 gives null, and the IP check below then drops the message.
		if(iLen < 0 || iLen > iSlotSize) {
			return null;
		}
		return new String(wsz, 0, iLen);
	}

	public void ClearIPList()
	{
		listIP.clear();
	}

	/**
	 * Keeps the IP of a message that carries the server key, once.
	 */
	public void ExtractIP(byte[] pbtData)
	{
		try {
			inArray = new ByteArrayInputStream(pbtData);
			in = new DataInputStream(inArray);
			String strKey = ReadText();
			String strIP = ReadText();
			in.close();
			// Calling equals on strServerKey keeps a null key from throwing. A short datagram ends
			// in an EOFException inside the try and is ignored.
			if(strServerKey.equals(strKey) && strIP != null && !listIP.contains(strIP)) {
				listIP.add(strIP);
			}
		} catch(Exception e) {
		}
	}

	public LinkedList<String> GetIPList()
	{
		return listIP;
	}
}
