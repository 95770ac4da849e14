/*
 * Wraps Android connectivity, Wi-Fi and UDP calls behind one lazily created shared instance,
 * returning NETRESULT or NETSTAT codes or filling slot 0 of a caller's String array. Most Wi-Fi
 * and connectivity queries get their system services from the Activity stored by setActivity, so
 * it must be set before those calls; isWiFiActive takes its own Context instead. SendMagicPacket
 * turns a MAC string into bytes with getMacBytes, builds a Wake-on-LAN frame and sends it over UDP
 * to a broadcast address derived from an IP string by getBroadcastAddressFromIP.
 */
package lib.com.asus.network;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

// ----------------------------------------------------------------------------------------------------
//  Description	: Network control class.
// ----------------------------------------------------------------------------------------------------
public class NetworkHelp {

	public static final int NETRESULT_SUCCESS	= 0;
	public static final int NETRESULT_ERROR		= 1;

	public static final int NETSTAT_CONNECTED	= 0;
	public static final int NETSTAT_DISCONNECTED = 1;


// ----------------------------------------------------------------------------------------------------

	public static synchronized NetworkHelp getInstance() {
		if (m_instance == null) {
			m_instance = new NetworkHelp();
		}
		return m_instance;
    }

    /**
     * Only the static reference is cleared, so the next getInstance builds a fresh instance whose
     * m_Activity is null again.
     */
    public void Destroy() {
    	if (m_instance != null) {
    		m_instance = null;
    	}
    }


// ----------------------------------------------------------------------------------------------------

    public void setActivity(Activity m_ActivityIn)
	{
		m_Activity = m_ActivityIn;
	}

	public boolean isWiFiActive(Context inContext) {
		// To check network connecting status.
	    Context context = inContext.getApplicationContext();
	    ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    if (connectivity != null) {
	        // Returns true at the first network whose type name is exactly "WIFI" and that reports
	        // connected; no manager, no list or no match gives false.
	        NetworkInfo[] info = connectivity.getAllNetworkInfo();
	        if (info != null) {
	            for (int i = 0; i < info.length; i++) {
	                if (info[i].getTypeName().equals("WIFI") && info[i].isConnected()) {
	                    return true;
	                }
	            }
	        }
	    }

	    return false;
	}

	public int GetNetworkStatus() {
		// To get network status.
		NetworkInfo m_NetInfo = GetNetworkInfo();

		// Connected only when an active network exists and reports connected; with no Activity
		// set, GetNetworkInfo returns null and this reports disconnected.
		return (( (m_NetInfo != null) && (m_NetInfo.isConnected() == true) ) ? NETSTAT_CONNECTED : NETSTAT_DISCONNECTED);
	}

	public int OpenWiFi() {
		// To enable the function of WiFi.
		if (m_Activity != null) {
			WifiManager m_WiFiMgr = (WifiManager)m_Activity.getSystemService(Context.WIFI_SERVICE);

			// When Wi-Fi is already on, this block is skipped and the method falls through to
			// NETRESULT_ERROR, as it does when no Activity is set.
			if (m_WiFiMgr.isWifiEnabled() == false) {
				m_WiFiMgr.setWifiEnabled(true);

                    // To wait at most 10 seconds for WiFi to be enabled.
				int iWaitIdx = 0;
				// Polls once a second and stops after ten sleeps at most.
				while (m_WiFiMgr.isWifiEnabled() == false) {
					sleep(1000);
					iWaitIdx++;
					if (iWaitIdx >= 10) break;
				}

				// Enabled after 3 s leaves iWaitIdx at 3, which is success; after the tenth sleep
				// the loop breaks without checking again, so the count is 10 and the result is
				// error.
				int iResult = ((iWaitIdx < 10) ? NETRESULT_SUCCESS : NETRESULT_ERROR);

                    // After enabling wifi, it needs a few seconds before connecting to network.
		    sleep(2000);
				// The result is fixed before the extra two-second pause and does not depend on it.
				return iResult;
			}
		}

		return NETRESULT_ERROR;
	}

