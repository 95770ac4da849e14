/*
 * Runs a TCP client over a non-blocking NIO channel that exchanges length-prefixed packets, and
 * finds devices on the local network through a UDP broadcast followed by a TCP probe of each
 * replying address. ThreadCtrlBase workers call back into ThreadRun, which picks its branch from
 * the thread id: connect, selector pass, notification delivery, broadcast discovery, or one
 * per-address probe. Outgoing packets pass through m_PktsSend, and received bodies and status
 * codes pass through m_Notifys to the notify thread, which posts each one to the main looper so
 * Observers are notified on the UI thread. SetMaxPktSize must run before a connection starts
 * reading, since the read path fills m_ReadBuffer.
 */
package lib.com.asus.socket.NIOSocket;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Observable;
import java.util.Set;

import lib.com.asus.genericsQueue.GenericsQueue;
import lib.com.asus.network.NetworkHelp;
import lib.com.asus.synchonizeItem.SynchonizeInt;
import lib.com.asus.thread.ThreadCtrlBase;

public class NIOSktClient extends Observable implements ThreadCtrlBase.ThreadRunListener
{
	/**
	 * Status codes placed in NIONotifyInfo.btNotifyCode by InsertNotifyResult and delivered to
	 * Observers; the handler also closes the connection for RESULT_DISCONNECTED and
	 * RESULT_CONNECT_FAILED.
	 */
	public static final byte RESULT_CONNECT_SUCCESS = 0x11;
	public static final byte RESULT_CONNECT_FAILED = 0x12;
	public static final byte RESULT_RECV_COMMAND = 0x13;
	public static final byte RESULT_DISCONNECTED = 0x14;
	public static final byte RESULT_FIND_DEVICES_FINISH = 0x15;

	public static final int SEND_NORMAL = 1;
	public static final int SEND_TILL_FINISH = 2;

	public static final int ACTION_READ = 1;
	public static final int ACTION_WRITE = 2;
	public static final int ACTION_PLUS_ONE = 3;

	protected static final byte MSGP1_PROC_NOTIFY = 0x01;

	//Socket settings
	protected int iMaxPktSize = 1024;

	//Socket Data
	protected NIOPktBuffer m_ReadBuffer = null;

	//Thread
	protected static final int iMsgWhat = 15;
	/**
	 * Ids handed to ThreadCtrlBase and passed back to ThreadRun to choose the switch branch, so
	 * every id must be distinct.
	 */
	protected static final int iTH_ConnectID = 0x1001;
	protected static final int iTH_HandleKeyID = 0x1002;
	protected static final int iTH_NotifyID = 0x1003;

	protected static final int iTH_MultiCastID = 0xA800;

	/**
	 * Probe thread ids span this base plus 0x00 to 0xFF, and the low byte is the index into
	 * listValidIP; for example, 0xA003 probes listValidIP.get(3).
	 */
	protected static final int iTH_FindDevsIDBase = 0xA000;

	protected ThreadCtrlBase mTH_Connect = null;
	protected ThreadCtrlBase mTH_HandleKey = null;
	protected ThreadCtrlBase mTH_Notify = null;

	protected ThreadCtrlBase mTH_MultiCastIP = null;

	//NIODiscoverIPInfo
	public LinkedList<String> listValidIP = new LinkedList<String>();
	protected NIODiscoverIPInfo m_DiscoverIPInfo = null;
	private String strIPHead = "";

	//device settings
	protected ThreadCtrlBase[] pTH_FindDevs = null;
	/**
	 * Shared counter of finished probes. Each probe thread, and each skipped address, bumps it,
	 * and whoever reaches listValidIP.size() queues RESULT_FIND_DEVICES_FINISH.
	 */
	protected SynchonizeInt m_DevsOK = new SynchonizeInt();
	public LinkedList<Object> listDevs = new LinkedList<Object>();

	//server location
	private String strIP = "";
	private int iPort = 0;

