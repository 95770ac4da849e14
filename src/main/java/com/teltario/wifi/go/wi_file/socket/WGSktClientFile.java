/*
 * Handles incoming file-transfer notifications by command id and routes each one to a
 * WGFileReceiver, keyed by the GUID string in the packet. A 17921 job packet creates and registers
 * a receiver. Packets 17924, 17922 and 17923 go to the receiver already registered for their GUID
 * and are dropped if none is found. A 17925 packet destroys and unregisters that receiver, and any
 * other id is posted to the main looper as a connected message. For one GUID, the job packet must
 * therefore arrive before the other packets.
 */
package com.teltario.wifi.go.wi_file.socket;

import android.os.Looper;
import android.os.Message;

import com.teltario.wifi.go.main.globalVariable.globalVariable;
import com.teltario.wifi.go.main.socket.WGSktClient;
import com.teltario.wifi.go.main.socket.WGSktCollection;
import com.teltario.wifi.go.wi_file.packet.WGFileReceiver;
import com.teltario.wifi.go.wi_file.packet.WGPktFileData;
import com.teltario.wifi.go.wi_file.packet.WGPktFileInfo;
import com.teltario.wifi.go.wi_file.packet.WGPktFileJobInfo;
import com.teltario.wifi.go.wi_file.packet.WGPktFileList;
import com.teltario.wifi.go.wi_file.packet.WGPktHeaderFile;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import lib.com.asus.socket.NIOSocket.NIONotifyInfo;
import lib.com.asus.socket.NIOSocket.NIOSktClient;

public class WGSktClientFile extends WGSktClient {
	protected int iServerPort;
	protected String strRootDir;
	
	/**
	 * Keys are built from the first iGUIDLen chars of each packet's GUID, so the same GUID text
	 * always maps to the same receiver.
	 */
	private Map<String, WGFileReceiver> mapGuidToReveive;
	
	public WGSktClientFile() {
		iServerPort = 0;
		strRootDir = "";
		
		// The port and root directory are read from global singletons once, so receivers created
		// later use the values from construction time.
		iServerPort = WGSktCollection.getInstance().iFileToPadPort;
		strRootDir = globalVariable.getInstance().GetProjectDir();
		
		mapGuidToReveive = new HashMap<String, WGFileReceiver>();
	}
	
	@Override
	public void Destroy() {
		super.Destroy();
		
		// After the base teardown, every registered receiver is destroyed, and null entries are
		// skipped.
		Collection<WGFileReceiver> collection = mapGuidToReveive.values();
		for (Iterator<WGFileReceiver> iterator = collection.iterator(); iterator.hasNext();) {
			WGFileReceiver m_Receiver = iterator.next();
			if (m_Receiver != null) {
				m_Receiver.Destroy();
			}
		}
	}
	
	@Override
	protected void ProcNotifyThread() {
		// A one-element array lets the queue call fill in the notify; when the call returns false,
		// the thread sleeps 10 ms before it is called again.
		NIONotifyInfo []p_CurNotify = {new NIONotifyInfo()};
		if (m_Notifys.CtrlQueue(2, p_CurNotify)) {
			// The bytes are parsed as a bare header first only to read iCmdID, and then parsed
			// again by the packet type that matches the id.
			WGPktHeaderFile m_PktHdrFile = new WGPktHeaderFile();
			m_PktHdrFile.Deserialize(p_CurNotify[0].pbtData);
			/* Process the notify */
			if (m_PktHdrFile.iCmdID == 17921) {
				WGPktFileJobInfo m_FileJobInfo = new WGPktFileJobInfo();
				m_FileJobInfo.Deserialize(p_CurNotify[0].pbtData);
				
				WGFileReceiver m_Receiver = new WGFileReceiver(iServerPort, strRootDir);
				// HashMap.put replaces any receiver already registered under the same GUID string.
				String strGuid = String.valueOf(m_FileJobInfo.wszGUID, 0, m_FileJobInfo.iGUIDLen);
				/* Using the GUID to identify receiver */
				mapGuidToReveive.put(strGuid, m_Receiver);
				/* Assign the job to check */
				m_Receiver.ProcCheckJob(m_FileJobInfo);
				
			} else if (m_PktHdrFile.iCmdID == 17924) {
				WGPktFileList m_FileList = new WGPktFileList();
				m_FileList.Deserialize(p_CurNotify[0].pbtData);
				// An empty list is ignored, and the GUID is taken from the first file record
				// rather than from the list's own header.
				if (m_FileList.iThisNum > 0) {
					String strGuid = String.valueOf(m_FileList.fileList[0].wszGUID, 0, m_FileList.fileList[0].iGUIDLen);
					WGFileReceiver m_Receiver = FindReceiver(strGuid);
					if (m_Receiver != null) {
						m_Receiver.ProcCheckFileExist(m_FileList);
					}
				}
			} else if (m_PktHdrFile.iCmdID == 17922) {
				WGPktFileInfo m_FileInfo = new WGPktFileInfo();
				m_FileInfo.Deserialize(p_CurNotify[0].pbtData);
				
				String strGuid = String.valueOf(m_FileInfo.wszGUID, 0, m_FileInfo.iGUIDLen);
				WGFileReceiver m_Receiver = FindReceiver(strGuid);
				if (m_Receiver != null) {
					m_Receiver.ProcCheckFile(m_FileInfo);
				}
			} else if (m_PktHdrFile.iCmdID == 17923) {
				WGPktFileData m_FileData = new WGPktFileData();
				m_FileData.Deserialize(p_CurNotify[0].pbtData);
				
				String strGuid = String.valueOf(m_FileData.wszGUID, 0, m_FileData.iGUIDLen);
				WGFileReceiver m_Receiver = FindReceiver(strGuid);
				if (m_Receiver != null) {
					m_Receiver.ProcFileData(m_FileData);
				}
			} else if (m_PktHdrFile.iCmdID == 17925) {
				WGPktHeaderFile m_HeaderFile = new WGPktHeaderFile();
				m_HeaderFile.Deserialize(p_CurNotify[0].pbtData);
				
				String strGuid = String.valueOf(m_HeaderFile.wszGUID, 0, m_HeaderFile.iGUIDLen);
				// Destroys the receiver and drops its entry; an unknown GUID does nothing.
				RemoveReceiver(strGuid);
			} else {
				/* This is socket "Connected" state process */
				NIOSktClient.ConnectedHandler h = new NIOSktClient.ConnectedHandler(Looper.getMainLooper());
				Message m;
				m = h.obtainMessage(15, 1, 0, p_CurNotify[0]);
				h.sendMessage(m);
			}

		} else {
			if (mTH_Notify != null)
				mTH_Notify.sleep(10);
		}
	}
	
	protected void RemoveReceiver(String strGuid) {
		// remove is called even when no receiver was found, which does nothing on a HashMap.
		WGFileReceiver m_Receiver = FindReceiver(strGuid);
		if (m_Receiver != null) {
			m_Receiver.Destroy();
		}
		mapGuidToReveive.remove(strGuid);
	}
	
	protected WGFileReceiver FindReceiver(String strGuid) {
		return mapGuidToReveive.get(strGuid);
	}
}
