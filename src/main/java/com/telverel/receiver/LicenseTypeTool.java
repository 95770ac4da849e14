/*
 * Stores license type numbers in the default SharedPreferences shifted by a salt derived from the
 * device's MAC address text, and shifts them back on read. getDeviceId supplies that text, first
 * from the connected Wi-Fi info and otherwise from a sysfs address file. encLicenseType adds the
 * salt and decLicenseType subtracts the same salt, so a value encoded and decoded on one device
 * comes back unchanged. getLicenseType and getLicenseType2 each read one key and decode it.
 */
package com.telverel.receiver;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileReader;

class LicenseTypeTool
{
	public static final String TAG = "LicenseTypeTool";
	
	public static int encLicenseType(Context context, int licenseType)
	{
		int enLicenseType = licenseType;
		try
		{			
		    String id = getDeviceId(context);	
			if( id != null )
			{
				String[] mac = id.split(":");
				int salt = 0;
				// Only groups 0, 2 and 4 are summed; for 00:11:22:33:44:55 the salt is
				// 0x00+0x22+0x44 = 102, so licenseType 5 is stored as 107.
				for(int i=0; i<mac.length; i+=2)
				{
					// A group that is not hex throws NumberFormatException, which the catch logs,
					// and the input is then returned unchanged.
					int mac_int = Integer.valueOf(mac[i], 16);
					salt += mac_int;
				}
				
				enLicenseType = licenseType + salt;
			}			
		}
		catch (Exception e)
		{
			Log.e(TAG, "LicenseTypeTool:: " + e);
		}		
		return enLicenseType;
	}
	
	public static int decLicenseType(Context context, int pref_licenseType)
	{
		// Remains 0 when no id is found or parsing fails, whereas encLicenseType then returns its
		// input as is.
		int licenseType = 0;
		try
		{			
		    String id = getDeviceId(context);	
			if( id != null )
			{
				String[] mac = id.split(":");
				int salt = 0;
				for(int i=0; i<mac.length; i+=2)
				{
					int mac_int = Integer.valueOf(mac[i], 16);
					salt += mac_int;
				}
				
				licenseType = pref_licenseType - salt;
			}			
		}
		catch (Exception e)
		{
			Log.e(TAG, "LicenseTypeTool:: " + e);
		}		
		return licenseType;
	}
	
	public static int getLicenseType(Context context)
	{
		SharedPreferences mySharePreference = PreferenceManager.getDefaultSharedPreferences(context);
		
		// The default is passed through encLicenseType so that an unset key decodes to 0x16FD when
		// an id can be read.
		int pref_licenseType = mySharePreference.getInt("LicenseType", encLicenseType(context, 0x16FD));	
		int licenseType = decLicenseType(context, pref_licenseType);
	
		
		return licenseType;
	}
	
	public static int getLicenseType2(Context context)
	{
		SharedPreferences mySharePreference = PreferenceManager.getDefaultSharedPreferences(context);
		
		int pref_licenseType2 = mySharePreference.getInt("LicenseType2", encLicenseType(context, 0x16FD));	
		int licenseType2 = decLicenseType(context, pref_licenseType2);
			
		return licenseType2;
	}
	
	public static String getDeviceId(Context context)
	{
		String id = null;
		WifiManager wifiMan = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo;
		
		// get device id
		boolean bGetIdOK = false;
		try
		{
			wifiInfo = wifiMan.getConnectionInfo();

			// A network id of -1 means no network is connected, so the address is read from sysfs
			// instead.
			if (wifiInfo.getNetworkId() != -1)
			{
				id = wifiInfo.getMacAddress();
				if (id.length() > 0)
					bGetIdOK = true;
				else
					Log.w(TAG, "RegisterActivity:: Device id length = 0. Try to use the other way.");
			}
			else
			{
				Log.w(TAG, "RegisterActivity:: Can not get network id. Try to use the other way.");
			}           
    	
			// try alternative way
			if (!bGetIdOK)
			{
				String macPath[] = { "/sys/class/net/wlan0/address", "/sys/class/net/eth0/address" };
            	
				File macFile = null;
				boolean bExist = false;
            	
				for (int i = 0; i < macPath.length; i++)
				{
					macFile = new File(macPath[i]);
					if (macFile.exists())
					{
						bExist = true;
						break;
					}
				}
    		
				if (bExist)
				{
					FileReader fr = new FileReader(macFile);
					// Reads at most 17 characters, the length of six two-digit hex groups joined
					// by colons.
					char macChars[] = new char[17];
					fr.read(macChars, 0, 17);
					id = new String(macChars);
					fr.close();
    					
					bGetIdOK = true;
				}
			}
            
			if (!bGetIdOK)
			{
				Log.e(TAG, "RegisterActivity:: Can not get device Id. Failed to register/deregister.");
				return null;
			}
			
		}
		catch (Exception e)
		{
			Log.e(TAG, "RegisterActivity:: " + e);
		}
		
		return id;
	}
}
