/*
 * Client socket that asks a device for its details and gathers saved device addresses.
 * QueryDeviceInfo sends a 16-byte header with command 0x0101 and no body, wrapped by AddNIOHeader.
 * It then reads a fixed-size reply, decodes it as WGPktDevInfo and appends it to listDevs.
 * AddSavedDevice merges IPs from the stored device history into listValidIP without duplicates.
 */
package com.teltario.wifi.go.main.socket;

import com.teltario.wifi.go.main.devHistoryMgr;
import com.teltario.wifi.go.main.packet.WGPktDevInfo;
import com.teltario.wifi.go.main.packet.WGPktHeader;

import java.io.EOFException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.LinkedList;

import lib.com.asus.socket.NIOSocket.NIOPktHeader;
import lib.com.asus.socket.NIOSocket.NIOSktClient;

public class WGSktClient extends NIOSktClient
{
	protected WGSktClient()
	{
	}
	
	@Override
	public void Destroy()
	{	
		super.Destroy();
	}
	
	@Override
	public void QueryDeviceInfo(Socket m_Socket)
	{
		InputStream iStream;
		OutputStream oStream	;
		
		try
		{
			iStream = m_Socket.getInputStream();
			oStream = m_Socket.getOutputStream();
			
			if( iStream != null && oStream != null )
			{
				WGPktHeader m_Header	=	new WGPktHeader();
				m_Header.nCmdID	=	0x0101;
				m_Header.nDataLen	=	0;
				byte[] ucWGHead = m_Header.serialize();
				byte[] ucSend = AddNIOHeader(ucWGHead, ucWGHead.length);
				oStream.write(ucSend);				
				
				int iRecvLength = 0;
				int iCurPos = 0;
				// NIO header followed by the device info body
				byte[] unDevInfoPkt = new byte[NIOPktHeader.iPktHeaderSize + 1632];
				// One read can return fewer bytes than asked, so this loops until the NIO header
				// plus the 1632-byte body has arrived; end of stream throws into the catch and
				// leaves listDevs unchanged.
				do
				{
					iRecvLength = iStream.read(unDevInfoPkt, iCurPos, unDevInfoPkt.length - iCurPos);
					if( iRecvLength < 0 )
						throw new EOFException();
					iCurPos += iRecvLength;
				}
				while( iCurPos < unDevInfoPkt.length );
				
		    	byte[] unDevInfo = new byte[1632];
		    	System.arraycopy(unDevInfoPkt, NIOPktHeader.iPktHeaderSize,
		    				unDevInfo, 0, unDevInfo.length);

				
				WGPktDevInfo m_DevInfo = new WGPktDevInfo();
				m_DevInfo.Deserialize(unDevInfo);
				
				listDevs.add(m_DevInfo);
					
				// Closing either stream of a java.net.Socket also closes the socket itself.
				iStream.close();
				oStream.close();
			}
			
		}
		catch( Exception e)
		{
			e.printStackTrace();
		}
	
	}

	@Override
	public	void	AddSavedDevice()
	{
		devHistoryMgr m_devHistoryMgr;
		m_devHistoryMgr = new devHistoryMgr();
		m_devHistoryMgr.LoadList();
		LinkedList<WGPktDevInfo> listDevHistory = m_devHistoryMgr.GetDevList();
		if( listDevHistory == null )
			return;
		
		for( int i = 0 ; i < listDevHistory.size() ; i++)
		{
			WGPktDevInfo m_DevInfoInList = listDevHistory.get(i);
			// Only the first iIPLen characters of wszIP form the address.
			String strIPSaved = String.copyValueOf(m_DevInfoInList.wszIP, 0, m_DevInfoInList.iIPLen);
			
			if( listValidIP.contains(strIPSaved) == false)
				listValidIP.add(strIPSaved);	
		}
	}
}
