// Stand-in PC program (stub, not part of the app): reads and writes the app's TCP frames.
package pc;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import lib.com.asus.socket.NIOSocket.NIOPktHeader;

/** One packet per frame: the app's NIOPktHeader (the body length), then the body. */
public final class Frames
{
	private Frames()
	{
	}

	/** The next frame's body, or null when the peer has closed. Empty frames are skipped, as the app does. */
	public static byte[] read(InputStream in) throws IOException
	{
		DataInputStream din = new DataInputStream(in);
		while (true) {
			byte[] head = new byte[NIOPktHeader.iPktHeaderSize];
			try {
				din.readFully(head);
			} catch (java.io.EOFException e) {
				return null;
			}
			NIOPktHeader hdr = new NIOPktHeader();
			hdr.Deserialize(head);
			if (hdr.iDataLen < 0) {
				throw new IOException("bad frame length " + hdr.iDataLen);
			}
			if (hdr.iDataLen > 0) {
				byte[] body = new byte[hdr.iDataLen];
				din.readFully(body);
				return body;
			}
		}
	}

	public static void write(OutputStream out, byte[] body) throws IOException
	{
		NIOPktHeader hdr = new NIOPktHeader();
		hdr.iDataLen = body.length;
		synchronized (out) {
			out.write(hdr.serialize());
			out.write(body);
			out.flush();
		}
	}
}
