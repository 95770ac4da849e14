/*
 * Sends a queued set of files over a socket port as a stepwise job, driven by a background thread.
 * Files are added with ProcAddFile until the queue holds the job's file count. The thread then
 * acts on the even steps: it sends job info, sends the file list in batches, opens and announces
 * each file, and streams its data. Each send moves to a wait step that only the matching Resp
 * method advances. The shared step lives in CFileRecordInfo under a lock, and UI callbacks reach
 * the listener through a main-looper handler, except OnUICreate, which runs in the constructor.
 */
package com.teltario.wifi.go.wi_file.packet;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.teltario.wifi.go.main.socket.WGSktCollection;
import com.teltario.wifi.go.wi_file.listItem.FileItem;

import java.io.FileInputStream;
import java.io.IOException;

import lib.com.asus.common.CommonFunc;
import lib.com.asus.fileHelp.FileHelp;
import lib.com.asus.thread.ThreadCtrlBase;

public class WGFileSender implements ThreadCtrlBase.ThreadRunListener 
{


	/**
	 * Id given to the step thread; ThreadRun ignores calls carrying any other id.
	 */
	private static final int iTH_HandleFileStep     	                = 0xF002;
	
	// iStep
	//1  : Create
	//2  : (Actual)Send Job 
	//3  : Wait Job ACK  
	//4  : (Actual)Send FileList
	//5  : Wait FileList ACK
	//8  : (Actual)Send File
	//9  : Wait File ACK
	//10 : (Actual)Send FileData
	//11 : Wait FileData ACK
	//12 : Destroy
	private OnFileSenderListener                m_FileSenderListener   = null;

	/**
	 * Pending files; ProcCheckFile removes from the front, so the count falls by one for each file
	 * started.
	 */
	private WGFileQueue                         m_FileQueue = null;
	/**
	 * Holds the job copy, the current file and the shared step, which the thread reads and the
	 * response methods write.
	 */
	private CFileRecordInfo                     m_FileRecordInfo = null;
	/**
	 * Set to null once stopped, so StopFileThread can be called more than once.
	 */
	private ThreadCtrlBase                      mTH_HandleFileStep = null;
	/**
	 * Port handed to every SendData call.
	 */
	private int                                 iSendPort;


	// UI Msg
	protected static final byte MSGSENDER_NOTIFY_CLEAR   = 0x01;
	/**
	 * These codes travel in Message.arg1 and pick the listener callback in FileSenderHandler.
	 */
	protected static final byte MSGSENDER_CHANGE_FILE    = 0x02;
	protected static final byte MSGSENDER_UPDATE_PROGRESS  = 0x03;
	protected static final byte MSGSENDER_UPDATE_MESSAGE   = 0x04;
	protected static final byte MSGSENDER_CLOSE_DIALOG     = 0x05;
	protected static final byte MSGSENDER_UPDATE_JOBINFO   = 0x06;

    protected static final byte MSGSENDER_END_TRANSFER_A_FILE      = 0x07;

	
	/**
	 * Receives UI events; all but OnUICreate arrive on the main thread through FileSenderHandler.
	 */
	public interface OnFileSenderListener
	{
		public void OnUICreate(WGPktFileJobInfo m_FileJobInfo);
		public void OnUIClearFileSelected();
		public void OnUIChangeFile(WGPktFileInfo iItem);
		public void OnUIUpdateJobInfo(WGPktFileJobInfo iItem);
		public void OnUIUpdateMessage(int iMsgType);
		public void OnUIUpdateProgress(WGPktFileDataResp iItem);
		public void OnUIClose();
		public void OnUIEndTransferAFile(WGPktFileInfo iItem);
	}

	/**
	 * The listener hears OnUICreate synchronously here, before the thread starts. The step is then
	 * 1, so the thread does nothing until ProcAddFile completes the queue.
	 */
	public WGFileSender(final WGPktFileJobInfo m_FileJobInfo, OnFileSenderListener l, int sendport)
	{
		this.iSendPort   = sendport;
		this.m_FileQueue = new WGFileQueue();

		this.m_FileRecordInfo = new CFileRecordInfo(m_FileJobInfo);
		this.m_FileSenderListener = l;
		if(m_FileSenderListener!=null)
		{
			m_FileSenderListener.OnUICreate(this.m_FileRecordInfo.m_JobInfo);
		}
		
		mTH_HandleFileStep = new ThreadCtrlBase(iTH_HandleFileStep,this,false);		
		mTH_HandleFileStep.startThread();	
				
	}

