/*
 * Runs the transport-independent side of a connection: a FIFO of outgoing commands, a send thread
 * that writes one command and reads its reply, and a keep-alive thread that queues an alive packet
 * every 10 seconds. Results go to the main thread through ConnectedHandler, which turns them into
 * Observable notifications and then wakes the thread that posted them. Subclasses supply Connect,
 * IsSocketReady, the is and out streams, and the connect thread.
 */
package lib.com.asus.socket;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.Observable;

import lib.com.asus.thread.ThreadCtrlBase;

public class SocketBase extends Observable implements ThreadCtrlBase.ThreadRunListener
{
    public final static int  ACTION_READ  = 1;
    public final static int  ACTION_WRITE = 2;
    public final static int  ACTION_PLUS_ONE = 3;
    
    public final static byte PACKET_TYPE_INSERT = 1;
    public final static byte PACKET_TYPE_REMOVE = 2;	

	public final static byte RESULT_CONNECT_SUCCESS = 17;
	public final static byte RESULT_CONNECT_FAILED = 18;
	
	public final static byte RESULT_RECV_COMMAND = 19;
	
    public final static byte RESULT_DISCONNECTED = 20;
    
	public final static int SEND_NORMAL = 1;
	public final static int SEND_TILL_FINISH = 2;
	
	protected final static int iMsgWhat = 0x0f;
	protected final static int iSendThreadID = 0x1001;
	protected final static int iAliveThreadID = 0x1002;
	protected final static int iConnectThreadID = 0x1003;
	
	//for alive packet
	private final static byte btAliveGroup = (byte)0xaf;
    private final static byte btAliveFunc = 0x01;
    
    protected ThreadCtrlBase m_ConnectThread;
	protected ThreadCtrlBase m_SendThread;
	protected ThreadCtrlBase m_AliveThread;
	
	protected InputStream is=null;
	protected OutputStream out=null;
	
    /**
     * Written by the send thread and read by the handler on the main thread. The send thread waits
     * in SendToMainProc until the handler is done or the wait times out.
     */
    CNotifyInfo m_PacketAck = null;
    /**
     * Set false before a message is posted and true once the handler is done; SendToMainProc skips
     * its wait if the handler has already finished.
     */
    private boolean bIsFinishProcCmd = false;
    Activity m_MainActivity = null;
    LinkedList<CNotifyInfo> listPacket = new LinkedList<CNotifyInfo>();
    /**
     * Number of alive rounds since the last received reply; at 3 or more the alive thread reports
     * a disconnect.
     */
    private int iAliveFlag = 0;
	
    protected SocketBase()
	{
    	Log.e("@@@@@@@@@@@@", "construct socket base");
    	m_SendThread = new ThreadCtrlBase(iSendThreadID, this, false);
    	m_AliveThread = new ThreadCtrlBase(iAliveThreadID, this, false);
	}
	
    /**
     * Called on the main thread from the handler. It stops the routine threads and closes the
     * streams before observers get the disconnect code.
     */
    public void DoDisconnected(Message msg)
    {
		CloseSocketData();
		
		CNotifyInfo m_NotifyInfo = new CNotifyInfo();
		m_NotifyInfo.btNotifyType = CNotifyInfo.TYPE_RESULT;
		m_NotifyInfo.btNotifyCode = (byte)msg.arg1;
		
		Notify(m_NotifyInfo);
		
		bIsFinishProcCmd = true;
		// 2: wake the waiting thread
		m_AliveThread.WaitAndNotify(2, 0);
    }
	
    public void Destroy()
	{
		CloseSocketData();
		
		m_SendThread = null;
		m_AliveThread = null;
	}
	
	/**
	 * Resetting the alive counter gives each new connection three full alive rounds before a
	 * disconnect is reported.
	 */
	public void StartRoutineThread()
	{
		m_SendThread.startThread();
		m_AliveThread.startThread();
		
		CtrlAliveFlag(ACTION_WRITE, 0);
	}
	
