/*
 * Keeps one Bluetooth RFCOMM client connection to a bonded device and plugs it into SocketBase's
 * command queue, send thread and keep-alive thread. Connect looks the address up in the
 * bonded-device snapshot, stops the routine threads, closes any previous socket and starts the
 * connect thread. ThreadRun then opens the socket on that thread, takes its streams, reports the
 * result to the main thread and starts the routine threads. The connect thread field doubles as a
 * cancel signal that a finishing attempt checks.
 */
package lib.com.asus.socket;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.util.Set;
import java.util.UUID;

import lib.com.asus.thread.ThreadCtrlBase;

public class BTSocket extends SocketBase
{
	/**
	 * Single shared instance; Destroy clears it, so the next getInstance builds a fresh object and
	 * runs the constructor again.
	 */
	private static BTSocket m_instanceBT= null;
	private Set<BluetoothDevice> btSet;
	BluetoothDevice BTDevConnect = null;
	private BluetoothSocket socket = null;
	private BluetoothAdapter adapter;
	
	/**
	 * Turns the adapter on when it is off and snapshots the bonded devices, so Connect only finds
	 * devices bonded before this point or before the last RefreshBondedDevices; an empty snapshot
	 * is read again by Connect.
	 */
	private BTSocket()
	{
		super();
	    m_ConnectThread = new ThreadCtrlBase(iConnectThreadID, this, true);
	    
	    adapter = BluetoothAdapter.getDefaultAdapter();
		if(!adapter.isEnabled())
			adapter.enable();
		
		RefreshBondedDevices();
	}
	
    public static synchronized BTSocket getInstance()
	{
		if(m_instanceBT == null)
			m_instanceBT = new BTSocket();
		return m_instanceBT;
	}
    
	/**
	 * A connect attempt still in progress checks m_ConnectThread after socket.connect returns.
	 * Once this clears it, that attempt neither takes the streams nor reports a result.
	 */
	public void Destroy()
	{
		if(m_instanceBT != null)
		{
			m_instanceBT = null;
		    m_ConnectThread = null;
		}
		super.Destroy();
	}
	
	public void CloseSocket()
	{
		super.CloseSocket();
		try
		{
	        if(socket != null)
	        {
	            socket.close();
	            socket = null;
	        }	        
		}		
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public boolean IsSocketReady()
	{
		return socket != null;
	}
	
	public void RefreshBondedDevices()
	{
		btSet = adapter.getBondedDevices();
	}
	
	public Set<BluetoothDevice> QueryBondedDevices()
	{
		return btSet;
	}
	
	/**
	 * A success return only means a bonded device with exactly this address string was found and
	 * the connect thread was started; the real outcome reaches observers later. When no address
	 * matches, the current connection is left untouched.
	 */
	public int Connect(String strAddress, int iPort)
	{
		int iResult = RESULT_CONNECT_FAILED;
		Log.e("strAddress", strAddress);
		
		BTDevConnect = null;
		if(btSet == null || btSet.isEmpty())
			RefreshBondedDevices();
		for(BluetoothDevice bluetoothDevice : btSet)
		{
			if (bluetoothDevice.getAddress().equals(strAddress))
			{
				BTDevConnect = bluetoothDevice;
				break;
			}
		}
		
		if(BTDevConnect != null)
		{
			StopRoutineThread();			
			CloseSocket();
			
			m_ConnectThread.startThread();
			iResult = RESULT_CONNECT_SUCCESS;
		}
			
		return iResult;
	}
	
	public void ThreadRun(int iID)
	{
		super.ThreadRun(iID);
		
		switch(iID)
		{
			case iConnectThreadID:
			{
				try
				{
					UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
					Log.e("connect", "get socket.");
					
					socket = BTDevConnect.createRfcommSocketToServiceRecord(uuid);
					
					Log.e("@@@@@@@@@@@@ Name", BTDevConnect.getName().toString());
					Log.e("connect", "connect...");
					
					socket.connect();
					Log.e("connect", "connect...finish");
					// Read into a local once, so Destroy clearing the field between the check and
					// SendToMainProc cannot cause a null dereference.
					ThreadCtrlBase connectThread = m_ConnectThread;
					if(connectThread != null && connectThread.IsThreadRun())
					{
						is = socket.getInputStream();
						Log.e("connect", "get inputstream");
						
						out = socket.getOutputStream();
						Log.e("connect", "get outputstream");
						
						sleep(50);
						SendToMainProc(RESULT_CONNECT_SUCCESS, 0, connectThread);
					    StartRoutineThread();
				    }
				}
				catch(Exception e)
				{
					// Exceptions from creating the socket or from connect are reported as a
					// failure only while the connect thread is still running, so a cancelled
					// attempt stays silent.
					ThreadCtrlBase connectThread = m_ConnectThread;
					if(connectThread != null && connectThread.IsThreadRun())
					{
						e.printStackTrace();					
						CloseSocketData();
						SendToMainProc(RESULT_CONNECT_FAILED, 0, connectThread);
					}
				}
				break;
			}
		}
	}
}
