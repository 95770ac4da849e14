/*
 * Handles the receiving side of a file transfer by turning each incoming request packet into a
 * reply, sent through WGSktCollection on iServerPort. ProcCheckJob checks external storage for the
 * whole job, and ProcCheckFileExist decides how clashing names are numbered. ProcCheckFile opens
 * the output file and ProcFileData writes chunks into it. These last two share fileWriter and
 * strCurSaveFile, so ProcCheckFile must succeed for a file before its data arrives. Each handler
 * returns the same result code it sends.
 */
package com.teltario.wifi.go.wi_file.packet;

import android.os.Environment;
import android.util.Log;

import com.teltario.wifi.go.main.socket.WGSktCollection;
import com.teltario.wifi.go.main.volatileSpace.VolatileSpace;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import lib.com.asus.fileHelp.FileHelp;

public class WGFileReceiver
{
	protected int iServerPort = 0;
	protected FileOutputStream fileWriter = null;
	protected String strRootDir = "";
	protected String strCurSaveFile = "";
	
	public WGFileReceiver(int iServerPortIn, String strRootDirIn)
	{
		iServerPort = iServerPortIn;
		strRootDir = String.copyValueOf(strRootDirIn.toCharArray());
	}
	
	public void Destroy()
	{
	}
	
	public void SetRootDir(String strDirPath)
	{
		strRootDir = String.copyValueOf(strDirPath.toCharArray());
	}
	
	//--------------------------------------------------------
	public int ProcCheckJob(WGPktFileJobInfo m_FileJobInfo)
	{
		int iResult = 0;
		
		//Check Storage Space
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			//Check SDCard Size
			long lExMemSize = FileHelp.getInstance().GetExMemSize();
			long lFileSize = ((long)(m_FileJobInfo.lAllFileSizeHigh) << 32) + m_FileJobInfo.lAllFileSizeLow;
			// Accepts the job only when free external space is strictly larger than its total
			// size. Equal size yields 258, and a storage medium that is not mounted yields 257
			// without any space check.
			if (lExMemSize > lFileSize)
			{
				iResult = 0;
			}
			else
			{
				iResult = 258;
			}
		}
		else
		{
			iResult = 257;
		}
		
		//Send a Packet -------------------------------------------
		m_FileJobInfo.iCmdID = 1537;
		m_FileJobInfo.iDataLen = 1872;
		m_FileJobInfo.iResult1 = iResult;
		
		String strSelfName = VolatileSpace.getInstance().GetSelfDeviceNam();
		m_FileJobInfo.wszTargetName = strSelfName.toCharArray();
		m_FileJobInfo.iTargetNameLen = strSelfName.length();
		// The local root is sent with backslashes in place of slashes; FileSenderDlg.UpdateJobInfo
		// converts them back.
		String strRootDirBuf = String.copyValueOf(strRootDir.toCharArray());
		strRootDirBuf = strRootDirBuf.replace('/', '\\');
		m_FileJobInfo.wszTargetRootDir = strRootDirBuf.toCharArray();
		m_FileJobInfo.iTargetRootDirLen = strRootDirBuf.length();
		
		byte[] pbtJobResp = m_FileJobInfo.serialize();
		WGSktCollection.getInstance().SendData(iServerPort, pbtJobResp.length, pbtJobResp);
		