	public void StopRoutineThread()
	{
	    listPacket.clear();
		
		m_SendThread.stopThread();
		m_AliveThread.stopThread();
	}
	
	public void StopConnectThread()
	{
	    m_ConnectThread.stopThread();
	}
	
	public void CloseSocketData()
	{
		StopRoutineThread();
		CloseSocket();
	}
    
    protected void CloseSocket()
	{
		try
		{
	        if(is != null)
	        {
	            is.close();
	            is = null;
	        }	
	        
	        if(out != null)
	        {
	            out.close();
	            out = null;
	        }				
		}		
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void SetMainActivity(Activity m_Activity)
	{
	    m_MainActivity = m_Activity;
	}
	
	public int Connect(String strAddress, int iPort)
	{
		return RESULT_CONNECT_SUCCESS;
	}
	
	public boolean IsSocketReady()
	{
		return true;
	}
	
	/**
	 * One lock on this object serves callers and both routine threads. An insert appends only
	 * commands that carry data; a remove copies the oldest entry, bytes included, into the
	 * caller's object. Both fail when IsSocketReady is false, and an unknown type still returns
	 * true.
	 */
	public synchronized boolean CtrlPacket(int iCtrlType, CNotifyInfo m_NotifyInfo)
    {
        boolean bSuccess = false;
        
        if(IsSocketReady())
        {
	        bSuccess = true;
	        
	        switch(iCtrlType)
	        {
	            case PACKET_TYPE_INSERT:
	                if((m_NotifyInfo.iCmdDataLength > 0) && (m_NotifyInfo.pbt_CmdData != null))
	                    listPacket.addLast(m_NotifyInfo);
	                else
	                	bSuccess = false;
	                break;
	                
	            case PACKET_TYPE_REMOVE:
	                if(listPacket.size() > 0)
	                	m_NotifyInfo.AssignNotifyInfo(listPacket.removeFirst(), 0);
	                else
	                	bSuccess = false;
	                break;
	                
	            default:
	                break;
	        }
        }
        
        return bSuccess;
    }
	
	@SuppressWarnings("static-access")
	public void ThreadRun(int iID)
	{
		switch(iID)
		{
			case iSendThreadID:
			{
				CNotifyInfo m_PacketSend     = new CNotifyInfo();
				
		        // Each call takes at most one command; with an empty queue it only sleeps 10 ms.
		        if(CtrlPacket(PACKET_TYPE_REMOVE, m_PacketSend))
		        {
		        	// Tries up to iCmdRetryTimes times and stops at the first reply whose checksum
		        	// matches. With the default of 3, the same bytes are written at most three
		        	// times, with a 100 ms pause after each unmatched try.
		        	for(int iCount = 0; iCount < m_PacketSend.iCmdRetryTimes; iCount ++)
		        	{
			        	LogNotifyInfo(m_PacketSend);
			        	
			        	try
			        	{			    
			        		Log.d("@@@@@@@@@@ Remote Control Log @@@@@@@@@@", "begin send...");
			        		out.write(m_PacketSend.pbt_CmdData);

			        		int iMsgMaxSize = 512;
			        		byte[] abtRecvData = new byte[iMsgMaxSize];
			        		// Blocks until bytes arrive and takes at most 512 bytes in one read. A
			        		// -1 at end of stream makes AssignNotifyInfo throw, which counts as a
			        		// failed try.
			        		int iRecvLength = is.read(abtRecvData, 0, iMsgMaxSize);
			        		
			        		m_PacketAck = new CNotifyInfo();
			        		m_PacketAck.AssignNotifyInfo(m_PacketSend, iRecvLength);
			        		m_PacketAck.btNotifyCode = RESULT_RECV_COMMAND;
			        		System.arraycopy(abtRecvData, 0, m_PacketAck.pbt_CmdData, 0, iRecvLength);
	                        
			        		if(checkSum(m_PacketAck.pbt_CmdData))
			        		{
			        			// Blocks until the main thread has handled the reply, so
			        			// m_PacketAck is not replaced while observers read it unless the
			        			// 10-second wait runs out.
			        			SendToMainProc(RESULT_RECV_COMMAND, 0, m_SendThread);
	                            
			        			Log.d("@@@@@@@@@@ Remote Control Log @@@@@@@@@@", "end send...");
			        			break;
			        		}
			        	}
			        	catch (Exception e)
			        	{
			        		Log.d("@@@@@@@@@@ Remote Control Log @@@@@@@@@@", "end send with error...");	
			        	}
			        	
			        	if(m_SendThread != null)
			        		m_SendThread.sleep(100);
			        }
		        }
				else
				{
					if(m_SendThread != null)
	        		    m_SendThread.sleep(10);
				}
				break;
			}
			// Each round queues one 14-byte alive packet behind any pending commands, with a
			// single try, and then counts it. The handler zeroes the count on every reply, so the
			// third round in a row with no reply in between posts a disconnect.
			case iAliveThreadID:
			{
			    CNotifyInfo m_NotifyInfo     = new CNotifyInfo();
		        m_NotifyInfo.iCmdRetryTimes = 1;
		        m_NotifyInfo.iCmdRetryInterval = 1000;    
		        
		        CPacketInfoNormal m_AlivePcket = new CPacketInfoNormal();
		        m_AlivePcket.ucGroupID = btAliveGroup;
		        m_AlivePcket.ucFunctionID = btAliveFunc;
		        m_AlivePcket.nDataLength = 2;
		        m_AlivePcket.nCmdCode = 0x0001;
		        m_NotifyInfo.SetCmdData(m_AlivePcket.serialize());
		        CtrlPacket(PACKET_TYPE_INSERT, m_NotifyInfo);
	        
		        CtrlAliveFlag(ACTION_PLUS_ONE, 0);
				
				if(CtrlAliveFlag(ACTION_READ, 0) >= 3)
			    	SendToMainProc(RESULT_DISCONNECTED, 0, m_AliveThread);
				if(m_AliveThread != null)
	        		m_AliveThread.sleep(10 * 1000);
				break;
			}
			default:
				break;
		}
	}
	
	/**
	 * Synchronized so the alive thread's increment and the handler's reset on the main thread
	 * cannot interleave. Only ACTION_READ returns the count; the other actions return 0.
	 */
	private synchronized int CtrlAliveFlag(int iType, int iValue)
    {
        int iReturn = 0;

        if(iType == ACTION_READ)
            iReturn = iAliveFlag;
        else if(iType == ACTION_WRITE)
            iAliveFlag = iValue;
        else if(iType == ACTION_PLUS_ONE)
            iAliveFlag ++;
        
        return iReturn;
    }
	
    /**
     * setChanged is needed because Observable.notifyObservers does nothing unless the changed flag
     * is set. Observers run on the calling thread, which is the main thread for calls from the
     * handler.
     */
    protected synchronized void Notify(Object arg)
    {
    	super.setChanged();
    	Log.e("connect", "begin notifyObservers.");
    	notifyObservers(arg);
    	Log.e("connect", "end notifyObservers.");
    }  
    
    public synchronized void LogNotifyInfo(CNotifyInfo m_NotifyInfo)
    {
    	String strNotifyInfo = "";

    	strNotifyInfo += "Type:" + Integer.toHexString(m_NotifyInfo.btNotifyType & 0xFF) +" ; ";
    	strNotifyInfo += "Code:" + Integer.toHexString(m_NotifyInfo.btNotifyCode & 0xFF) +" ; ";
    	strNotifyInfo += "Times:" + m_NotifyInfo.iCmdRetryTimes +" ; ";
    	strNotifyInfo += "Interval:" + m_NotifyInfo.iCmdRetryInterval;
    	
    	String strNotifyCmd = "";
    	strNotifyCmd += "Length:" + m_NotifyInfo.iCmdDataLength +" ; ";
    	
    	if(m_NotifyInfo.iCmdDataLength > 0)
    	{
	    	for(int iCount = 0; iCount < m_NotifyInfo.iCmdDataLength; iCount ++)
	    		strNotifyCmd += Integer.toHexString(m_NotifyInfo.pbt_CmdData[iCount] & 0xFF) + ",";
    	}    	

    	Log.d(strNotifyInfo, strNotifyCmd);
    }
    
    /**
     * XORs every byte except the last and compares the result with the last byte; arrays shorter
     * than two bytes fail. For 0x01, 0x02, 0x03, the XOR of the first two is 0x03, so the check
     * passes.
     */
    protected boolean checkSum(byte[] data)
	{
	    boolean bStatus = false;
	    
	    if(data.length > 1)
	    {
	        byte cs = data[0];
	        for(int i = 1; i < data.length - 1; ++i)
	        {
	            cs = (byte) (data[i] ^ cs);
	        }

	        if(data[data.length-1] == cs)
	        	bStatus =true;
	    }
	    return bStatus;
	}
	
	protected void sleep(int time)
	{
		try
		{
			Thread.sleep(time);
		}
		catch (Exception e)
		{
		}
	}
	
	protected void SendToMainProc(int iArg1, int iArg2, ThreadCtrlBase m_Thread)
	{
		bIsFinishProcCmd = false;

		// A handler bound to the main looper is created on each call, so handleMessage runs on the
		// main thread whichever thread posts.
		ConnectedHandler connectedhandler = new ConnectedHandler(Looper.getMainLooper());
		Message mes = connectedhandler.obtainMessage(iMsgWhat, iArg1, iArg2, "");
		connectedhandler.sendMessage(mes);
		
		// 1: wait (up to 10 s) until the main thread has handled the message
		if(!bIsFinishProcCmd && m_Thread != null)
		    m_Thread.WaitAndNotify(1, 10 * 1000);
	}		

	protected class ConnectedHandler extends Handler
	{
		public ConnectedHandler(Looper looper)
		{
			super(looper);
		}
		
		/**
		 * Connect results and received replies end by setting bIsFinishProcCmd and waking the
		 * thread that posted them. An exception, such as from a reply shorter than 11 bytes, skips
		 * the remaining steps, and the posting thread then waits until its 10-second timeout.
		 */
		public void handleMessage(Message msg)
		{
			try
			{
				if((msg.arg1 == RESULT_CONNECT_SUCCESS) || (msg.arg1 == RESULT_CONNECT_FAILED))
				{ 
					Log.e("connect", "start success.");
					//Notify Connect Result
			    	CNotifyInfo m_NotifyInfo = new CNotifyInfo();
			    	m_NotifyInfo.btNotifyType = CNotifyInfo.TYPE_RESULT;		
			    	m_NotifyInfo.btNotifyCode = (byte)msg.arg1;
					
			    	Log.e("connect", "begin notify.");
			    	Notify(m_NotifyInfo);
			    	Log.e("connect", "end notify.");
			    	
					bIsFinishProcCmd = true;
					m_ConnectThread.WaitAndNotify(2, 0);
				}
				else if(msg.arg1 == RESULT_RECV_COMMAND)
				{					
					// Index 10 is the low byte of the command-code field in the CPacketInfoNormal
					// layout. An alive reply with a zero there ends the connection, and the reply
					// still goes to observers afterwards.
					if((m_PacketAck.pbt_CmdData[0] == btAliveGroup) && 
				       (m_PacketAck.pbt_CmdData[1] == btAliveFunc) &&
				       (m_PacketAck.pbt_CmdData[10] == 0x00))
				    {
						msg.arg1 = RESULT_DISCONNECTED;
						DoDisconnected(msg);
				    }
					
					CtrlAliveFlag(ACTION_WRITE, 0);
					Notify(m_PacketAck);
					
					bIsFinishProcCmd = true;
					m_SendThread.WaitAndNotify(2, 0);
				}
				else if(msg.arg1 == RESULT_DISCONNECTED)
				    DoDisconnected(msg);			    
			}
	    	catch (Exception e)
			{
	    	}
		}		
	}
	
	/**
	 * Lays out the group, function, reserve bytes, command length low byte first, command bytes,
	 * an XOR checksum and a zero byte. With 6 reserve bytes and a 2-byte command, the array has 14
	 * bytes, the length bytes are 0x02, 0x00, and the checksum over bytes 0 to 11 lands at index
	 * 12.
	 */
	public byte[] constructCmd(byte btGroup, byte btFunc, byte[] abtReverse, byte[] abtCmd)
	{
		byte[] abtData = new byte[abtReverse.length + abtCmd.length + 6];
		abtData[0] = btGroup; //define begin of command
		abtData[1] = btFunc; //command function number/ID 
		
		//Reserve data
		System.arraycopy(abtReverse, 0, abtData, 2, abtReverse.length);
		//command data length
		abtData[abtReverse.length + 2] = (byte)(abtCmd.length & 0xff); //low byte
		abtData[abtReverse.length + 3] = (byte)(abtCmd.length >> 8); //high byte

		System.arraycopy(abtCmd, 0, abtData, abtReverse.length + 2 + 2, abtCmd.length);
		
		//check sum over all bytes but the last two, in xor way.
		byte btCheckSum = abtData[0];
		for(int iCount = 1; iCount < abtData.length - 2; iCount++)
		{
			btCheckSum = (byte)(abtData[iCount] ^ btCheckSum);
		}
		abtData[abtData.length-2] = btCheckSum;
		abtData[abtData.length-1] = 0x00;
		
		return abtData;
	}
    
    /**
     * The low three bits of btIdentify give the bytes per number. Byte 2 holds the payload length
     * plus one, and the last byte is the XOR of everything before it. For btIdentify 0x02 and {5,
     * -3}, the payload is 0x05, 0x00, 0x03, 0x80, byte 2 is 5, and the array has 9 bytes.
     */
    public byte[] constructNumberCmd(byte btGroup, byte btFunc, byte btIdentify, int[] array)
    {
        int iBytesPerNum = (btIdentify & 0x07);
        int iNumCount = array.length * iBytesPerNum;
        byte[] abDataToCheckSum = new byte[iNumCount + 5];
        abDataToCheckSum[0] = btGroup;
        abDataToCheckSum[1] = btFunc;
        abDataToCheckSum[2] = (byte)(iNumCount + 1);
        abDataToCheckSum[3] = btIdentify;

        byte[] abyNumData = new byte[iNumCount];
        for(int iNumCount2 = 0; iNumCount2 < array.length; iNumCount2 ++)
        {
            int iCurNum = array[iNumCount2];
            int iCurAbsNum = Math.abs(iCurNum);

            int iCurBasePos = iNumCount2 * iBytesPerNum;
            for(int iByteCount = 0; iByteCount < iBytesPerNum; iByteCount ++)
            {
                //magnitude in iBytesPerNum bytes, little-endian; the sign goes into the MSB of the high byte
                abyNumData[iCurBasePos + iByteCount] = (byte)((iCurAbsNum >> (iByteCount * 8)) & 0xff);
            }

            if(iCurNum < 0)
                abyNumData[iNumCount2 * iBytesPerNum + (iBytesPerNum - 1)] |= 0x80;
        }

        System.arraycopy(abyNumData, 0, abDataToCheckSum, 4, abyNumData.length);

        byte btCheckSum = abDataToCheckSum[0];
        for(int iCount = 1; iCount < abDataToCheckSum.length - 1; iCount++)
        {
            btCheckSum = (byte)(abDataToCheckSum[iCount] ^ btCheckSum);
        }
        abDataToCheckSum[abDataToCheckSum.length-1] = btCheckSum;
        
        return abDataToCheckSum;
    }
	
    public class ObjINT
    {
    	public int iValue = 0;
    }
}
