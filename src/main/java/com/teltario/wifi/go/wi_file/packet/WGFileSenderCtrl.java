/*
 * Runs outgoing file-transfer jobs, with one WGFileSender per job kept under a random UUID string.
 * AddFileJob builds a job-info packet for a batch of files, registers a new sender under that GUID
 * and hands it the files. update receives socket notifications, reads the command ID from the
 * packet header, parses the full packet and routes it by GUID to the matching sender's Proc
 * method. Callbacks from the senders are passed on to one optional UI listener.
 * OnUIClearFileSelected also removes finished senders before it passes the call on.
 */
package com.teltario.wifi.go.wi_file.packet;

import com.teltario.wifi.go.main.socket.WGSktCollection;
import com.teltario.wifi.go.wi_file.listItem.FileItem;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.UUID;
import java.util.Vector;

import lib.com.asus.fileHelp.FileHelp;
import lib.com.asus.socket.NIOSocket.NIONotifyInfo;

public class WGFileSenderCtrl implements
		WGFileSender.OnFileSenderListener
{
	public interface OnFileSenderCtrlListener
	{
		public void OnUICreate(WGPktFileJobInfo m_FileJobInfo);
		public void OnUIClose();
		public void OnUIChangeFile(WGPktFileInfo m_FileInfo);
		public void OnUIUpdateProgress(WGPktFileDataResp m_FileDataResp);
		public void OnUIUpdateJobInfo(WGPktFileJobInfo m_FileJobInfo);
		public void OnUIUpdateMessage(int iMsgType);
		public void OnUIClearFileSelected();
		public void OnUIEndTransferAFile(WGPktFileInfo m_FileInfo);
	}
	/**
	 * Only one listener is held, and it may be null; every relay method checks it before calling.
	 */
	private OnFileSenderCtrlListener m_FileSenderCtrlListener = null;

	
	
	/**
	 * The key is the same GUID string written into the job packet's wszGUID, which lets update
	 * find the sender from the GUID in each response. The map is set to null by Destroy.
	 */
	private Map<String, WGFileSender> map_GuidToFileSender = null;

	
	public WGFileSenderCtrl()
	{
		map_GuidToFileSender = new HashMap<String, WGFileSender>();
		map_GuidToFileSender.clear();
	}
	

	/**
	 * Destroys every sender, then clears and nulls the map. Any later AddFileJob, update,
	 * ProcStopJob or cleanup would then throw NullPointerException, so the controller must not be
	 * used again afterwards.
	 */
	public void Destroy()
	{
		Collection <WGFileSender> collection = map_GuidToFileSender.values();
		Iterator <WGFileSender> iterator = collection.iterator();
		WGFileSender m_FileSender=null;
		while(iterator.hasNext())
		{
			m_FileSender = iterator.next();
			if (m_FileSender!=null)
				m_FileSender.Destroy();
		}
		map_GuidToFileSender.clear();
		map_GuidToFileSender=null;
	}

	public void setFileSenderCtrlListener( OnFileSenderCtrlListener l )
	{
		m_FileSenderCtrlListener = l;
	}	
	

	
	/**
	 * vecFileBeSend must not be null; an empty vector creates no job at all. iTransferDest is
	 * stored in iResult2 of the job packet, and iPort goes only to the new sender.
	 */
	public void AddFileJob(Vector<FileItem> vecFileBeSend, 
			               int iTransferDest,
			               int iPort)
	{
		int iFileSendNum = vecFileBeSend.size();
		if (iFileSendNum>0)
		{
			WGPktFileJobInfo m_JobInfo = new WGPktFileJobInfo();
			m_JobInfo.lAllFileNum = iFileSendNum;
			m_JobInfo.iResult2 = iTransferDest;
			
			UUID uuid = UUID.randomUUID();
			String strUUID =uuid.toString();
			m_JobInfo.wszGUID = strUUID.toCharArray();
			m_JobInfo.iGUIDLen = strUUID.length();
			
			FileItem m_File = null;
			// The total size is summed as a long over all files, then stored as two ints through
			// FileHelp's high/low helpers, because the packet has no 64-bit field.
			long lAllFileSize=0;
			for (int i=0;i<iFileSendNum;i++)
			{
				m_File=vecFileBeSend.get(i);
				lAllFileSize+=m_File.length();
			}
			m_JobInfo.lAllFileSizeHigh = FileHelp.getInstance().FileSizeToIntHigh(lAllFileSize);
			m_JobInfo.lAllFileSizeLow = FileHelp.getInstance().FileSizeToIntLow(lAllFileSize);

			// The job's IP text comes from the socket collection entry for port 5050. Its length
			// is sent separately, because the receiver reads only iIPLen chars.
			String strIP = WGSktCollection.getInstance().GetSktIP(5050);
			m_JobInfo.wszIP = strIP.toCharArray();
			m_JobInfo.iIPLen = strIP.length();
			
			
			// No target name or target root directory is sent with the job request.
			m_JobInfo.iTargetNameLen = 0;
			m_JobInfo.iTargetRootDirLen = 0;
			
			
			// the job's root directory is taken from the first file
			m_File = vecFileBeSend.get(0);
			String strRootDir = m_File.getParent();
			m_JobInfo.wszRootDir = strRootDir.toCharArray();
			m_JobInfo.iRootDirLen = strRootDir.length();
			
			
			// The sender is put in the map before any file is added, so a response carrying this
			// GUID can already be routed to it. Files are then added in vector order.
			WGFileSender m_FileSender = new WGFileSender(m_JobInfo, this, iPort);
			map_GuidToFileSender.put(strUUID, m_FileSender);
			
			for (int i=0;i<iFileSendNum;i++)
			{
				FileItem m_FileToAdd = vecFileBeSend.get(i);
				m_FileSender.ProcAddFile(m_FileToAdd);
			}
		}
	}
	
	
	private WGFileSender FindFileSender(String strGUID)
	{
		return map_GuidToFileSender.get(strGUID);
	}


	/**
	 * Destroys the sender before removing its entry; an unknown GUID is ignored.
	 */
	private void RemoveFileSender(String strGUID)
	{
		WGFileSender m_FileSender = map_GuidToFileSender.get(strGUID);
		if (m_FileSender!=null)
		{
			m_FileSender.Destroy();
			map_GuidToFileSender.remove(strGUID);
		}
	}
	
	
	private void RemoveFileSenders(Vector<String> vecSenderGuids)
	{
		String strGUID="";
		for (int i=0;i<vecSenderGuids.size();i++)
		{
			strGUID = vecSenderGuids.get(i);
			RemoveFileSender(strGUID);
		}
	}
	
	
	/**
	 * Matching keys are collected first and removed afterwards, because removing entries while
	 * iterating entrySet would throw ConcurrentModificationException.
	 */
	private void RemoveNonuseModels()
	{
		Vector<String> vecNonUseGUID = new Vector<String>();
		
		for(Map.Entry<String, WGFileSender> entry : map_GuidToFileSender.entrySet() )
		{
			WGFileSender m_FileSender = entry.getValue();
			if (m_FileSender!=null)
			{
				// senders in step 12 are no longer used
				if (m_FileSender.GetFileStep()==12)
				{
					vecNonUseGUID.add(entry.getKey());
				}
			}
		}
        RemoveFileSenders(vecNonUseGUID);
	}
	

	/**
	 * Only notifications of type 1 are handled. The header is parsed only to read iCmdID, and then
	 * the matching packet class parses the same byte array from the start. Responses whose GUID
	 * has no sender are dropped silently, and unknown command IDs are ignored.
	 */
	public void update(Observable observable, Object o)
	{
		NIONotifyInfo m_Notify = ((NIONotifyInfo) o);
		if (m_Notify.btNotifyType == 1)
		{
			WGPktHeaderFile m_PktHdrFile = new WGPktHeaderFile();
			m_PktHdrFile.Deserialize(m_Notify.pbtData);

			// dispatch the response to the sender owning its job GUID
			if (m_PktHdrFile.iCmdID == 1537)
			{
				WGPktFileJobInfo m_FileJobInfo = new WGPktFileJobInfo();
				m_FileJobInfo.Deserialize(m_Notify.pbtData);
				String strGUID = String.valueOf(m_FileJobInfo.wszGUID,0,m_FileJobInfo.iGUIDLen);
				
				WGFileSender m_FileSender = FindFileSender(strGUID);
				if (m_FileSender!=null)
					m_FileSender.ProcCheckJobResp(m_FileJobInfo);
			}
			else if (m_PktHdrFile.iCmdID == 1540)
			{
				WGPktFileList m_FileList = new WGPktFileList();
				m_FileList.Deserialize(m_Notify.pbtData);
				String strGUID = String.valueOf(m_FileList.wszGUID,0,m_FileList.iGUIDLen);
				
				WGFileSender m_FileSender = FindFileSender(strGUID);
				if (m_FileSender!=null)
					m_FileSender.ProcCheckFileExistResp(m_FileList);
			}
			else if (m_PktHdrFile.iCmdID == 1538)
			{
				WGPktFileInfo m_FileInfo = new WGPktFileInfo();
				m_FileInfo.Deserialize(m_Notify.pbtData);
				String strGUID = String.valueOf(m_FileInfo.wszGUID,0,m_FileInfo.iGUIDLen);

				WGFileSender m_FileSender = FindFileSender(strGUID);
				if (m_FileSender!=null)
					m_FileSender.ProcCheckFileResp(m_FileInfo);
			}
			else if (m_PktHdrFile.iCmdID == 1539)
			{
				WGPktFileDataResp m_FileDataResp = new WGPktFileDataResp();
				m_FileDataResp.Deserialize(m_Notify.pbtData);
				String strGUID = String.valueOf(m_FileDataResp.wszGUID,0,m_FileDataResp.iGUIDLen);
				
				WGFileSender m_FileSender = FindFileSender(strGUID);
				if (m_FileSender!=null)
					m_FileSender.ProcFileDataResp(m_FileDataResp);
			}
			

		}
	}


	/**
	 * Stops the job by passing 260 to the sender; a GUID with no sender does nothing.
	 */
	public void ProcStopJob(String strUUID)
	{
		WGFileSender m_FileSender = FindFileSender(strUUID);
		if (m_FileSender!=null)
			m_FileSender.ProcStopJob(260);
	}


	@Override
	public void OnUICreate(WGPktFileJobInfo m_FileJobInfo)
	{
		if (m_FileSenderCtrlListener !=null)
			m_FileSenderCtrlListener.OnUICreate(m_FileJobInfo);
	}
	
	
	@Override
	public void OnUIChangeFile(WGPktFileInfo m_FileInfo)
	{
		if (m_FileSenderCtrlListener !=null)
			m_FileSenderCtrlListener.OnUIChangeFile(m_FileInfo);
	}
	
	
	@Override
	public void OnUIUpdateProgress(WGPktFileDataResp m_FileDataResp)
	{
		if (m_FileSenderCtrlListener !=null)
			m_FileSenderCtrlListener.OnUIUpdateProgress(m_FileDataResp);
	}
	
	@Override
	public void OnUIUpdateMessage(int iMsgType)
	{
		if (m_FileSenderCtrlListener !=null)
			m_FileSenderCtrlListener.OnUIUpdateMessage(iMsgType);
	}
	
	@Override
	public void OnUIClose()
	{
		if (m_FileSenderCtrlListener !=null)
			m_FileSenderCtrlListener.OnUIClose();
	}


	@Override
	public void OnUIUpdateJobInfo(WGPktFileJobInfo m_FileJobInfo)
	{
		if (m_FileSenderCtrlListener !=null)
			m_FileSenderCtrlListener.OnUIUpdateJobInfo(m_FileJobInfo);
	}


	/**
	 * Senders in the finished step are removed before the UI is told, so the map never keeps them
	 * past this callback.
	 */
	@Override
	public void OnUIClearFileSelected()
	{
		RemoveNonuseModels();
		if (m_FileSenderCtrlListener !=null)
			m_FileSenderCtrlListener.OnUIClearFileSelected();
	}


	@Override
	public void OnUIEndTransferAFile(WGPktFileInfo m_FileInfo)
	{
		if (m_FileSenderCtrlListener !=null)
			m_FileSenderCtrlListener.OnUIEndTransferAFile(m_FileInfo);
	}
}
