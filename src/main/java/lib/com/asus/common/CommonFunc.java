/*
 * Static holders for activity references that any code can read: the activity registered last,
 * with its id, and the main activity, which is set separately. Every field is static, so the
 * instance from getInstance is needed only for sleep.
 */
package lib.com.asus.common;

import android.app.Activity;

/**
 * Keeps the activity in front (with its id) and the main activity, and a sleep for worker threads.
 */
public class CommonFunc
{
	private static CommonFunc m_Instance = null;
	private static Activity m_Activity = null;
	private static int iActivityID = 0;
	private static Activity m_MainActivity = null;

	public static synchronized CommonFunc getInstance()
	{
		if(m_Instance == null) {
			m_Instance = new CommonFunc();
		}
		return m_Instance;
	}

	public static void setActivity(Activity m_ActivityIn, int iID)
	{
		m_Activity = m_ActivityIn;
		iActivityID = iID;
	}

	public static Activity getActivity()
	{
		return m_Activity;
	}

	public static int getActivityID()
	{
		return iActivityID;
	}

	public static void setMainActivity(Activity m_ActivityIn)
	{
		m_MainActivity = m_ActivityIn;
	}

	public static Activity getMainActivity()
	{
		return m_MainActivity;
	}

	public void sleep(int iTime)
	{
		try {
			// An interrupt ends the sleep early and the method returns normally.
			Thread.sleep(iTime);
		} catch(InterruptedException e) {
		}
	}
}