	/**
	 * Step 12 is set first so the thread stops dispatching work before the closing header is sent
	 * and the thread is stopped; the queue is then emptied and the close is posted to the UI.
	 */
	public void Destroy()
	{
		//Finish Job
		m_FileRecordInfo.SetFileStep(12);
		WGPktHeaderFile         m_HeaderFile;

		m_HeaderFile = new WGPktHeaderFile();
		// Command id carried by the closing header; the GUID sent is the first iGUIDLen chars of
		// the job's GUID.
		m_HeaderFile.iCmdID  = 17925;
		String strGUID = String.valueOf(m_FileRecordInfo.m_JobInfo.wszGUID, 0, m_FileRecordInfo.m_JobInfo.iGUIDLen);
		m_HeaderFile.wszGUID = strGUID.toCharArray() ;
		m_HeaderFile.iGUIDLen   = strGUID.length();
		byte[] pbtHeaderFile = m_HeaderFile.serialize();
		WGSktCollection.getInstance().SendData(iSendPort,pbtHeaderFile.length,pbtHeaderFile);

		StopFileThread();
		m_FileQueue.Clear();

		FileSenderHandler h = new FileSenderHandler(Looper.getMainLooper());
		Message m = h.obtainMessage(iMsgFileSender, MSGSENDER_CLOSE_DIALOG, 0, null);
		h.sendMessage(m);	                     
	}

	public void StopFileThread()
	{
		if(mTH_HandleFileStep != null)
		{
			mTH_HandleFileStep.stopThread();
			mTH_HandleFileStep = null;
		}
	}

	public int GetFileStep()
	{
		return m_FileRecordInfo.GetFileStep();
	}

	/**
	 * Stamps each file with the job GUID before queueing. Only the add that makes the queue count
	 * equal lAllFileNum moves the step to 2, so with lAllFileNum 3 the third add starts the job.
	 */
	public void ProcAddFile(final FileItem m_File)
	{
		if(m_File!=null)
		{
			WGPktFileInfo m_PktFile = new WGPktFileInfo();
			m_PktFile.copyFromFileItem(m_File);

			String strGUID = String.valueOf(m_FileRecordInfo.m_JobInfo.wszGUID, 0, m_FileRecordInfo.m_JobInfo.iGUIDLen);
			m_PktFile.wszGUID = strGUID.toCharArray() ;
			m_PktFile.iGUIDLen   = strGUID.length();

			m_FileQueue.AddItem(m_PktFile);

			int iFileNumInQueue = m_FileQueue.GetFileNum();
			int iAllFileNum = m_FileRecordInfo.m_JobInfo.lAllFileNum;

			if( iFileNumInQueue == iAllFileNum)
			{
				//Send Job
				m_FileRecordInfo.SetFileStep(2);
			}
		}
	}


	/**
	 * With a zero or negative file count the job is stopped with message 259 instead of being
	 * sent.
	 */
	public void ProcCheckJob()
	{
		if(m_FileRecordInfo.m_JobInfo.lAllFileNum > 0)
		{
			// The command id is set before serialize so the packet carries it.
			m_FileRecordInfo.m_JobInfo.iCmdID = 17921; 

			byte[] pbtJobInfo = m_FileRecordInfo.m_JobInfo.serialize();
			WGSktCollection.getInstance().SendData(iSendPort,pbtJobInfo.length,pbtJobInfo);

			// Step 3 leaves the thread idle until ProcCheckJobResp is called.
			m_FileRecordInfo.SetFileStep(3);
		}
		else
		{
			ProcStopJob(259);
		}
	}

	/**
	 * A zero iResult1 posts the reply's job info to the UI and moves to step 4; any other value
	 * ends the job with that value as the message type.
	 */
	public void ProcCheckJobResp(WGPktFileJobInfo m_FileJobInfo)
	{
		if(m_FileJobInfo.iResult1 == 0)
		{
			FileSenderHandler h = new FileSenderHandler(Looper.getMainLooper());
			Message m = h.obtainMessage(iMsgFileSender, MSGSENDER_UPDATE_JOBINFO, 0, m_FileJobInfo);
			h.sendMessage(m);


			m_FileRecordInfo.SetFileStep(4);
		}
		else
		{
			ProcStopJob(m_FileJobInfo.iResult1);
		}
	}