	//Send and notify queues
	protected GenericsQueue<NIOPkt> m_PktsSend = new GenericsQueue<NIOPkt>();
	/**
	 * Filled by the key thread and by InsertNotifyResult, drained one item per pass by
	 * ProcNotifyThread.
	 */
	protected GenericsQueue<NIONotifyInfo> m_Notifys = new GenericsQueue<NIONotifyInfo>();

	//NIO Setting
	protected SocketChannel m_SktChannel = null;
	protected Selector m_Selector = null;
	protected SelectionKey m_SelKey = null;

	//Constructor
	protected NIOSktClient()
	{
		m_PktsSend.Clear();
		m_Notifys.Clear();

		// The connect thread gets true as its third argument and the routine threads get false;
		// ThreadRun handles a single connect attempt but only one select pass per HandleKey call.
		mTH_Connect = new ThreadCtrlBase(iTH_ConnectID, this, true);
		mTH_HandleKey = new ThreadCtrlBase(iTH_HandleKeyID, this, false);
		mTH_Notify = new ThreadCtrlBase(iTH_NotifyID, this, false);
	}

	//Destroy
	public void Destroy()
	{
		// Sockets and routine threads are shut before the references are dropped, so no thread is
		// left using the channel.
		CloseSktData();

		mTH_Connect = null;
		mTH_HandleKey = null;
		mTH_Notify = null;
	}

	protected void CloseSktData()
	{
		StopRoutineThread();
		CloseSocket();
	}

	/**
	 * Set Max packet size
	 *
	 * @param iMaxPktSizeIn
	 */
	public void SetMaxPktSize(int iMaxPktSizeIn)
	{
		// Reallocates only when there is no buffer or the size changes; a new buffer drops any
		// partly read packet.
		if(m_ReadBuffer == null || iMaxPktSize != iMaxPktSizeIn) {
			iMaxPktSize = iMaxPktSizeIn;
			m_ReadBuffer = new NIOPktBuffer(iMaxPktSize);
		}
	}

	/**
	 * push packet to queue and send it later
	 *
	 * @param iSize
	 * @param data
	 */
	public void SendData(int iSize, byte[] data)
	{
		NIOPkt[] p_PktBuf = new NIOPkt[1];
		p_PktBuf[0] = new NIOPkt();
		p_PktBuf[0].SetData(data, 0, iSize);

		// The packet is only queued here; the writable branch of the key thread takes it later,
		// prefixes the header and writes it.
		m_PktsSend.CtrlQueue(1, p_PktBuf);
	}

