/*
 * A subclass builds a packet in serialize by writing to out over outArray and keeps the bytes in
 * data. It parses by reading from in over inArray in Deserialize, which does nothing here.
 */
package lib.com.asus.socket.NIOSocket;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import lib.com.asus.socket.CPacketInfoBase;

/**
 * Base of every packet: the streams subclasses write and read through, and the swap helpers that
 * make the wire little-endian.
 */
public class NIOPktBase extends CPacketInfoBase
{
	protected ByteArrayOutputStream outArray;
	protected DataOutputStream out;
	protected ByteArrayInputStream inArray;
	protected DataInputStream in;
	protected byte[] data;

	public void Deserialize(byte[] unData)
	{
	}
}