	/**
	 * Batches the queue into list packets. With 23 files, i=9 makes iThisNum 10 and sends index 0,
	 * i=19 sends index 10, and i=22 is the last file and sends index 20 with iThisNum 3.
	 */
	public void ProcCheckFileExist()
	{
		int iFileNum = m_FileQueue.GetFileNum();

		if(iFileNum > 0)
		{
			WGPktFileList m_FileList = new WGPktFileList();

			String strGUID = String.valueOf(m_FileRecordInfo.m_JobInfo.wszGUID, 0, m_FileRecordInfo.m_JobInfo.iGUIDLen);
			m_FileList.wszGUID = strGUID.toCharArray() ;
			m_FileList.iGUIDLen   = strGUID.length();

			m_FileList.iCmdID    = 17924;
			m_FileList.iTotalNum = iFileNum;
			m_FileList.iThisNum  = 0;
			m_FileList.iThisIndex = 0;

			// GetAllFiles is handed an array whose slots are already constructed.
			WGPktFileInfo[] p_FileInfo = new WGPktFileInfo[m_FileQueue.GetFileNum()];
			for (int i=0;i<m_FileQueue.GetFileNum();i++)
			{
				p_FileInfo[i] = new WGPktFileInfo();
			}

			int iFileNumRet = m_FileQueue.GetAllFiles(p_FileInfo);

			// The file list is sent in packets of up to 10 entries
			for (int i=0;i<iFileNumRet;i++)
			{
				int iIndex = i % 10;
				// i % 10 reuses the same ten slots of m_FileList for each batch.
				m_FileList.AssignFile(iIndex, p_FileInfo[i]);
				m_FileList.iThisNum ++;

				if(((m_FileList.iThisNum % 10) == 0) || ((i + 1) == iFileNumRet))
				{
					byte[] pbtFileList = m_FileList.serialize();
					WGSktCollection.getInstance().SendData(iSendPort,pbtFileList.length,pbtFileList);

					// iThisIndex tells the receiver where this batch starts in the whole list.
					m_FileList.iThisIndex += 10;
					m_FileList.iThisNum = 0;
				}
			}
			// Set once after all batches are sent; replies come back per batch through
			// ProcCheckFileExistResp.
			m_FileRecordInfo.SetFileStep(5);
		}
		else
		{
			ProcStopJob(259);
		}
	}

	/**
	 * Merges one batch of the reply into the queue at positions iThisIndex to
	 * iThisIndex+iThisNum-1, keeping local paths. A file the receiver reports as existing gets
	 * copy type 3.
	 */
	public void ProcCheckFileExistResp(WGPktFileList m_FileList)
	{
		if(m_FileList!=null)
		{
			int iFileNum = m_FileQueue.GetFileNum();
			WGPktFileInfo[] p_FileInfo = new WGPktFileInfo[iFileNum];
			for (int i=0;i<iFileNum;i++)
			{
				p_FileInfo[i] = new WGPktFileInfo();
			}
			int iFileNumRet = m_FileQueue.GetAllFiles(p_FileInfo);
			if(iFileNumRet > p_FileInfo.length)
			{
				iFileNumRet = p_FileInfo.length;
			}

			int iIndex = m_FileList.iThisIndex;
			for (int i=0 ; i < m_FileList.iThisNum ; i ++)
			{
				// Stops at the end of the reply's entries, or once iIndex + i would reach past the
				// queued files.
				if(m_FileList.fileList == null || i >= m_FileList.fileList.length
						|| iIndex < 0 || iIndex >= iFileNumRet - i)
				{
					break;
				}
				WGPktFileInfo m_LocalFile = p_FileInfo[iIndex + i];
				if(m_FileList.fileList[i].iFileExist == 1)
				{
					m_FileList.fileList[i].iFileCopyType = 3;
				}
				// The local path of a queued file always stays the one that was queued here
				String strLocalPath = String.valueOf(m_LocalFile.wszFilePath, 0, m_LocalFile.iFilePathLen);
				m_FileList.fileList[i].wszFilePath  = strLocalPath.toCharArray();
				m_FileList.fileList[i].iFilePathLen = strLocalPath.length();
				m_FileQueue.AssignFile(iIndex + i, m_FileList.fileList[i]);
			}

			// Only the batch that reaches iTotalNum moves to step 8; with 23 files, the batch at
			// index 20 with 3 entries gives 23.
			if(m_FileList.iTotalNum == (m_FileList.iThisIndex + m_FileList.iThisNum) )
			{
				m_FileRecordInfo.SetFileStep(8);
			}
		}
	}