	public int GetLocalIP(String[] strIP) {
		// To get local IP dynamically; the last non-loopback address found is kept.
		int iResult = NETRESULT_ERROR;
  	  	try {
	  	    // Every address of every interface is visited and each non-loopback one overwrites
	  	    // strIP[0], so the kept value may be an IPv6 address.
	  	    for (Enumeration<NetworkInterface> enum_NetIF = NetworkInterface.getNetworkInterfaces(); enum_NetIF.hasMoreElements();) {
	  	        NetworkInterface m_NetIF = enum_NetIF.nextElement();
	  	        for (Enumeration<InetAddress> enum_IPAddr = m_NetIF.getInetAddresses(); enum_IPAddr.hasMoreElements();) {
	  	            InetAddress m_Addr = enum_IPAddr.nextElement();
	  	            if (m_Addr.isLoopbackAddress() == false) {
	  	          	 	strIP[0] = String.copyValueOf(m_Addr.getHostAddress().toCharArray());
	  	          	 	iResult = NETRESULT_SUCCESS;
	  	            }
	  	        }
	  	    }
  	  	}
  	  	catch (SocketException ex) {
  	  	}
  	  	// A SocketException keeps whatever result was reached before it.
  	  	return iResult;
	}

	public int GetLocalIPAddr(String[] strIP) {
		WifiManager wifiMgr = (WifiManager)m_Activity.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
		// The int holds the first octet in its low byte, so octets are read from low to high;
		// 0x0101A8C0 gives 192.168.1.1.
		int iIPAddr = wifiInfo.getIpAddress();

		strIP[0] = new StringBuilder().append(iIPAddr & 0xff).append(".").
                                           append(iIPAddr >> 8 & 0xff).append(".").
                                           append(iIPAddr >> 16 & 0xff).append(".").
                                           append(iIPAddr >> 24 & 0xff).toString();
		return NETRESULT_SUCCESS;
	}

	public int GetLocalMac(String[] strMac) {
		// To get local MacAddress dynamically.
		try {
	  	 	WifiManager m_WiFiMgr = (WifiManager)m_Activity.getSystemService(Context.WIFI_SERVICE);
	  	 	// Any exception, including one from a null Activity, yields NETRESULT_ERROR and leaves
	  	 	// strMac unchanged.
	  	 	strMac[0] = m_WiFiMgr.getConnectionInfo().getMacAddress();
	  	 	return NETRESULT_SUCCESS;
  	  	}
  	  	catch (Exception e) {
  	  	}
	  	return NETRESULT_ERROR;
	}


// ----------------------------------------------------------------------------------------------------

	public InetAddress getBroadcastAddress() {
		try {
			WifiManager m_WiFiMgr = (WifiManager)m_Activity.getSystemService(Context.WIFI_SERVICE);
			DhcpInfo dhcp = m_WiFiMgr.getDhcpInfo();
			if (dhcp != null) {
				int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
				byte[] quads = new byte[4];
				for (int k = 0; k < 4; k++) {
					quads[k] = (byte)((broadcast >> k * 8) & 0xFF);
				}
				return InetAddress.getByAddress(quads);
			}
		}
		catch (Exception e){
		}

		// Null when no DhcpInfo is available or any step throws.
		return null;
	}

	public InetAddress getBroadcastAddressFromIP(String strIP) {
		// Transfer IP to 255
		String[] pstrIP = strIP.split("\\.");
		if (pstrIP.length != 4) {
			throw new IllegalArgumentException("Invalid IP address.");
		}

		InetAddress byName = null;
		try {
			String strBroadcastIP = new StringBuilder().append(pstrIP[0]).append(".")
													   .append(pstrIP[1]).append(".")
													   .append(pstrIP[2]).append(".")
													   .append("255").toString();
			byName = InetAddress.getByName(strBroadcastIP);
		}
		catch (Exception e) {
			System.out.println("Failed to get broadcast message");
			// A resolve failure returns null.
			return null;
		}

		return byName;
	}