	protected void CloseSocket()
	{
		try {
			// The key is cancelled before the selector and channel are closed, and each step is
			// skipped if that object was never created.
			if(m_SelKey != null) {
				m_SelKey.cancel();
			}

			if(m_Selector != null && m_Selector.isOpen()) {
				m_Selector.close();
			}

			if(m_SktChannel != null && m_SktChannel.isOpen()) {
				m_SktChannel.close();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	protected void StartRoutineThread()
	{
		mTH_HandleKey.startThread();
		mTH_Notify.startThread();
	}

	protected void StopRoutineThread()
	{
		// The queues are cleared first, so callers that then call
		// InsertNotifyResult(RESULT_DISCONNECTED) still get that notice delivered.
		m_PktsSend.Clear();
		m_Notifys.Clear();

		if(mTH_HandleKey != null) {
			mTH_HandleKey.stopThread();
		}

		if(mTH_Notify != null) {
			mTH_Notify.stopThread();
		}
	}

	protected void StartConnectThread()
	{
		mTH_Connect.startThread();
	}

	protected void StopConnectThread()
	{
		mTH_Connect.stopThread();
	}

	//Find Devices
	public boolean BeginFindDevs(int iPortIn, NIODiscoverIPInfo m_DiscoverInfo)
	{
		boolean fResult = false;
		iPort = iPortIn;
		listValidIP.clear();
		listDevs.clear();

		// Discovery proceeds only when the network status and the local-address lookup both return
		// 0; otherwise the result is false and no thread starts.
		if(NetworkHelp.getInstance().GetNetworkStatus() == 0) {
			m_DiscoverIPInfo = new NIODiscoverIPInfo(m_DiscoverInfo.iPort, m_DiscoverInfo.strServerKey, m_DiscoverInfo.strClientKey);

			String[] strIP = new String[1];
			if(NetworkHelp.getInstance().GetLocalIPAddr(strIP) == 0) {
				m_DiscoverIPInfo.wszIP = strIP[0].toCharArray();
				m_DiscoverIPInfo.iIPLen = strIP[0].length();

				// The broadcast thread performs the UDP round, then starts the per-address probes
				// in its timeout handler.
				mTH_MultiCastIP = new ThreadCtrlBase(iTH_MultiCastID, this, true);
				mTH_MultiCastIP.startThread();

				fResult = true;
			}
		}
		return fResult;
	}

	public void StopFindDevs()
	{
	}

	public void QueryDeviceInfo(Socket m_Socket)
	{
	}

	//connect to server
	public void BeginConnect(String strIPIn, int iPortIn)
	{
		// The old routine threads and socket are shut before the new target is stored, so the
		// earlier key thread cannot act on the new channel.
		StopRoutineThread();
		CloseSocket();
		strIP = strIPIn;
		iPort = iPortIn;
		StartConnectThread();
	}

	public void ThreadRun(int iID)
	{
		// Probe branch: connects with a 5-second timeout, queries, closes, then counts itself done
		// whether or not the connect worked. These ids match no case in the switch below.
		if(iID >= iTH_FindDevsIDBase && iID < iTH_FindDevsIDBase + 0x100) {
			int iIndex = iID & 0xFF;
			String strIPAll = "";
			Socket m_Socket = null;
			try {
				strIPAll = listValidIP.get(iIndex);
				m_Socket = new Socket();
				m_Socket.connect(new InetSocketAddress(strIPAll, iPort), 5000);

				QueryDeviceInfo(m_Socket);

				m_Socket.close();
			} catch(Exception e) {
				e.printStackTrace();
			}

			// The count reaching the list size marks the last probe, which queues the finish
			// result.
			int iValue = m_DevsOK.CtrlItem(3, 0);
			if(iValue == listValidIP.size()) {
				InsertNotifyResult(RESULT_FIND_DEVICES_FINISH);
			}
		}

		switch(iID) {
		case iTH_ConnectID:
			try {
				InetAddress m_ServerAddr = InetAddress.getByName(strIP);

				m_SktChannel = SocketChannel.open();
				// The connect blocks on the socket with a 10-second timeout, and only afterwards
				// is the channel switched to non-blocking for selector use.
				m_SktChannel.socket().connect(new InetSocketAddress(m_ServerAddr, iPort), 10000);
				m_SktChannel.configureBlocking(false);

				m_Selector = Selector.open();
				// Registered for both read and write, so the key thread is woken whenever the
				// channel can send, and drains the send queue on each such wakeup.
				m_SelKey = m_SktChannel.register(m_Selector, SelectionKey.OP_READ | SelectionKey.OP_WRITE);

				InsertNotifyResult(RESULT_CONNECT_SUCCESS);

				// The connect-success notice is queued before the routine threads start;
				// InsertNotifyResult starts the notify thread itself if needed.
				StartRoutineThread();
			} catch(Exception e) {
				e.printStackTrace();
				// A failure is reported only while mTH_Connect still reports running.
				if(mTH_Connect.IsThreadRun()) {
					InsertNotifyResult(RESULT_CONNECT_FAILED);
				}
			}
			break;
		case iTH_HandleKeyID:
			try {
				if(m_Selector.select() > 0) {
					Set<SelectionKey> mapKey = m_Selector.selectedKeys();
					Iterator<SelectionKey> iter = mapKey.iterator();
					while(iter.hasNext()) {
						SelectionKey mSelKeyBuf = iter.next();
						// Selected keys stay in the set until removed, so without this the same
						// key would be handled again on the next select.
						iter.remove();

						if(mSelKeyBuf.isReadable()) { //Read
							long lRetLen = 0;
							SocketChannel mChannelBuf = (SocketChannel) mSelKeyBuf.channel();
							// The read is sized to what the current stage lacks, header or body,
							// so bytes of the next packet stay in the socket. For example, a
							// 100-byte body after a header of H bytes is read until iCurLen
							// reaches H + 100.
							int iRemainSize = m_ReadBuffer.iTotalLen - m_ReadBuffer.iCurLen;
							if(iRemainSize > 0) {
								ByteBuffer bBufRead = ByteBuffer.allocate(iRemainSize);
								lRetLen = mChannelBuf.read(bBufRead);
								if(lRetLen > 0) {
									System.arraycopy(bBufRead.array(), 0, m_ReadBuffer.pbtData, m_ReadBuffer.iCurLen, (int) lRetLen);
									m_ReadBuffer.iCurLen += lRetLen;
									if(m_ReadBuffer.iCurLen == m_ReadBuffer.iTotalLen) {
										// A full buffer whose target is still the header size
										// means only the header has arrived; any other full buffer
										// holds a complete header plus body.
										if(m_ReadBuffer.iTotalLen == NIOPktHeader.iPktHeaderSize) {
											NIOPktHeader m_PktHdr = new NIOPktHeader();
											m_PktHdr.Deserialize(m_ReadBuffer.pbtData);
											// Rejects a negative length or a body larger than
											// pbtData can hold after the header, which would
											// otherwise overrun the array copy.
											if(m_PktHdr.iDataLen < 0 || m_PktHdr.iDataLen > m_ReadBuffer.pbtData.length - NIOPktHeader.iPktHeaderSize) {
												Log.e("WiFi GO!", "Invalid packet length = " + m_PktHdr.iDataLen);
												StopRoutineThread();
												CloseSocket();
												InsertNotifyResult(RESULT_DISCONNECTED);
												break;
											}
											// Extends the target length to header plus body, and
											// reading continues into the same array. A header with
											// iDataLen 0 carries no body, so the buffer is reset
											// for the next header, as the sender sends no empty
											// packet either.
											m_ReadBuffer.iTotalLen = m_PktHdr.iDataLen + NIOPktHeader.iPktHeaderSize;
											if(m_PktHdr.iDataLen == 0) {
												m_ReadBuffer.ResetData();
											}
										} else {
											NIONotifyInfo[] p_Notify = new NIONotifyInfo[1];
											p_Notify[0] = new NIONotifyInfo();
											// The body is copied out starting after the header,
											// with length iTotalLen minus the header size, and
											// then the buffer is reset to wait for the next
											// header.
											p_Notify[0].SetData(m_ReadBuffer.pbtData, NIOPktHeader.iPktHeaderSize, m_ReadBuffer.iTotalLen - NIOPktHeader.iPktHeaderSize);
											p_Notify[0].iPort = iPort;
											m_Notifys.CtrlQueue(1, p_Notify);

											m_ReadBuffer.ResetData();
										}
									}
								} else {
									// A read of 0 or -1 (end of stream) is treated as a closed
									// peer.
									StopRoutineThread();
									CloseSocket();
									InsertNotifyResult(RESULT_DISCONNECTED);
								}
							}
						} else if(mSelKeyBuf.isWritable()) {
							NIOPkt[] p_PktSend = new NIOPkt[1];
							p_PktSend[0] = new NIOPkt();
							// Takes at most one queued packet per writable wakeup.
							if(m_PktsSend.CtrlQueue(2, p_PktSend)) {
								if(p_PktSend[0].iLen > 0) {
									byte[] btSend = AddNIOHeader(p_PktSend[0].pbtData, p_PktSend[0].iLen);

									ByteBuffer bBufSend = ByteBuffer.allocate(btSend.length);
									bBufSend.put(btSend);
									bBufSend.flip();
									int iAllSendBytes = 0;
									SocketChannel mChannelBuf = (SocketChannel) mSelKeyBuf.channel();
									// The channel is non-blocking, so write may take only part of
									// the buffer or none of it; the loop repeats until every byte,
									// header included, is written.
									while(iAllSendBytes < bBufSend.capacity()) {
										int iSendBytes = mChannelBuf.write(bBufSend);
										iAllSendBytes = iAllSendBytes + iSendBytes;
									}
									bBufSend.clear();

									if(iAllSendBytes < 0) {
										InsertNotifyResult(RESULT_DISCONNECTED);
									}
								} else {
									Log.e("WiFi GO!", "Length = 0");
								}
							}
						}
					}
				}

				if(mTH_Notify != null) {
					mTH_Notify.sleep(10);
				}
			} catch(Exception e) {
				Log.e("WiFi GO!", "Process packet failed");
				e.printStackTrace();
				// Only IOExceptions tear the connection down, and only while the key thread still
				// reports running; other exceptions are logged and the next pass carries on.
				if(e instanceof IOException && mTH_HandleKey != null && mTH_HandleKey.IsThreadRun()) {
					StopRoutineThread();
					CloseSocket();
					InsertNotifyResult(RESULT_DISCONNECTED);
				}
			}
			break;
		case iTH_NotifyID:
			ProcNotifyThread();
			break;
		case iTH_MultiCastID:
			DatagramSocket socket = null;
			try {
				socket = new DatagramSocket(m_DiscoverIPInfo.iPort);
				socket.setTrafficClass(0xF4);
				socket.setBroadcast(true);
				// The 5-second receive timeout ends the reply loop below by throwing, which moves
				// control into the catch block that finishes discovery.
				socket.setSoTimeout(5000);

				byte[] pbtSend = m_DiscoverIPInfo.serialize();
				DatagramPacket pktSend = new DatagramPacket(pbtSend, pbtSend.length, NetworkHelp.getInstance().getBroadcastAddress(), m_DiscoverIPInfo.iPort);
				socket.send(pktSend);

				m_DiscoverIPInfo.ClearIPList();
				// Collects replies until the timeout; each datagram is read into a fresh 1024-byte
				// array and parsed by ExtractIP.
				while(true) {
					byte[] pbtReceive = new byte[1024];
					DatagramPacket pktReceive = new DatagramPacket(pbtReceive, pbtReceive.length);
					socket.receive(pktReceive);

					m_DiscoverIPInfo.ExtractIP(pbtReceive);
				}
			} catch(Exception e) {
				//Receive timed out: discovery round is over
				if(socket != null) {
					socket.close();
				}

				// The catch is the normal end of a round: the gathered addresses replace
				// listValidIP before probing begins.
				listValidIP = m_DiscoverIPInfo.GetIPList();

				//Add saved device when find device via network
				AddSavedDevice();

				if(listValidIP.size() > 0) {
					// The done-counter is set up for this round before any probe thread can
					// increment it.
					m_DevsOK.CtrlItem(1, 0);
					pTH_FindDevs = new ThreadCtrlBase[listValidIP.size()];

					for(int i = 0; i < listValidIP.size(); i++) {
						String[] strIPSplite = listValidIP.get(i).split("\\.");

						if(strIPSplite.length == 4) {
							// The list index is folded into the thread id so the probe can find
							// its address.
							int iTH_ID = iTH_FindDevsIDBase + i;
							pTH_FindDevs[i] = new ThreadCtrlBase(iTH_ID, this, true);
							pTH_FindDevs[i].startThread();
						} else {
							// An address that does not split into four dotted parts is not probed
							// but still counts as done, so the finish check can still be met.
							int iValue = m_DevsOK.CtrlItem(3, 0);
							if(iValue == listValidIP.size()) {
								InsertNotifyResult(RESULT_FIND_DEVICES_FINISH);
							}
						}
					}
				} else {
					InsertNotifyResult(RESULT_FIND_DEVICES_FINISH);
				}
				break;
			}
		}
	}

	protected void ProcNotifyThread()
	{
		//Handle Process at UI Thread
		final NIONotifyInfo[] p_CurNotify = new NIONotifyInfo[1];
		p_CurNotify[0] = new NIONotifyInfo();
		// Takes one notification per call; when the queue is empty it sleeps 10 ms instead of
		// spinning.
		if(m_Notifys.CtrlQueue(2, p_CurNotify)) {
			// Each notice goes through a handler bound to the main looper, so handleMessage, and
			// with it the Observers, run on the UI thread.
			ConnectedHandler h = new ConnectedHandler(Looper.getMainLooper());
			Message m = h.obtainMessage(iMsgWhat, MSGP1_PROC_NOTIFY, 0/*arg2*/, p_CurNotify[0]/*anyObject*/);
			h.sendMessage(m);
		} else if(mTH_Notify != null) {
			mTH_Notify.sleep(10);
		}
	}

	protected byte[] AddNIOHeader(byte[] ucRawData, int iLength)
	{
		byte[] bs = null;

		// Returns null when the data is null or shorter than iLength; otherwise it returns the
		// serialized header followed by the first iLength bytes.
		if(ucRawData != null && ucRawData.length >= iLength) {
			NIOPktHeader header = new NIOPktHeader();
			header.iDataLen = iLength;

			byte[] ucNIOHead = header.serialize();
			bs = new byte[ucNIOHead.length + iLength];
			System.arraycopy(ucNIOHead, 0, bs, 0, ucNIOHead.length);
			System.arraycopy(ucRawData, 0, bs, ucNIOHead.length, iLength);
		}
		return bs;
	}

	protected synchronized void Notify(Object data)
	{
		// Observable ignores notifyObservers unless setChanged was called first, and synchronizing
		// keeps each pair together.
		super.setChanged();
		notifyObservers(data);
	}

	protected void InsertNotifyResult(byte btNotifyCode)
	{
		// Starts the notify thread on demand, so results queued before StartRoutineThread, or
		// after the routine threads stop, are still delivered.
		if(!mTH_Notify.IsThreadRun()) {
			mTH_Notify.startThread();
		}

		NIONotifyInfo[] p_Notify = new NIONotifyInfo[1];
		p_Notify[0] = new NIONotifyInfo();
		p_Notify[0].btNotifyType = 0;
		p_Notify[0].btNotifyCode = btNotifyCode;
		p_Notify[0].iPort = iPort;
		m_Notifys.CtrlQueue(1, p_Notify);
	}

	protected class ConnectedHandler extends Handler
	{
		public ConnectedHandler(Looper looper)
		{
			super(looper);
		}

		@Override
		public void handleMessage(Message msg)
		{
			try {
				if(msg.arg1 == MSGP1_PROC_NOTIFY) {
					NIONotifyInfo m_NotifyInfo = (NIONotifyInfo) msg.obj;
					if(m_NotifyInfo != null) {
						// On a disconnect or failed connect, the socket and routine threads are
						// closed on the UI thread before Observers hear of it.
						if(m_NotifyInfo.btNotifyCode == RESULT_DISCONNECTED || m_NotifyInfo.btNotifyCode == RESULT_CONNECT_FAILED) {
							//close connection
							CloseSktData();
						}

						//Notify observers
						Notify(m_NotifyInfo);
					}
				}
			} catch(Exception e) {
			}
		}
	}

	/**
	 * sleep for iTime ms
	 *
	 * @param iTime ms
	 */
	protected void sleep(int iTime)
	{
		try {
			Thread.sleep(iTime);
		} catch(Exception e) {
		}
	}

	public String GetSktIP()
	{
		return strIP;
	}

	public void AddSavedDevice()
	{
	}

}