	/**
	 * Closes the previous file's stream before opening the next one. A missing or unreadable file
	 * lands in the catch and stops the job with 259, as does an empty queue.
	 */
	public void ProcCheckFile()
	{
		try
		{
			if(m_FileRecordInfo.m_File != null)
			{
				m_FileRecordInfo.m_File.close();
			}

			WGPktFileInfo m_FileInfo = m_FileQueue.RemoveFirstItem();

			if(m_FileInfo!=null)
			{
				String strFilePath = String.valueOf(m_FileInfo.wszFilePath, 0, m_FileInfo.iFilePathLen);
				m_FileRecordInfo.m_File = new FileInputStream(strFilePath);

				m_FileInfo.iCmdID = 17922;

				// The step becomes 9 before the packet goes out, so a quick ProcCheckFileResp that
				// sets 10 is not overwritten afterwards.
				m_FileRecordInfo.SetFileStep(9);

				// Resets the in-file position to zero; the job-wide sent total carries on.
				m_FileRecordInfo.ChangeCurFileInfo(m_FileInfo);

				FileSenderHandler h = new FileSenderHandler(Looper.getMainLooper());
				Message m = h.obtainMessage(iMsgFileSender, MSGSENDER_CHANGE_FILE, 0, m_FileInfo);
				h.sendMessage(m);	    				


				byte[] pbtFileInfo = m_FileInfo.serialize();
				WGSktCollection.getInstance().SendData(iSendPort,pbtFileInfo.length,pbtFileInfo);
			}
			else
			{
				ProcStopJob(259);
			}
		}
		catch (IOException e) 
		{
			e.printStackTrace();
			ProcStopJob(259);
		}
	}

	public void ProcCheckFileResp(WGPktFileInfo m_FileInfo)
	{
		if(m_FileInfo.iResult1 == 0)
		{
			m_FileRecordInfo.SetFileStep(10);
		}
		else
		{
			ProcStopJob(m_FileInfo.iResult1);
		}
	}

