/*
 * Provides a lazily created singleton that holds app-wide state and helpers. Directory getters
 * build paths under external storage and create any folder that is missing. WriteLog appends lines
 * to a log file. The NFC helpers must run in order: InitialNfcAdapter stores the adapter, pending
 * intent and filters. Enable/DisableForegroundDispatch then use them, and CheckIfValidNDEFMsg
 * parses an incoming NDEF intent into function, IP and password values read back through getters.
 * The menu activity reference is static and set separately.
 */
package com.teltario.wifi.go.main.globalVariable;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;

import com.teltario.wifi.go.MenuActivity;
import com.teltario.wifi.go.main.socket.WGSktCollection;
import com.teltario.wifi.go.main.volatileSpace.VolatileSpace;
import com.teltario.wifi.go.wi_cloud.packet.WGPktCloudDevList;
import com.teltario.wifi.go.wi_move.camera.dlgCamera;
import com.teltario.wifi.go.wi_move.packet.WGPktPhoneCtrlInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import lib.com.asus.network.NetworkHelp;

public class globalVariable {
	//Singleton
	private static globalVariable m_InsGlobalVariable = null; 
	/**
	 * This is static and separate from the singleton, so it is null until setMenuActivity is
	 * called.
	 */
	private static MenuActivity m_activity_menu = null; 
	
	public  WGPktCloudDevList listCloudDevices = null; 
	
	//Camera Dialog
	private dlgCamera dlgCamera = null; 
	
	protected FileOutputStream fileWriter = null; 
	
	public String strBackupPath = ""; 
	
	//NFC
	private int iNfcFuncOpen = 0; 
	/**
	 * The three NFC result fields are reset and refilled on every CheckIfValidNDEFMsg call.
	 */
	private String strNfcIP = ""; 
	private String strNfcPW = ""; 
    /**
     * These are set by InitialNfcAdapter and used by the foreground-dispatch methods. They stay
     * null until it runs on API 14 or later.
     */
    private NfcAdapter mNfcAdapter = null; 
    private PendingIntent mNfcPendingIntent = null; 
    private IntentFilter[] mNdefExchangeFilters = null; 
    /**
     * This is set only through SetFuncOpenByNfc. The NFC parser writes iNfcFuncOpen instead, never
     * this field.
     */
    private int iFuncOpenByNfc = 0; 
    
    
	protected globalVariable()
	{}
	
	/**
	 * The method is synchronized, so concurrent first calls still create a single instance, and
	 * the protected constructor blocks outside creation.
	 */
	public static synchronized globalVariable getInstance()
	{ 
    	if(null == m_InsGlobalVariable)
    	{ 
    		m_InsGlobalVariable = new globalVariable(); 
    	}  
    	return m_InsGlobalVariable; 
	}  
	
	public void DoCameraAction(Context context, WGPktPhoneCtrlInfo m_CtrlInfo)
	{
		// A new dialog is built on every call; the earlier one stops watching the sensor port, so a
		// stop request gets one reply.
		if(dlgCamera != null)
			WGSktCollection.getInstance().DeleteObserver(WGSktCollection.getInstance().iSensorPort, dlgCamera); 
		dlgCamera = new dlgCamera(context); 
		if(dlgCamera != null)
			dlgCamera.DoCameraAction(m_CtrlInfo); 
	}

	/**
	 * The returned path always ends with a separator so callers can append folder names directly.
	 * The mkdirs result is ignored, so the path is returned even if creation fails.
	 */
	public String GetProjectDir()
	{
		File fileSDCard = Environment.getExternalStorageDirectory(); 
		String strWiFiGODir = fileSDCard.getPath() + File.separator + "Wi-Fi GO!" + File.separator; 
		
		//function support 0x2C uses its own project directory
		if(VolatileSpace.getInstance().getFuncSupport() == 44)
		{
			strWiFiGODir = fileSDCard.getPath() + File.separator + "Remote GO!" + File.separator; 
		}
		
		File fileWiFiGODir = new File(strWiFiGODir);
		if(!fileWiFiGODir.isDirectory()){
			fileWiFiGODir.mkdirs(); 
		}
		
		return strWiFiGODir; 
	}
	
