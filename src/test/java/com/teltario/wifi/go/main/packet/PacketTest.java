/*
 * Round-trips two packet types through serialize and Deserialize and pins parts of their byte
 * layout. The header test checks the full 16 bytes with values stored low byte first; the
 * device-info test checks a few offsets and then equality through IsTheSame.
 */
package com.teltario.wifi.go.main.packet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PacketTest
{
	@Test
	public void headerComesBackEqualAndIsLittleEndian()
	{
		WGPktHeader hdr = new WGPktHeader();
		hdr.nCmdID = 0x0101;
		hdr.nDataLen = 0x20;
		hdr.iResult = 0xF000;
		byte[] bytes = hdr.serialize();
		assertEquals(WGPktHeader.iHeaderSize, bytes.length);
		// 0x0101 fills bytes 0 and 1, 0x20 sits at byte 2, and 0xF000 shows as 0x00 at byte 12 and
		// 0xF0 at byte 13, low byte first.
		assertArrayEquals(new byte[] {0x01, 0x01, 0x20, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, (byte) 0xF0, 0, 0}, bytes);

		WGPktHeader back = new WGPktHeader();
		back.Deserialize(bytes);
		assertEquals(0x0101, back.nCmdID);
		assertEquals(0x20, back.nDataLen);
		assertEquals(0xF000, back.iResult);
	}

	@Test
	public void deviceInfoComesBackEqual()
	{
		WGPktDevInfo dev = new WGPktDevInfo();
		dev.nCmdID = 16641;
		dev.ucReserve[3] = 0x20;
		dev.iDevType = 0x81;
		dev.ucFunctions[4] = 1;
		set(dev.wszMac, "aa:bb:cc:dd:ee:ff");
		dev.iMacLen = 17;
		set(dev.wszIP, "127.0.0.1");
		dev.iIPLen = 9;
		set(dev.wszDevName, "Office PC");
		dev.iDevNameLen = 9;
		byte[] bytes = dev.serialize();
		assertEquals(WGPktDevInfo.iDevInfoSize, bytes.length);
		// The device type's low byte sits at offset 16, straight after a 16-byte block the size of
		// the header.
		assertEquals((byte) 0x81, bytes[16]);
		// The MAC's chars start at offset 88 with two bytes each, low byte first, so 'a' is
		// followed by 0.
		assertEquals('a', bytes[88]);
		assertEquals(0, bytes[89]);

		WGPktDevInfo back = new WGPktDevInfo();
		back.Deserialize(bytes);
		assertEquals(16641, back.nCmdID);
		assertEquals(0x20, back.ucReserve[3]);
		assertEquals(0x81, back.iDevType);
		assertEquals(1, back.ucFunctions[4]);
		assertEquals("aa:bb:cc:dd:ee:ff", String.valueOf(back.wszMac, 0, back.iMacLen));
		assertTrue(back.IsTheSame(dev));
	}

	private static void set(char[] slot, String s)
	{
		// Copies the string into the start of the fixed-size char array; the rest stays 0 and the
		// length fields are set apart.
		s.getChars(0, s.length(), slot, 0);
	}
}
