/*
 * Observer payload; SetData copies the given range into a new array, so the sender can reuse its
 * buffer.
 */
package lib.com.asus.socket.NIOSocket;

import lib.com.asus.socket.CNotifyInfo;

/**
 * What observers receive: a result code (type 0) or one received packet body (type 1) and the port.
 */
public class NIONotifyInfo extends CNotifyInfo
{
	public int iPort = 0;
	public byte[] pbtData = null;

	public void SetData(byte[] src, int iOffset, int iLen)
	{
		pbtData = new byte[iLen];
		System.arraycopy(src, iOffset, pbtData, 0, iLen);
	}
}
