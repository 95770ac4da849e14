/*
 * Lazily creates one shared instance that reports the device model from the platform build info.
 */
package lib.com.asus.sysInfo;

import android.os.Build;

public class SysInfoHelp
{    
    protected static SysInfoHelp m_instance = null;

    protected SysInfoHelp()
    {
    }

    // Thread-safe
    synchronized public static SysInfoHelp getInstance() 
    {
    	if (m_instance == null) 
    		m_instance = new SysInfoHelp();
    	return m_instance; 
    }

    public void Destroy()
    {
    	if (m_instance != null)
    	{
	    	// Clears the shared reference so the next getInstance call builds a fresh object.
	    	m_instance = null;
    	}    		    		
    }
    
    public String GetModel()
    {
    	return Build.MODEL;
    }
}
