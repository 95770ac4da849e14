/*
 * Wraps one java.util.Timer that, after StartTimer, calls a listener repeatedly with the
 * configured trigger type and counts how many times it fired. Each start cancels the prior task
 * and builds a new one, since a TimerTask cannot be scheduled twice. The delay, period and type
 * setters apply from the next StartTimer.
 */
package lib.com.asus.timer;

import java.util.Timer;
import java.util.TimerTask;

public class TimerControl
{
	public interface TriggerListener
	{
		void Trigger(int iTriggerType, int iValue);
	}
	
	private TriggerListener m_TriggerListener = null;
	
	private Timer timer = null;
	private TimerTask task = null;
	
	private int iFirstDelayMs = 1000;
	private int iTimerPeriod = 1000;
	private int iTriggerType = 0xFF;
	private int iTriggerTimes = 0;
	
    public TimerControl()
    {
    	timer = new Timer(); 
    }
	
	public void StartTimer()
	{
		StopTimer();
		InitialTask();		
		
		iTriggerTimes = 0;
		// Both values are milliseconds; defaults give a first trigger after 1000 ms, then every
		// 1000 ms.
		timer.schedule(task, iFirstDelayMs, iTimerPeriod);
	}
	
	public void StopTimer()
	{
		if (task != null)
		{
			task.cancel();
		}
		// Drops cancelled tasks from the timer's queue; the timer thread itself stays alive for
		// reuse.
		timer.purge();
		
		iTriggerTimes = 0;
	}
	
	public void setTriggerListener(TriggerListener l) 
	{
		m_TriggerListener = l;      
    }
	
	public void SetFirstDelayMs(int iValue)
	{
		iFirstDelayMs = iValue;
	}
	
	public void SetTimerPeriod(int iValue)
	{
		iTimerPeriod = iValue;
	}
	
	public void SetTriggerType(int iValue)
	{
		iTriggerType = iValue;
	}
	
	public int GetTriggerTimes()
	{
		return iTriggerTimes;
	}
	
	private void InitialTask()
	{
		task = new TimerTask() 
		{
			@Override
			public void run()
			{
				iTriggerTimes++;
				if (m_TriggerListener != null)
                	m_TriggerListener.Trigger(iTriggerType, 0);
			}
		};
	}
}
