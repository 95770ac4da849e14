/*
 * Keeps file packets in first-in, first-out order, and most methods hold one private lock so each
 * list operation runs on its own.
 */
package com.teltario.wifi.go.wi_file.packet;

import java.util.LinkedList;

public class WGFileQueue
{
	LinkedList<WGPktFileInfo> listItems = new LinkedList<WGPktFileInfo>();
	
	private Object LockObj = null;	
	
	public WGFileQueue()
	{
		LockObj = new Object();
	}
	
	public void Clear()
	{
		synchronized(LockObj)
		{
			listItems.clear();
		}
	}
	
	/**
	 * A null item is rejected with false and leaves the queue unchanged.
	 */
	public boolean AddItem(WGPktFileInfo m_Item)
	{
		synchronized(LockObj)
		{
			boolean bReturn = true;
			if (m_Item != null)
			{
				listItems.addLast(m_Item);
			}
			else
			{
				bReturn = false;
			}
			
			return bReturn;
		}
	}
	
	/**
	 * Returns a new packet copied from the removed head, or null when the queue is empty.
	 */
	public WGPktFileInfo RemoveFirstItem()
	{
		synchronized(LockObj)
		{
			WGPktFileInfo m_FileInfo = null;
			
			if (listItems.size() > 0)
			{
				m_FileInfo = new WGPktFileInfo();
				m_FileInfo.copy(listItems.removeFirst());
			}
			
			return m_FileInfo;
		}
	}
	
	public int GetFileNum()
	{
		synchronized(LockObj)
		{
			return listItems.size();
		}
	}
	
	/**
	 * Copies into the packet already at iPos; a position outside the list throws
	 * IndexOutOfBoundsException.
	 */
	public void AssignFile(int iPos, WGPktFileInfo m_File)
	{
		if (m_File != null)
		{
			WGPktFileInfo m_FileInQueue = listItems.get(iPos);
			m_FileInQueue.copy(m_File);
		}
	}
	
	/**
	 * With a non-null array, puts the queued objects themselves, not copies, into its first size()
	 * slots, so the array must be at least that long. With null it just returns the count.
	 */
	public int GetAllFiles(WGPktFileInfo[] p_Item)
	{
		synchronized(LockObj)
		{
			int i = 0;
			int iFileNum = listItems.size();
			
			if (p_Item != null)
			{
				for (i = 0; i < iFileNum; i++)
				{
					p_Item[i] = listItems.get(i);
				}
				
				return iFileNum;
			}
			
			return iFileNum;
		}
	}
	
	public long GetAllFileSize()
	{
		synchronized(LockObj)
		{
			long lItemSize = 0;
			
			for (int i=0; i<listItems.size(); i++)
			{
				WGPktFileInfo m_Item = listItems.get(i);
				// Each size is the high word shifted left 32 plus the low word: high 1 and low 0
				// give 4,294,967,296 bytes.
				lItemSize += ((long)m_Item.iFileSizeHigh << 32) + m_Item.iFileSizeLow;
			}
			
			return lItemSize;
		}
	}
}
