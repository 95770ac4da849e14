/*
 * Writes and reads the 4-byte frame length. serialize returns the swapped int, or null if writing
 * fails. Deserialize reads only the first iPktHeaderSize bytes.
 */
package lib.com.asus.socket.NIOSocket;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * TCP frame header: the length of the body that follows, a 4-byte little-endian int.
 */
public class NIOPktHeader extends NIOPktBase
{
	public static int iPktHeaderSize = 4;

	public int iDataLen = 0;

	@Override
	public byte[] serialize()
	{
		try {
			outArray = new ByteArrayOutputStream();
			out = new DataOutputStream(outArray);
			out.writeInt(swapInt(iDataLen));
			out.close();
			data = outArray.toByteArray();
		} catch(Exception e) {
			data = null;
		}
		return data;
	}

	/**
	 * Reads the header from the start of unData; the rest of the array is ignored.
	 */
	@Override
	public void Deserialize(byte[] unData)
	{
		try {
			inArray = new ByteArrayInputStream(unData, 0, iPktHeaderSize);
			in = new DataInputStream(inArray);
			iDataLen = swapInt(in.readInt());
			in.close();
		} catch(Exception e) {
			// -1 marks a header that could not be read, such as from an array shorter than 4
			// bytes, so a caller can test for a negative length.
			iDataLen = -1;
		}
	}
}