	/**
	 * Reads and sends the current file in blocks of at most 65280 bytes, resuming from the saved
	 * position. A 200000-byte file from position 0 sends 65280 three times, ending at 195840; the
	 * fourth block is 4160 bytes, reaches the end, sets step 11 and ends the run.
	 */
	public void ProcSendNextFileRun() 
	{
		boolean     bIsSendProgress = false;

		WGPktFileData m_FileData = new WGPktFileData();

		String strGUID = String.valueOf(m_FileRecordInfo.m_JobInfo.wszGUID, 0, m_FileRecordInfo.m_JobInfo.iGUIDLen);
		m_FileData.wszGUID = strGUID.toCharArray() ;
		m_FileData.iGUIDLen   = strGUID.length();

		m_FileData.iCmdID = 17923;

		long    lAllSize;
		long    lAllSendSize;
		long    lFileSize;
		long    lFilePos;

		m_FileData.iFileSizeHigh = m_FileRecordInfo.m_CurFileInfo.iFileSizeHigh;
		m_FileData.iFileSizeLow  = m_FileRecordInfo.m_CurFileInfo.iFileSizeLow;
		// Sizes and positions are stored as high/low int pairs and joined into longs for the
		// arithmetic.
		lAllSize     = FileHelp.getInstance().FileSizeToLong(m_FileRecordInfo.m_JobInfo.lAllFileSizeHigh,               m_FileRecordInfo.m_JobInfo.lAllFileSizeLow);
		lAllSendSize = FileHelp.getInstance().FileSizeToLong(m_FileRecordInfo.iAllSendSizeHigh,m_FileRecordInfo.iAllSendSizeLow);
		lFileSize    = FileHelp.getInstance().FileSizeToLong(m_FileRecordInfo.m_CurFileInfo.iFileSizeHigh,        m_FileRecordInfo.m_CurFileInfo.iFileSizeLow);
		lFilePos     = FileHelp.getInstance().FileSizeToLong(m_FileRecordInfo.iCurSendSizeHigh,m_FileRecordInfo.iCurSendSizeLow);

		bIsSendProgress = false;

		// Up to 10 blocks per run; the last block of a run carries the progress
		for (int i = 0; i < 10; i++)
		{
			m_FileData.iFilePosHigh = m_FileRecordInfo.iCurSendSizeHigh;
			m_FileData.iFilePosLow  = m_FileRecordInfo.iCurSendSizeLow;
			// When the rest of the file fits in one block, the block is shortened to it and marks
			// progress.
			if ((lFilePos + 65280L) >= lFileSize)
			{
				m_FileData.iFileDataLen = (int)(lFileSize- lFilePos );
				bIsSendProgress = true;
			}
			else
			{
				m_FileData.iFileDataLen = 65280;
			}

			if((i + 1) == 10)
			{
				bIsSendProgress = true;
			}
			if(bIsSendProgress)
			{
				// The dividend includes this block because lAllSendSize is only advanced after
				// sending; 50000 of 200000 bytes gives 0.25, sent as 2500.
				double dDividend = lAllSendSize + m_FileData.iFileDataLen;
				double dDivisor  = lAllSize;
				double dProgress = 0.0f;

				if (dDivisor == 0) 
				{
					// An empty job counts as complete.
					dProgress = 1.0d;
				} 
				else 
				{
					dProgress = dDividend / dDivisor;
				}
				// Progress in hundredths of a percent
				m_FileData.lProgress = (int)(dProgress*10000);

				// Step 11 makes the thread skip further runs until ProcFileDataResp decides what
				// comes next.
				m_FileRecordInfo.SetFileStep(11);

				Log.e("WiFi GO! Msg", "Send Progress :"+ m_FileData.lProgress);

			}
			else
			{
				// -1 marks a block that carries no progress.
				m_FileData.lProgress = -1;
			}



			try 
			{
				m_FileRecordInfo.m_File.read(m_FileData.ucFileData, 0, m_FileData.iFileDataLen);
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
				ProcStopJob(259);
			}

			byte[] pbtFileData = m_FileData.serialize();
			WGSktCollection.getInstance().SendData(iSendPort,pbtFileData.length,pbtFileData);


			lFilePos     += m_FileData.iFileDataLen;
			lAllSendSize += m_FileData.iFileDataLen;

			int iBufHigh = 0;
			int iBufLow  = 0;
			// Saved back as a high/low pair after every block, so the next run resumes where this
			// one stopped.
			iBufHigh = FileHelp.getInstance().FileSizeToIntHigh(lFilePos);
			iBufLow  = FileHelp.getInstance().FileSizeToIntLow (lFilePos);
			m_FileRecordInfo.iCurSendSizeHigh = iBufHigh;
			m_FileRecordInfo.iCurSendSizeLow  = iBufLow;

			if(bIsSendProgress)
			{
				break;
			}
		}

		int iBufHigh = 0;
		int iBufLow  = 0;

		// The job-wide total is stored once per run, after the loop.
		iBufHigh = FileHelp.getInstance().FileSizeToIntHigh(lAllSendSize);
		iBufLow  = FileHelp.getInstance().FileSizeToIntLow (lAllSendSize);
		m_FileRecordInfo.iAllSendSizeHigh = iBufHigh;
		m_FileRecordInfo.iAllSendSizeLow  = iBufLow;
	}

