package com.teltario.wifi.go.main.listItem;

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

import com.teltario.wifi.go.main.packet.WGPktDevInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a ListView of devices that fills this layout and forwards click and long-click events to
 * listeners set by the parent.
 */
public class DevListView extends RelativeLayout
							implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
	// Lets the parent catch the device selected event.
	private DevSelectedListener 	m_DevSelectedListener = null;
	public		interface			DevSelectedListener { public void OnDevSelected(AdapterView<?> parent, View view, int position, long id); };
	// Lets the parent catch the device long click event.
	private DevLongClickListener 	m_DevLongClickListener= null;
	public		interface			DevLongClickListener { public void OnDevLongClick(AdapterView<?> parent, View view, int position, long id); };
	
	
	// Store parent activity for later use
	private Activity			m_parentActivity = null;	
	// Screen metrics
	private DisplayMetrics 		dm = new DisplayMetrics();
	// ArrayAdapter holding the device items
	private ArrayAdapter<WGPktDevInfo>			adptDevItem	= null;
	// ListView to show device
	private ListView							lvDevItems	= null;
	
	
	// --------------------------------------------------------------------------------------------------------------------
	// Constructor
	public	DevListView(Context context)
	{
		this(context, null);
	}
	
	// --------------------------------------------------------------------------------------------------------------------
	// Constructor
	public	DevListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		// The context must be an Activity, otherwise this cast throws when the view is built.
		m_parentActivity = (Activity) context;
		
		// Get screen metrics
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		
		// The adapter and list are created here, so every item method below can be used right
		// after construction.
		MakeListView();	
	}
	
	// --------------------------------------------------------------------------------------------------------------------
	// Set the listener that is alerted when a device is selected
	public void setDevSelectedListener(DevSelectedListener l)
	{
		m_DevSelectedListener = l;
	}
	
	// --------------------------------------------------------------------------------------------------------------------
	// Set the listener that is alerted when a device is long clicked
	public void setDevLongClickListener(DevLongClickListener l)
	{
		m_DevLongClickListener = l;
	}
	
	// --------------------------------------------------------------------------------------------------------------------
	// Get the device item number inside the list view
	public int getItemNum()
	{
		return adptDevItem.getCount();
	}
	
	// --------------------------------------------------------------------------------------------------------------------	
	// Append a item into list view
	public void AddItem(WGPktDevInfo m_Device)
	{
		// Adds the device only if no entry already in the list matches it through IsTheSame, so
		// duplicates are dropped silently.
		boolean				bIsInList		= false;
		WGPktDevInfo		m_DevInfoInList	= null;
		
		int iDevNum = getItemNum();
		for(int i=0; i<iDevNum; i++)
		{
			m_DevInfoInList = GetItem(i);
			if(m_DevInfoInList.IsTheSame(m_Device))
			{
				bIsInList = true;
				break;
			}
		}
		
		if(bIsInList == false)
		{
			adptDevItem.add(m_Device);
		}
	}
	
	// --------------------------------------------------------------------------------------------------------------------
	// Remove a specific item from list view
	public void RemoveItem(WGPktDevInfo m_Device)
	{
		// Removal goes through the adapter's own matching, not IsTheSame, so an equal but separate
		// packet object may not be removed.
		adptDevItem.remove(m_Device);
	}
	
	// --------------------------------------------------------------------------------------------------------------------	
	// Remove all items from list view
	public void ClearAllItems()
	{
		adptDevItem.clear();
	}
	
	// --------------------------------------------------------------------------------------------------------------------
	// Get the device item with select position
	public WGPktDevInfo GetItem(int iPosition)
	{
		// The position must be in the range 0 to getItemNum() - 1.
		return adptDevItem.getItem(iPosition);
	}
		
	// --------------------------------------------------------------------------------------------------------------------	
	// Catch the device selected event, then trigger the uplayer function.  
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		
		if(m_DevSelectedListener != null)
		{
			m_DevSelectedListener.OnDevSelected(parent, view, position, id);
		}
		
	}

	// --------------------------------------------------------------------------------------------------------------------	
	// Catch the device long click event, then trigger the uplayer function.
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		if(m_DevLongClickListener != null)
		{
			m_DevLongClickListener.OnDevLongClick(parent, view, position, id);
		}
		// Returning true consumes the long click, so no normal click follows it, even when no
		// listener is set.
		return true;
	}
		
	// --------------------------------------------------------------------------------------------------------------------
	// Generate list view and put into this view
	public void MakeListView()
	{
		List<WGPktDevInfo>		listDev = new ArrayList<WGPktDevInfo>();	
		// The resource id 0 is never used, because DevItemAdapter inflates its own row layout.
		adptDevItem = new DevItemAdapter(m_parentActivity, 0, listDev);
		
		lvDevItems = new ListView(m_parentActivity);
		lvDevItems.setAdapter(adptDevItem);
		lvDevItems.setOnItemClickListener(this);
		lvDevItems.setOnItemLongClickListener(this);
		
		LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(lvDevItems, param);

	}
	
}
