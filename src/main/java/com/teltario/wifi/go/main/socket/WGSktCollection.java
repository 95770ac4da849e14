/*
 * Process-wide registry of client sockets keyed by socket ID, where an ID is one of the port
 * fields set by callers. CreateSkt builds the client type that matches the ID and replaces any
 * existing client. The other methods look the client up by ID and forward to it, returning false,
 * null or an empty string when none exists. Port fields must be set before CreateSkt, since it
 * compares the ID against them.
 */
package com.teltario.wifi.go.main.socket;

import com.teltario.wifi.go.wi_cloud.socket.WGSktClientCloud;
import com.teltario.wifi.go.wi_file.socket.WGSktClientFile;
import com.teltario.wifi.go.wi_shot_send.socket.WGSktClientShotSend;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Observer;

import lib.com.asus.socket.NIOSocket.NIODiscoverIPInfo;

public class WGSktCollection
{
	/**
	 * Created lazily by getInstance and shared by all callers.
	 */
	private static WGSktCollection m_InsWGSkt = null;
	
    public int iSensorPort = 0;
    public int iMediaPort = 0;
    public int iFileToPadPort = 0;
    public int iFileToPCPort = 0;    
    public int iKeyboardMousePort = 0;
    public int iRemoteDesktopPort = 0;
    public int iShotSendPort = 0;
    public int iCloudPort = 0;
    
    private Map<Integer, WGSktClient> mapSockets = null;
	
	protected WGSktCollection()
	{
		mapSockets = new HashMap<Integer, WGSktClient>();
	}
	

	/**
	 * Synchronized so two threads calling at once cannot both create an instance.
	 */
	public synchronized static WGSktCollection getInstance()
	{
		if( null == m_InsWGSkt )
			m_InsWGSkt = new WGSktCollection();
		return m_InsWGSkt;
	}
	
	public void CreateSkt(int iSktID, int iMaxPktSize)
	{
		// An existing client is destroyed through Disconnect, not just overwritten in the map.
		WGSktClient m_SktClientNow = FindSocket(iSktID); 					
		if( m_SktClientNow != null )
			Disconnect(iSktID);
		
    	// Checks run in this order, so when port fields share a value the first match wins; with
    	// every port still 0, CreateSkt(0, n) makes a WGSktClientFile. An ID that matches none of
    	// the three gets a plain WGSktClient.
    	if( iSktID == iFileToPadPort )
    	{
    		WGSktClientFile m_SktClient = new WGSktClientFile();
    		m_SktClient.SetMaxPktSize(iMaxPktSize);
    		mapSockets.put(iSktID, m_SktClient);    		
    	}    	
    	else if( iSktID == iShotSendPort )
    	{
    		WGSktClientShotSend m_SktClient = new WGSktClientShotSend();
    		m_SktClient.SetMaxPktSize(iMaxPktSize);
    		mapSockets.put(iSktID, m_SktClient);    		
    	}    	
    	else if( iSktID == iCloudPort )
    	{
    		WGSktClientCloud m_SktClient = new WGSktClientCloud();
    		m_SktClient.SetMaxPktSize(iMaxPktSize);
    		mapSockets.put(iSktID, m_SktClient);    		
    	}    	
    	else
    	{
    		WGSktClient m_SktClient = new WGSktClient();
    		m_SktClient.SetMaxPktSize(iMaxPktSize);
    		mapSockets.put(iSktID, m_SktClient);
    	}
	}
	
	public void DestroyAllSkts()
	{
		Collection<WGSktClient> cSktClients = mapSockets.values();
		
		Iterator<WGSktClient> iterClients = cSktClients.iterator();

		while( iterClients.hasNext() )
		{
			WGSktClient m_SktClient = iterClients.next();
			if( m_SktClient != null)
	        {
				// Observers are detached first so none stay attached to a destroyed client.
				m_SktClient.deleteObservers();        	
				m_SktClient.Destroy();	        	
	        }
		}
    	// Only these four ports are reset; the shot-send, cloud, keyboard-mouse and remote-desktop
    	// ports keep their values.
    	iSensorPort = 0;
    	iMediaPort = 0;
    	iFileToPadPort = 0;
    	iFileToPCPort = 0;
	}
	
	public boolean AddObserver(int iSktID, Observer observer)
	{
		WGSktClient m_SktClient = FindSocket(iSktID); 		
		
		if( m_SktClient == null )
			return false;
		
		m_SktClient.addObserver(observer);
		return true;
	}
	
	public boolean DeleteObserver(int iSktID, Observer observer)
	{
		WGSktClient m_SktClient = FindSocket(iSktID); 		
		
		if( m_SktClient == null )
			return false;
		
		m_SktClient.deleteObserver(observer);
		return true;
	}
	
	public boolean	BeginFindDevice(int iSktID, NIODiscoverIPInfo m_DiscoverInfo)
	{
		WGSktClient m_SktClient = FindSocket(iSktID); 		
		
		if( m_SktClient == null )
			return false;
		
		return m_SktClient.BeginFindDevs(iSktID, m_DiscoverInfo);
	}
	
	public LinkedList<Object> GetDevList(int iSktID)
	{
		WGSktClient m_SktClient = FindSocket(iSktID); 		
		
		if( m_SktClient == null )
			return null;		
		// Returns the client's own list rather than a copy, so results appended by QueryDeviceInfo
		// show up in it.
		return m_SktClient.listDevs;
	}
	
	public boolean Connect(int iSktID, String strIP)
	{
		WGSktClient m_SktClient = FindSocket(iSktID); 		
		
		if( m_SktClient == null )
			return false;
			
		m_SktClient.BeginConnect(strIP, iSktID);
		return true;
	}
	
	public boolean Disconnect(int iSktID)
	{
		WGSktClient m_SktClient = FindSocket(iSktID); 		
		
		if( m_SktClient == null )
			return false;
		
		m_SktClient.Destroy();
		// Once the client is removed, later calls with this ID return false until CreateSkt runs
		// again.
		mapSockets.remove(iSktID);
		
		return true;
	}
	
	public boolean SendData(int iSktID, int iLen, byte[] data)
	{
		WGSktClient m_SktClient = FindSocket(iSktID); 		
		
		if( m_SktClient == null )
			return false;
		
		m_SktClient.SendData(iLen, data);		
		return true;
	}
	
	public String GetSktIP(int iSktID)
	{
		WGSktClient m_SktClient = FindSocket(iSktID); 		
		
		if( m_SktClient == null )
			return "";
		
		return m_SktClient.GetSktIP();
	}
	
	protected WGSktClient FindSocket(int iSktID)
	{
		return mapSockets.get(iSktID);
	}
}