	public String GetCameraDir()
	{
		File fileSDCard = Environment.getExternalStorageDirectory(); 
		String strCameraDir = ""; 
		// Older releases lack Environment.DIRECTORY_DCIM, so a literal folder name is used
		// instead.
		if (Build.VERSION.SDK_INT >= 8) //Android 2.2
			strCameraDir = fileSDCard.getPath() + File.separator + Environment.DIRECTORY_DCIM; 
		else
			strCameraDir = fileSDCard.getPath() + File.separator + "DCIM"; 
		
		File fileCameraDir = new File(strCameraDir); 
		if(!fileCameraDir.isDirectory()) {
			 fileCameraDir.mkdirs(); 
		}
		
		return strCameraDir; 
	}
	
	public String GetShotSendDir()
	{
		// Each subfolder getter builds on GetProjectDir, so all of them follow its
		// function-support switch and create the project folder too.
		String strProjectDir = GetProjectDir(); 
		String strShotSendDir = strProjectDir + "Capture & Send" + File.separator; 

		File fileShotSendDir = new File(strShotSendDir); 
		if(!fileShotSendDir.isDirectory())
			fileShotSendDir.mkdirs(); 
		
		return strShotSendDir; 
	}
	
	public String GetCloudDir()
	{
		String strProjectDir = GetProjectDir(); 
		String strCloudDir = strProjectDir + "Cloud GO!" + File.separator; 
		
		File fileShotSendDir = new File(strCloudDir); 
		if(!fileShotSendDir.isDirectory())
			fileShotSendDir.mkdirs(); 
		
		return strCloudDir; 
	}
	
	public String GetRecordDir()
	{
		String strProjectDir = GetProjectDir(); 
		String strRecordDir = strProjectDir + "Audio Record" + File.separator; 
		
		File fileRecordDir = new File(strRecordDir); 
		if(!fileRecordDir.isDirectory())
			fileRecordDir.mkdirs(); 
		
		return strRecordDir; 
	}

	public static void setMenuActivity(MenuActivity a) { m_activity_menu = a; }
	public static MenuActivity getMenuActivity() { return m_activity_menu; }
	
