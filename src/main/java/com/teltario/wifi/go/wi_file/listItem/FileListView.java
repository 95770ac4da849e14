/*
 * Wraps a ListView of FileItem rows in a RelativeLayout and offers add, remove, clear and
 * selection helpers, all working through one FileItemAdapter. The constructor builds the list at
 * once through MakeListView, so the adapter exists before any other method is called. An item
 * click opens a regular file through WGCommonFunc and then notifies the registered
 * FileSelectedListener.
 */
package com.teltario.wifi.go.wi_file.listItem;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.teltario.wifi.go.main.WGCommonFunc;

import java.util.ArrayList;
import java.util.List;

public class FileListView extends RelativeLayout implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{	
	public interface FileSelectedListener 
	{
		public void OnFileSelected(AdapterView<?> parent, View view, int position, long id);
	}
	
	private FileSelectedListener 	m_FileSelectedListener 	= null;
	private Activity 				m_parentActivity 		= null;
	private DisplayMetrics 			dm 						= new DisplayMetrics();
	
	// 每個檔案資訊都會是一個 list 的項目
	private ArrayAdapter<FileItem> 	adptFileItem 			= null;				
	// List View Item 的容器
	private ListView 		 	  	lvFileItems 			= null;
	
	public FileListView(Context context) 
	{
		this(context, null);
	}
	
	public FileListView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		// The context must be an Activity, because it is used to build the list and open files;
		// any other context fails this cast.
		m_parentActivity = (Activity)context;
		
		WindowManager manager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		manager.getDefaultDisplay().getMetrics(dm);
		
		MakeListView();
	}
	
	public void Destroy()
	{
		// The cast holds because MakeListView only ever assigns a FileItemAdapter.
		if(adptFileItem != null)
			((FileItemAdapter)adptFileItem).Destroy();
	}

	public void setFileSelectedListener(FileSelectedListener listener)
	{
    	m_FileSelectedListener = listener;
    } 	
	
	public void AddItem(FileItem m_File)
	{
		adptFileItem.add(m_File);
	}
	
	public void RemoveItem(FileItem m_File)
	{
		adptFileItem.remove(m_File);
	}
	
	public void ClearAllItems()
	{
		adptFileItem.clear();
	}
	
	// 取的目前的 item
	public FileItem GetItem(int iPosition)
	{
		return adptFileItem.getItem(iPosition);
	}
	
	public int GetItemNum()
	{
		return adptFileItem.getCount();
	}
	
	// 點選檔案清單的事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		FileItem m_File = adptFileItem.getItem(position); 
		
		// 點選檔案可開啟該類型的檔案應用程式來開啟檔案
		if(m_File != null)
		{
			// Folders are not opened here, but the listener below is still called for every click,
			// folders included.
			if(m_File.isFile())
			{
				WGCommonFunc.getInstance().OpenFileByType(m_parentActivity, m_File);
			}
		}

		// 當有檔案被選取時, 會需要調用所設定的選取檔案的回呼函式
		if(m_FileSelectedListener != null)
			m_FileSelectedListener.OnFileSelected(parent, view, position, id);
    }
	
	// 長按動作
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Returning true marks the long press as handled.
		return(true);
	}
	
	// 清單的所有項目全部全選
	public void SetAllSelected()
	{
		for(int i = 0 ; i < adptFileItem.getCount() ; i++)
		{
			FileItem m_File = adptFileItem.getItem(i);
			if(m_File != null)
			{
				// Only entries for which isFile is true are marked, so folders keep their current
				// state; ClearAllSelected below resets every item.
				if(m_File.isFile())
					m_File.iSelected = 1;
			}
		}
		
		// Redraws the rows so each checkbox shows the updated iSelected values.
		adptFileItem.notifyDataSetChanged();
	}
	
	// 清單的所有項目全部取消選取
	public void ClearAllSelected()
	{
		for(int i = 0 ; i < adptFileItem.getCount() ; i++)
		{
			FileItem m_File = adptFileItem.getItem(i);
			if(m_File != null)
			{
				m_File.iSelected = 0;
			}
		}
		
		adptFileItem.notifyDataSetChanged();
	}

	// 產生並設定階版
	public void MakeListView()
	{
		List<FileItem> listFile = new ArrayList<FileItem>();
	
		lvFileItems = new ListView(m_parentActivity);
		
		// 設定新的 FileItemAdapter 來顯示檔案清單
		adptFileItem = new FileItemAdapter(m_parentActivity, 0, listFile, lvFileItems);
		
		lvFileItems.setAdapter(adptFileItem);
		lvFileItems.setOnItemClickListener(this);
		
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams
				(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		
		// The list fills the whole layout.
		addView(lvFileItems, param);
	}
}
