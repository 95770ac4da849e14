/*
 * Checks two parts of the socket layer with JUnit. The frame header must write the body length as
 * four little-endian bytes and read it back from the start of a larger buffer. UDP discovery must
 * collect each answering server address once and ignore the sender's own broadcast.
 */
package lib.com.asus.socket.NIOSocket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.teltario.wifi.go.main.packet.WGPktCmd;

import java.util.Arrays;

import org.junit.Test;

public class NIOSocketTest
{
	@Test
	public void frameHeaderIsTheBodyLengthLittleEndianAndReadsFromTheStartOfTheBuffer()
	{
		NIOPktHeader hdr = new NIOPktHeader();
		hdr.iDataLen = 0x0102;
		byte[] bytes = hdr.serialize();
		assertArrayEquals(new byte[] {0x02, 0x01, 0, 0}, bytes);
		assertEquals(NIOPktHeader.iPktHeaderSize, bytes.length);

		// Byte 4 lies just past the header, so reading back 0x0102 unchanged shows that
		// Deserialize uses only the first iPktHeaderSize bytes.
		byte[] readBuffer = Arrays.copyOf(bytes, 2048);
		readBuffer[4] = 0x7F;
		NIOPktHeader back = new NIOPktHeader();
		back.Deserialize(readBuffer);
		assertEquals(0x0102, back.iDataLen);
	}

	@Test
	public void discoveryKeepsEachServerIPOnceAndDropsTheClientsOwnMessage()
	{
		NIODiscoverIPInfo phone = new NIODiscoverIPInfo(WGPktCmd.PORT_UDP, WGPktCmd.strServerKey, WGPktCmd.strClientKey);
		phone.wszIP = "10.0.0.7".toCharArray();
		phone.iIPLen = 8;
		// the PC answers with its own key: the server key
		NIODiscoverIPInfo pc = new NIODiscoverIPInfo(WGPktCmd.PORT_UDP, WGPktCmd.strClientKey, WGPktCmd.strServerKey);
		pc.wszIP = "10.0.0.2".toCharArray();
		pc.iIPLen = 8;
		// Padded to MAXPKT_UDP bytes, like every other buffer handed to ExtractIP here.
		byte[] answer = Arrays.copyOf(pc.serialize(), WGPktCmd.MAXPKT_UDP);

		phone.ClearIPList();
		phone.ExtractIP(Arrays.copyOf(phone.serialize(), WGPktCmd.MAXPKT_UDP));
		phone.ExtractIP(answer);
		phone.ExtractIP(answer);
		phone.ExtractIP(new byte[WGPktCmd.MAXPKT_UDP]);
		assertEquals(Arrays.asList("10.0.0.2"), phone.GetIPList());
	}
}
