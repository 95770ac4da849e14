/*
 * Holds the single keyboard/mouse client connection of the process. getInstance creates it on
 * first use, and Destroy drops it so that the next getInstance builds a new one. Connect sets the
 * packet size limit and then connects. CtrlPacket takes a framed packet, strips its header and
 * sends the body on.
 */
package com.teltario.wifi.go.wi_keyboard_mouse.socket;

import com.teltario.wifi.go.main.packet.WGPktCmd;
import com.teltario.wifi.go.main.socket.WGSktClient;

import lib.com.asus.socket.CNotifyInfo;
import lib.com.asus.socket.NIOSocket.NIOPktHeader;

/**
 * The keyboard/mouse seat connection: one per process, until Destroy.
 */
public class KMWiFiSocket extends WGSktClient
{
	private static KMWiFiSocket m_Instance = null;

	public static synchronized KMWiFiSocket getInstance()
	{
		if(m_Instance == null) {
			m_Instance = new KMWiFiSocket();
		}
		return m_Instance;
	}

	public void Connect(String strIP, int iPort)
	{
		SetMaxPktSize(WGPktCmd.MAXPKT_KEYBOARD_MOUSE);
		BeginConnect(strIP, iPort);
	}

	/**
	 * Queues an already framed packet; the frame header is written again on sending, so it is
	 * taken off here.
	 */
	public void CtrlPacket(int iCtrlType, CNotifyInfo m_Info)
	{
		// Example: a 10-byte frame with the 4-byte header leaves a body of 6. A frame that is only
		// a header, or shorter, gives 0 or less, and nothing is sent.
		int iBodyLen = m_Info.iCmdDataLength - NIOPktHeader.iPktHeaderSize;
		if(iBodyLen > 0) {
			byte[] pbtBody = new byte[iBodyLen];
			System.arraycopy(m_Info.pbt_CmdData, NIOPktHeader.iPktHeaderSize, pbtBody, 0, iBodyLen);
			SendData(iBodyLen, pbtBody);
		}
	}

	@Override
	public void Destroy()
	{
		super.Destroy();
		// Clearing under the class lock pairs with the synchronized getInstance, so a getInstance
		// call after Destroy returns a new instance.
		synchronized(KMWiFiSocket.class) {
			m_Instance = null;
		}
	}
}