	//Append a line to Log.txt in the project directory
	public void WriteLog(String strLog)
	{
		//write file
		String strFilePath = GetProjectDir() + File.separator + "Log.txt"; 
		
		try {
			// Every call opens the file in append mode, writes one CRLF-terminated line in the
			// platform default charset, and closes it again.
			fileWriter = new FileOutputStream(strFilePath, true);	//append mode
			String strTemp = strLog + "\r\n"; 
			fileWriter.write(strTemp.getBytes());	
			fileWriter.flush(); 
			fileWriter.close(); 
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

    /**
     * On API 14 or later, this returns true even when getDefaultAdapter gives null on a device
     * without NFC. Later calls then skip their NFC work.
     */
    public boolean InitialNfcAdapter(Activity m_Activity)
    {
    	boolean bReturn = false; 
    	if(m_Activity == null)
    		return false; 
    	
    	if(Build.VERSION.SDK_INT >= 14) 
    	{
	    	mNfcAdapter = NfcAdapter.getDefaultAdapter(m_Activity); 
	    	// SINGLE_TOP sends the NFC intent back to the running instance of the same activity
	    	// class instead of starting a new one.
	    	mNfcPendingIntent = PendingIntent.getActivity(m_Activity, 0,
	    			 new Intent(m_Activity, m_Activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
	
	    	
	        // Intent filters for exchanging over p2p.
	        IntentFilter ndefDetected = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
	        try { 
	        	// Only NDEF messages with this MIME type are matched. A malformed type is silently
	        	// ignored, leaving the filter without a data type.
	        	ndefDetected.addDataType("text/asus");
            } catch (IntentFilter.MalformedMimeTypeException e) {
	        }
            mNdefExchangeFilters = new IntentFilter[] {
                    ndefDetected  
            };
            bReturn = true; 
    	}
    	return bReturn; 
    }
    
    public boolean CheckIfValidNDEFMsg(Intent intent)
    {
    	boolean bReturn = false; 
    	//easier to reinitial
    	iNfcFuncOpen = 0; 
    	// The fields are reset first, so any early false return leaves empty values behind.
    	strNfcIP = ""; 
    	strNfcPW = ""; 
    	if(Build.VERSION.SDK_INT >= 14)
    	{
	        if(mNfcAdapter != null) 
	        {
	        	 // Check to see that the Activity started due to an NDEF message
	        	 if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) 
	        	 { 
	        		//Check The message contain information for NFC function
	        		Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES); 
	        		if (rawMsgs != null) 
	        		{
	        			NdefMessage[] msgs = new NdefMessage[rawMsgs.length]; 
	        			int i = 0; 
	        			for (i = 0; i < rawMsgs.length; i++)
	        			{
	        				msgs[i] = (NdefMessage)rawMsgs[i]; 
	        			}
	        			byte[] btMsgs = msgs[0].getRecords()[0].getPayload(); 
	        			String strMessage = new String(btMsgs); 
	        			String[] pstrMessage = strMessage.split(" ");
	        			for( i = 0; i < pstrMessage.length; i++)
	        			{
	        				if(0 == pstrMessage[i].compareTo("-o"))
	        				{
	        					if( i < pstrMessage.length - 1)
	        						iNfcFuncOpen = Integer.parseInt(pstrMessage[i+1], 10); 
	        				}
	        				else if(0 == pstrMessage[i].compareTo("-i"))
	        				{
	        					String[] strLocalIP = new String[1]; 
	        					// The method fails outright if the local IP cannot be read or does
	        					// not split into exactly four parts.
	        					if(NetworkHelp.getInstance().GetLocalIPAddr(strLocalIP) != 0)
	        						return false; 
	        					String[] pstrPartialIP = strLocalIP[0].split("(\\.)");
	        		    		if( pstrPartialIP.length != 4)
	        		    			return false; 
	        		    		//pick the listed IP in the same subnet as the local one
	        		    		String strLocalPartialIP = pstrPartialIP[0] + "." + pstrPartialIP[1] + "." + pstrPartialIP[2]; 
	        					if( i < pstrMessage.length - 1)
	        					{
	        						String[] pstrIPs = pstrMessage[i+1].split("(\\:)");
	        						try{
		        						for(int iIdx = 0; iIdx < pstrIPs.length; iIdx++)
		        						{
		        							// The match uses contains on the first three octets,
		        							// so it succeeds wherever that prefix appears inside a
		        							// candidate. The first candidate that matches wins.
		        							if(pstrIPs[iIdx].contains(strLocalPartialIP))
		        							{
		        								strNfcIP = new String(pstrIPs[iIdx]); 
		        								break; 
		        							}
		        						}
		        						if(0 == strNfcIP.compareTo(""))
		        						{
		        							return false; 
		        						}
	        						}
	        							catch (NumberFormatException e) {
	        							throw new IllegalArgumentException("Invalid IP."); 
	        						}
		        						
	        					}
	        				}
	        				else if(0 == pstrMessage[i].compareTo("-p"))
	        				{
	        					if(i < pstrMessage.length - 1) 
	        						strNfcPW = pstrMessage[i+1]; 
	        				}
	        			}
	        			bReturn = true; 
	        		}
	        		else
	        		{
	        			bReturn = false; 
	        		}
	        	}
	        }
    	}
    	return bReturn; 
    }
    
    /**
     * InitialNfcAdapter must run first, or the adapter is null and this does nothing. Passing null
     * tech lists means only the NDEF filters apply.
     */
    public void EnableForegroundDispatch(Activity m_Activity)
    {
    	if(m_Activity == null)
    		return; 
		if(Build.VERSION.SDK_INT >= 14)
		{
	    	if(mNfcAdapter != null)
	    	{
	    		mNfcAdapter.enableForegroundDispatch(m_Activity, mNfcPendingIntent, mNdefExchangeFilters, null); 
	    	}
		}
    }
    
    /**
     * This undoes EnableForegroundDispatch for the given activity. It is skipped under the same
     * null and API-level conditions.
     */
    public void DisableForegroundDispatch(Activity m_Activity)
    {
    	if(m_Activity == null)
    		return;
		if(Build.VERSION.SDK_INT >= 14)
		{
			if(mNfcAdapter != null)
				mNfcAdapter.disableForegroundDispatch(m_Activity); 
		}
    }
    
    public void SetFuncOpenByNfc(int iFunc)
    {
    	iFuncOpenByNfc = iFunc; 
    }
	
	public int GetFuncOpenByNfc()
    {
    	return iFuncOpenByNfc; 
    }
    
    public int GetNfcFuncOpen()
    {
    	return iNfcFuncOpen; 
    }
    
    public String GetNfcIP()
    {
    	return strNfcIP; 
    }
    
    public String GetNfcPW()
    {
    	return strNfcPW; 
    }
	
}