		return iResult;
	}
	
	//--------------------------------------------------------
	public int ProcCheckFileExist(WGPktFileList m_FileList)
	{
		int iResult = 0;
		
		// The sender's root prefix (the first iFileRootDirLen chars) is dropped, and the rest is
		// joined to the local root by plain concatenation, so one of the two must supply the
		// separator.
		for (int i=0; i<m_FileList.iThisNum; i++)
		{
			//Get Full Path ---------------------------------------------------------
			String strFromSvr = String.copyValueOf(m_FileList.fileList[i].wszFilePath, m_FileList.fileList[i].iFileRootDirLen, 
					                             (m_FileList.fileList[i].iFilePathLen - m_FileList.fileList[i].iFileRootDirLen));
			strFromSvr = strFromSvr.replace('\\', '/');
			String strSaveFile = strRootDir + strFromSvr;
			
			boolean bExist = FileHelp.getInstance().IsPathFileExist(strSaveFile);
			if (bExist)
			{
				m_FileList.fileList[i].iFileExist = 1;
				
				// Probes for the smallest free index: if "/r/a.txt" and "/r/a(1).txt" exist but
				// "/r/a(2).txt" does not, the entry gets iFileRetainIndex 2. The loop ends only
				// when a free name is found.
				int iIndex = 1;
				do
				{
					String strFileAddIndex = AddRetainIndex(strSaveFile, iIndex);
					if (!FileHelp.getInstance().IsPathFileExist(strFileAddIndex))
					{
						m_FileList.fileList[i].iFileRetainIndex = iIndex;
						break;
					}
					iIndex++;
				}
				while (true);
			}
			else
			{
				m_FileList.fileList[i].iFileExist = 0;
			}
		}
		
		m_FileList.iCmdID = 1540;
		m_FileList.iDataLen = 7208;
		// iResult is never changed in this method, so the list reply always carries 0.
		m_FileList.iResult1 = iResult;
		byte[] pbtListResp = m_FileList.serialize();
		WGSktCollection.getInstance().SendData(iServerPort, pbtListResp.length, pbtListResp);
		
		return iResult;
	}
	
	//Process Send File --------------------------------------------------------
	public int ProcCheckFile(WGPktFileInfo m_FileInfo)
	{
		int iResult = 0;
		
		String strFromSvr = String.copyValueOf(m_FileInfo.wszFilePath, m_FileInfo.iFileRootDirLen, 
				                               (m_FileInfo.iFilePathLen - m_FileInfo.iFileRootDirLen));
		strFromSvr = strFromSvr.replace('\\', '/');
		String strSaveFileBuf = strRootDir + strFromSvr;
		String strSaveFile = "";
		//Copy type 3 keeps the existing file and saves under an indexed name
		if (m_FileInfo.iFileCopyType == 3 && m_FileInfo.iFileRetainIndex >= 1)
		{
			strSaveFile = AddRetainIndex(strSaveFileBuf, m_FileInfo.iFileRetainIndex);
		}
		else
		{
			// Any other copy type, or an index below 1, writes to the original name, and
			// FileOutputStream truncates any file already there.
			strSaveFile = strSaveFileBuf;
		}
		
		try
		{
			String strCanonRoot = new File(strRootDir).getCanonicalPath();
			// The trailing separator stops a root of /r/recv from also matching /r/recv2/x. A
			// target whose canonical path leaves the root, for example through .., fails with
			// result 259.
			if (!strCanonRoot.endsWith(File.separator)) strCanonRoot += File.separator;
			if (!new File(strSaveFile).getCanonicalPath().startsWith(strCanonRoot))
				throw new IOException("Path outside root directory");
			FileHelp.getInstance().MakeFileDirs(strSaveFile);
			fileWriter = new FileOutputStream(strSaveFile);
			// Kept only for the log line written when the file completes.
			strCurSaveFile = strSaveFile;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			iResult = 259;
		}
		
		//Send a Packet -------------------------------------------
		m_FileInfo.iCmdID = 1538;
		m_FileInfo.iResult1 = iResult;
		
		byte[] pbtFileRespInfo = m_FileInfo.serialize();
		WGSktCollection.getInstance().SendData(iServerPort, pbtFileRespInfo.length, pbtFileRespInfo);
		
		return iResult;
	}
	
	//Make a file name with index --------------------------------------------
	private String AddRetainIndex(String strFile, int iIndex)
	{
		String strFileRes = "";
		// Because the test is iPos > 0, a dot at position 0 counts as no extension. Otherwise the
		// index goes before the last dot, so "a.tar.gz" with index 2 becomes "a.tar(2).gz".
		int iPos = strFile.lastIndexOf('.');
		
		//Get File Name and File Extension -----------------------------
		if (iPos > 0 ) 
		{
			String strFileNoExt = strFile.substring(0, iPos);
			String strExt = strFile.substring(iPos);
			strFileRes = strFileNoExt + "("+iIndex+")" + strExt;
		}
		else
		{
			strFileRes = strFile + "("+iIndex+")";
		}
		
		return strFileRes;
	}
	
	//Process receive file data ----------------------------------
	public int ProcFileData(WGPktFileData m_FileData)
	{
		int iResult = 0;
		boolean bIsNeedResp = false;
		
		try
		{
			fileWriter.write(m_FileData.ucFileData, 0, m_FileData.iFileDataLen);
			
			long lFileSize = ((long)(m_FileData.iFileSizeHigh) << 32) + m_FileData.iFileSizeLow;
			long lFilePos =  ((long)(m_FileData.iFilePosHigh) << 32) + m_FileData.iFilePosLow;
			
			// A chunk completes the file when its offset plus its length equals the total size,
			// for example size 10000, offset 8192 and length 1808. Only then is the stream flushed
			// and closed.
			if (lFileSize == (lFilePos + (long)m_FileData.iFileDataLen))
			{
				fileWriter.flush();
				fileWriter.close();
				Log.e("WiFi GO! File Transfer", strCurSaveFile);
			}
			
			// Chunks whose progress lies outside 0..10000 are written without an acknowledgement.
			// A write failure always gets one, with result 259.
			if ((m_FileData.lProgress >= 0) && (m_FileData.lProgress <= 10000))
			{
				bIsNeedResp = true;
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			iResult = 259;
			bIsNeedResp = true;
		}
		
		//Send a Packet ---------------------------------------------
		if (bIsNeedResp)
		{
			WGPktFileDataResp m_FileDataResp = new WGPktFileDataResp();
			m_FileDataResp.CopyFromFileData(m_FileData);
			m_FileDataResp.iCmdID = 1539;
			m_FileDataResp.iResult1 = iResult;
			
			byte[] pbtFileDataResp = m_FileDataResp.serialize();
			WGSktCollection.getInstance().SendData(iServerPort, pbtFileDataResp.length, pbtFileDataResp);
		}
		
		return iResult;
	}
	
}