	/**
	 * Posts progress to the UI, then compares the reported position plus length with the file
	 * size. Short of the end, it returns to step 10; at the end, it moves to step 8 for the next
	 * file, or stops with 271 when the queue is empty.
	 */
	public void ProcFileDataResp(WGPktFileDataResp m_FileDataResp)
	{
		if(m_FileDataResp!=null)
		{
			long lFileSize  = FileHelp.getInstance().FileSizeToLong(m_FileDataResp.iFileSizeHigh,m_FileDataResp.iFileSizeLow);
			long lFilePos   = FileHelp.getInstance().FileSizeToLong(m_FileDataResp.iFilePosHigh ,m_FileDataResp.iFilePosLow);
			if(m_FileDataResp.iResult1 == 0)
			{
				Log.e("WiFi GO! Msg", "Receive Progress :"+ m_FileDataResp.lProgress);

				FileSenderHandler h = new FileSenderHandler(Looper.getMainLooper());
				Message m = h.obtainMessage(iMsgFileSender, MSGSENDER_UPDATE_PROGRESS, 0, m_FileDataResp);
				h.sendMessage(m);	 
    				

				if((lFilePos + m_FileDataResp.iFileDataLen) >= lFileSize)
				{

					String strCurTransFile = String.valueOf(m_FileRecordInfo.m_CurFileInfo.wszFilePath, 0, m_FileRecordInfo.m_CurFileInfo.iFilePathLen);
					String strRootDir      = String.valueOf(m_FileRecordInfo.m_JobInfo.wszRootDir    , 0, m_FileRecordInfo.m_JobInfo.iRootDirLen);

					// Files outside the job's root directory are not reported to the UI as
					// finished.
					if(strCurTransFile.contains(strRootDir))
					{
					
						FileSenderHandler h1 = new FileSenderHandler(Looper.getMainLooper());

						// Skips the root and its separator: root r/s with file r/s/a.txt gives
						// a.txt for the UI.
						String strFile = strCurTransFile.substring(strRootDir.length()+1);
		
						WGPktFileInfo m_FileInfo = new WGPktFileInfo();
						m_FileInfo.copy(m_FileRecordInfo.m_CurFileInfo);
						m_FileInfo.wszFilePath = strFile.toCharArray();
						m_FileInfo.iFilePathLen = strFile.length();

						m = h1.obtainMessage(iMsgFileSender, MSGSENDER_END_TRANSFER_A_FILE, 0, m_FileInfo);
						h1.sendMessage(m);	
					}


					int iFileNumInQueue = m_FileQueue.GetFileNum();
					if(iFileNumInQueue == 0)
					{
						ProcStopJob(271);
					}
					else
					{
						m_FileRecordInfo.SetFileStep(8);
					}
				}
				else
				{
					m_FileRecordInfo.SetFileStep(10);
				}
			}
			else
			{
				ProcStopJob(m_FileDataResp.iResult1);
			}
		}
		else
		{
			ProcStopJob(259);
		}
	}

	/**
	 * Posts iMsgType in arg2 for OnUIUpdateMessage, sets step 12 and stops the thread.
	 */
	public void ProcStopJob(int iMsgType)
	{
		FileSenderHandler h = new FileSenderHandler(Looper.getMainLooper());
		Message m = h.obtainMessage(iMsgFileSender, MSGSENDER_UPDATE_MESSAGE, iMsgType, null);
		h.sendMessage(m);	 

		m_FileRecordInfo.SetFileStep(12);

		StopFileThread();
	}


	/**
	 * Only steps 2, 4, 8 and 10 do work; the wait steps, 1 and 12 just pass and sleep.
	 */
	@Override
	public void ThreadRun(int iID) 
	{
		if (iID == iTH_HandleFileStep) 
		{
			if(m_FileRecordInfo.GetFileStep() == 2)
			{
				ProcCheckJob();
			}
			else if(m_FileRecordInfo.GetFileStep() == 4)
			{
				ProcCheckFileExist();
			}
			else if(m_FileRecordInfo.GetFileStep() == 8)
			{
				ProcCheckFile();
			}
			else if(m_FileRecordInfo.GetFileStep() == 10)
			{
				ProcSendNextFileRun();
			}

			// Short pause after each pass.
			CommonFunc.getInstance().sleep(1);
		}
	}

	/**
	 * Per-job record shared by the step thread and the response methods.
	 */
	public class CFileRecordInfo
	{
		public WGPktFileJobInfo m_JobInfo;
		public WGPktFileInfo    m_CurFileInfo;

		/**
		 * Lock used only by GetFileStep and SetFileStep.
		 */
		private Object LockStepObj = null;
		public int iAllSendSizeHigh;
		public int iAllSendSizeLow;

		public int iCurIndex;
		public int iCurSendSizeHigh;
		public int iCurSendSizeLow;

		/**
		 * Stream of the file being sent; ProcCheckFile replaces it for each file.
		 */
		public FileInputStream m_File;

