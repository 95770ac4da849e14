/*
 * Runs a listener callback on a dedicated thread, either once or in a loop that repeats while a
 * lock-guarded status reads running. startThread sets the status before starting the thread.
 * stopThread switches it to stopping, interrupts the thread, and polls until run sets it back to
 * terminal or about three seconds pass. WaitAndNotify lets callers block on and wake the worker
 * thread's monitor.
 */
package lib.com.asus.thread;

public class ThreadCtrlBase implements Runnable
{
	// Inner class
	public interface ThreadRunListener
	{
		void ThreadRun(int iThreadIdx);
	}
	
	// Const value
    private static final byte TYPE_READ = 0x01;
    private static final byte TYPE_WRITE = 0x02;	    
	private static final int STATUS_STOPPING = 0x03;
    private static final int STATUS_TERMINAL = 0x01;
    private static final int STATUS_RUNNING = 0x02;    
	private static final int iMaxStopThreadWaitTime = 3000;

	// Variable
	private ThreadRunListener m_RunListener = null;
	private int iThreadID = 0;
	/**
	 * Moves from terminal to running in startThread, to stopping in stopThread, and back to
	 * terminal at the end of run; every access goes through CtrlStatusFlag.
	 */
	private int iSendStatus = STATUS_TERMINAL; // 0x01: stop
	private Thread m_Thread = null;
	boolean bIsRunOnce = false;

	public final byte TYPE_WAIT = 0x01;
	public final byte TYPE_NOTIFY = 0x02;
	
	public ThreadCtrlBase(int iID, ThreadRunListener runListener, boolean bIsRunOnceIn)
	{		
		iThreadID = iID;		
		m_RunListener = runListener;
		bIsRunOnce = bIsRunOnceIn;
	}
	
	// Function
	public void startThread()
	{
		// Setting running here, before start, keeps a second call from creating another thread and
		// makes the run loop's first check pass.
		if (this.CtrlStatusFlag(TYPE_READ, 0) != STATUS_RUNNING)
		{			
			this.CtrlStatusFlag(TYPE_WRITE, STATUS_RUNNING);
			this.m_Thread = new Thread(this);
			this.m_Thread.start();		
		}
	}	
	
	public boolean IsThreadRun()
	{
		return (this.CtrlStatusFlag(TYPE_READ, 0) == STATUS_RUNNING);
	}
	
	public void stopThread()
	{		
		if (m_Thread == null || this.CtrlStatusFlag(TYPE_READ, 0) != STATUS_RUNNING) 
			return;
					
		this.CtrlStatusFlag(TYPE_WRITE, STATUS_STOPPING);
		this.m_Thread.interrupt();
		
		int iTotalSleepTime = 0;
		int iSleepInterval = 100;		
		// Polls every 100 ms; with the 3000 ms cap this gives up after 30 checks even if run has
		// not ended.
		while (this.CtrlStatusFlag(TYPE_READ, 0) != STATUS_TERMINAL)
		{			
			sleep(iSleepInterval);
			iTotalSleepTime += iSleepInterval;
			if (iTotalSleepTime >= iMaxStopThreadWaitTime)
				break;
		}
		this.m_Thread = null;
	}

	synchronized private int CtrlStatusFlag(byte btType, int iValue)
	{
		int iReturn = 0;
		
		switch (btType)
		{
			case TYPE_READ:					
				iReturn = iSendStatus;
				break;
			case TYPE_WRITE:
				iSendStatus  = iValue;						
				break;
		}

		return iReturn;
	}	

	@Override
	public void run()
	{
		if (!bIsRunOnce)
		{			
			while(CtrlStatusFlag(TYPE_READ, 0) == STATUS_RUNNING)
			{
					if (m_RunListener != null)
						m_RunListener.ThreadRun(iThreadID);				
			}
		}
		else
		{
			if (m_RunListener != null)
				m_RunListener.ThreadRun(iThreadID);
		}
		CtrlStatusFlag(TYPE_WRITE, STATUS_TERMINAL);
	}
	
	public void sleep(int time)
    {
        try
        {
            Thread.sleep(time);
        }
        catch (Exception e)
        {  }
    }
	
	public void WaitAndNotify(int iType, int iMaxWaitTime)
	{
		try
		{
			if (iType == TYPE_WAIT)
			{					
				synchronized (m_Thread)
				{							
					// -1 waits with no timeout; any other value is milliseconds.
					if (iMaxWaitTime == -1)
						m_Thread.wait();
					else
						m_Thread.wait(iMaxWaitTime);
				}
			}
			else
			{
				synchronized (m_Thread)
				{
					m_Thread.notify();
				}
			}
		}
		catch (Exception ex)
		{  }
	}
}