    // strIP and strMac are the IP and MAC address of the target PC
    // iPort is the UDP port the target listens on for Wake-on-LAN
	public boolean SendMagicPacket(String strIP, String strMac, int iPort) {
		// A malformed MAC makes getMacBytes throw IllegalArgumentException, which the catch below
		// turns into false.
		try {
			// transform MAC to byte array
			byte[] macBytes = getMacBytes(strMac);

			// the length of magic packet is (6 bytes + 16*6 bytes)
			byte[] bytes = new byte[6 + 16 * macBytes.length];
			// Six 0xFF bytes come first, then the MAC sixteen times; for a 6-byte MAC that is 6 +
			// 96 = 102 bytes.
			for (int i = 0; i < 6; i++) {
				bytes[i] = (byte)0xFF;
			}

			for (int i = 6; i < bytes.length; i += macBytes.length) {
				System.arraycopy(macBytes, 0, bytes, i, macBytes.length);
			}

			InetAddress address = getBroadcastAddressFromIP(strIP);
			DatagramPacket packet = new DatagramPacket(bytes, bytes.length, address, iPort);
			DatagramSocket socket = new DatagramSocket();

			socket.setTrafficClass(0xF4);
			// Sending to a broadcast address needs the broadcast option; connect ties the socket
			// to the same address and port that the packet names.
			socket.setBroadcast(true);
			socket.connect(address, iPort);
			socket.send(packet);
			socket.close();

	        // Log the magic packet's content
	        String strLog = "Length:" + bytes.length + ", Magic Packet:";
	        // Bytes are logged in hex without leading zeros, so 0x0A appears as "a".
	        for (int i = 0; i < bytes.length; i++) {
	             strLog = strLog + Integer.toHexString(bytes[i] & 0xFF) + ",";
	        }
	        Log.e("WiFi GO! Send Magic Packet", strLog);

	        System.out.println("Wake-on-LAN packet sent.");
		}
		catch (Exception e) {
			System.out.println("Failed to send Wake-on-LAN packet:" + e);
			// Any failure, from parsing the MAC to sending, ends here with false.
			return false;
		}

		// Returns true when the send succeeds; failures return false.
		return true;
	}


// ----------------------------------------------------------------------------------------------------

	protected NetworkHelp() {

    }

	protected NetworkInfo GetNetworkInfo() {
        NetworkInfo m_NetInfo = null;
		// Without an Activity this returns null, which callers treat as no network.
		if (m_Activity != null) {
	        ConnectivityManager m_ConnectMgr = (ConnectivityManager)m_Activity.getSystemService(Context.CONNECTIVITY_SERVICE);
	        m_NetInfo = m_ConnectMgr.getActiveNetworkInfo();
		}

        return m_NetInfo;
    }

	protected void sleep(int time) {
		try {
			// An interruption or other exception is swallowed, so the pause can end early without
			// any sign of it.
			Thread.sleep(time);
		}
		catch (Exception e) {}
	}

	private static byte[] getMacBytes(String macStr) throws IllegalArgumentException {
		byte[] bytes = new byte[6];

		// Transfer 00:11:22:33:AA:BB to 6 bytes.
		String[] hex = macStr.split("(\\:|\\-)");
		if (hex.length != 6) {
			throw new IllegalArgumentException("Invalid MAC address.");
		}

		try {
			for (int i = 0; i < 6; i++) {
				// Each part is parsed as hex and cast to a byte, so "AA" is stored as (byte)0xAA,
				// which is -86.
				bytes[i] = (byte)Integer.parseInt(hex[i], 16);
			}
		}
		catch (NumberFormatException e) {
			// Parse errors are rethrown as IllegalArgumentException, so callers see one exception
			// type for any bad MAC.
			throw new IllegalArgumentException("Invalid hex digit in MAC address.");
		}

		return bytes;
	}

// ----------------------------------------------------------------------------------------------------

    	protected static NetworkHelp m_instance = null;

    	/**
    	 * Set by setActivity and used for system services; null until it is set, and null again on
    	 * an instance built after Destroy.
    	 */
    	protected Activity m_Activity = null;

}