		public int iWiFileStep;
		//1  : Create
		//2  : (Actual)Send Job 
		//3  : Wait Job ACK  
		//4  : (Actual)Send FileList
		//5  : Wait FileList ACK
		//8  : (Actual)Send File
		//9  : Wait File ACK
		//10 : (Actual)Send FileData
		//11 : Wait FileData ACK
		//12 : Destroy

		public CFileRecordInfo(WGPktFileJobInfo m_FileJobInfo)
		{
			m_JobInfo = new WGPktFileJobInfo();
			// Kept in a fresh object filled by copy, not the caller's instance.
			m_JobInfo.copy(m_FileJobInfo);

			m_CurFileInfo = new WGPktFileInfo();

			iAllSendSizeHigh    = 0;
			iAllSendSizeLow     = 0;

			iCurIndex        = 0;
			iCurSendSizeHigh = 0;
			iCurSendSizeLow  = 0;

			LockStepObj = new Object();

			SetFileStep(1);

			m_File = null;
		}

		/**
		 * Closes the stream if open; on failure, the exception is printed and m_File is kept.
		 */
		public void Destroy()
		{
			if(m_File != null)
			{
				try 
				{
					m_File.close();
					m_File = null;
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
		}

		public void ChangeCurFileInfo(WGPktFileInfo m_FileInfo)
		{
			m_CurFileInfo.copy(m_FileInfo);
			iCurSendSizeHigh = 0;
			iCurSendSizeLow  = 0;
		}

		public int GetFileStep()
		{
			int iStep;
			synchronized (LockStepObj)
			{
				iStep = iWiFileStep;
			}
			return iStep;
		}
		public void SetFileStep(int iStep)
		{
			synchronized (LockStepObj)
			{
				iWiFileStep = iStep;
			}
		}
	}


	/**
	 * Message.what for every message this class posts.
	 */
	protected static final int iMsgFileSender = 0x000F;



	/**
	 * Runs on the looper it is built with; this class always builds it with the main looper, so
	 * listener calls happen on the UI thread.
	 */
	protected class FileSenderHandler extends android.os.Handler {

		public FileSenderHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			try 
			{
				// Dispatch is on arg1; arg2 is used only for the message type of
				// MSGSENDER_UPDATE_MESSAGE, and obj holds the packet for the other data cases.
				if(msg.arg1== MSGSENDER_NOTIFY_CLEAR)
				{
					if(m_FileSenderListener!=null)
					{
						m_FileSenderListener.OnUIClearFileSelected();                          
					}
				}


				else if(msg.arg1== MSGSENDER_UPDATE_JOBINFO)
				{
					if(m_FileSenderListener!=null)
					{
						WGPktFileJobInfo iData = (WGPktFileJobInfo) msg.obj;
						m_FileSenderListener.OnUIUpdateJobInfo(iData);
					}
				}

				else if(msg.arg1== MSGSENDER_CHANGE_FILE)
				{
					if(m_FileSenderListener!=null)
					{
						WGPktFileInfo iData = (WGPktFileInfo) msg.obj;
						m_FileSenderListener.OnUIChangeFile(iData);
					}
				}

				else if(msg.arg1== MSGSENDER_UPDATE_PROGRESS)
				{
					if(m_FileSenderListener!=null)
					{
						WGPktFileDataResp iData = (WGPktFileDataResp) msg.obj;
						m_FileSenderListener.OnUIUpdateProgress(iData);
					}
				}
				else if(msg.arg1== MSGSENDER_UPDATE_MESSAGE)
				{
					if(m_FileSenderListener!=null)
					{
						m_FileSenderListener.OnUIUpdateMessage(msg.arg2);
					}
				}
				else if(msg.arg1== MSGSENDER_CLOSE_DIALOG)
				{
					if(m_FileSenderListener!=null)
					{
						m_FileSenderListener.OnUIClose();
					}
				}
				else if(msg.arg1 == MSGSENDER_END_TRANSFER_A_FILE)
				{
					if(m_FileSenderListener!=null)
					{
						WGPktFileInfo iData = (WGPktFileInfo) msg.obj;
						m_FileSenderListener.OnUIEndTransferAFile(iData);
					}
					
				}
			} catch (Exception e) {
			}
		}
	}	


}
