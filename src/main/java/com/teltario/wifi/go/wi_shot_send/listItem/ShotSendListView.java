/*
 * Wraps a full-size ListView of FileItems inside a RelativeLayout and passes add, remove, clear
 * and lookup calls on to its ShotSendItemAdapter. The constructor reads display metrics and builds
 * the list at once, so the item methods work right after construction. Tapping a row opens the
 * item only when it is a file.
 */
package com.teltario.wifi.go.wi_shot_send.listItem;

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
import com.teltario.wifi.go.wi_file.listItem.FileItem;

import java.util.ArrayList;
import java.util.List;

public class ShotSendListView extends RelativeLayout implements AdapterView.OnItemClickListener{
	private Activity m_parentActivity = null;
	private DisplayMetrics dm = new DisplayMetrics();
	
	private ArrayAdapter<FileItem> adptFileItem = null;
	
	private ListView lvFileItems = null;
	
	public ShotSendListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The context must be an Activity, or this cast throws.
		m_parentActivity = (Activity) context;
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		manager.getDefaultDisplay().getMetrics(dm);
		MakeListView();
	}
	
	public ShotSendListView(Context context) {
		this(context, null);
	}
	
	public void Destroy(){
		if(adptFileItem != null){
			((ShotSendItemAdapter)adptFileItem).Destroy();
		}
	}
	
	public void AddItem(FileItem m_File){
		// ArrayAdapter.add refreshes the list by default, so no separate notify call is needed.
		adptFileItem.add(m_File);
	}
	
	public void RemoveItem(FileItem m_File){
		adptFileItem.remove(m_File);
	}
	
	public void ClearAllItems(){
		adptFileItem.clear();
	}
	
	public FileItem GetItem(int iPosition){
		return adptFileItem.getItem(iPosition);
	}
	
	public int GetItemNum(){
		return adptFileItem.getCount();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		FileItem m_File = adptFileItem.getItem(position);
		// Folders and other non-file entries are ignored on tap.
		if(m_File.isFile()){
			WGCommonFunc.getInstance().OpenFileByType(m_parentActivity, m_File);
		}
	}
	
	/**
	 * Runs from the constructor. Calling it again creates a new adapter and adds a second ListView
	 * over the first.
	 */
	public void MakeListView() {		
	    List<FileItem> listFile = new ArrayList<FileItem>();
	    lvFileItems = new ListView(m_parentActivity);
		// Resource id 0 is never used for inflation, because the adapter's getView inflates its
		// own row layout.
		adptFileItem = new ShotSendItemAdapter(m_parentActivity, 0, listFile, lvFileItems);
		lvFileItems.setAdapter(adptFileItem);
	    lvFileItems.setOnItemClickListener(this);
	    
	    RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	    addView(lvFileItems, param);
	}
}
