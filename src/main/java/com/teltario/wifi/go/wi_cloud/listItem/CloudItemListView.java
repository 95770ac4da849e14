/*
 * A RelativeLayout that builds its own full-size ListView, backed by a CloudItemAdapter over an
 * empty list, and offers add, remove, clear and lookup on that adapter. It listens to row taps,
 * which it passes on to an optional CloudItemSelectedListener. It also listens to the adapter's
 * check box clicks, which update the items' iSelected flags before the list redraws. Selection
 * state lives only in those iSelected fields. On each add, the items are re-sorted by file type
 * code and then by title.
 */
package com.teltario.wifi.go.wi_cloud.listItem;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.teltario.wifi.go.main.WGCommonFunc;
import com.teltario.wifi.go.wi_cloud.packet.WGPktCloudItemInfo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class CloudItemListView extends RelativeLayout implements AdapterView.OnItemClickListener, CloudItemAdapter.CloudItemCheckedClickListener
{
	private Activity m_parentActivity = null;
	
	public CloudItemListView(Context context)
	{
		this(context, null);
	}

    public CloudItemListView(Context context, AttributeSet set) 
    {
        super(context, set);
        
        // The cast means the view must be built with an Activity context, or construction throws
        // ClassCastException.
        m_parentActivity = (Activity)context;
        
		WindowManager manager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		// dm is already allocated here because field initializers run as soon as super returns,
		// before the rest of this body.
		manager.getDefaultDisplay().getMetrics(dm);

		// The adapter exists once construction ends, so the item methods below may be called right
		// away.
		MakeListView();
    }
    
	public void Destroy()
	{
		if(adptCloudItem != null)
		{
			((CloudItemAdapter)adptCloudItem).Destroy();
		}
	}

	/********************************************************************************/
	public static interface CloudItemSelectedListener
	{
		public void OnCloudItemSelected(AdapterView<?> parent, View view, int position, long id);
	}
	
	private CloudItemSelectedListener m_CloudItemSelectedListener = null;
	
	public void setCloudItemSelectedListener(CloudItemSelectedListener l)
	{
		m_CloudItemSelectedListener = l;
	}
	
    /********************************************************************************/
    // for list view
	private DisplayMetrics dm = new DisplayMetrics();
	
	private ArrayAdapter<WGPktCloudItemInfo> adptCloudItem = null;
	private ListView lvCloudItems = null;
	
	/**
	 * Defaults to multi-select; false makes each check click leave only the clicked item selected.
	 */
	private boolean bIsMultipleSelect = true;
	
	public void setIsMultipleSelect(boolean bValue)
	{
		bIsMultipleSelect = bValue;
	}
	
	public void AddItem(WGPktCloudItemInfo m_CloudItem)
	{
		adptCloudItem.add(m_CloudItem);
		// The whole list is re-sorted after every add, so new items land in type-then-title order
		// and not at the end.
		adptCloudItem.sort(fileSortLogic);
	}
	
	public void RemoveItem(WGPktCloudItemInfo m_CloudItem)
	{
		adptCloudItem.remove(m_CloudItem);
	}
	
	public void ClearAllItems()
	{
		adptCloudItem.clear();
	}
	
	public WGPktCloudItemInfo GetItem(int iPosition)
	{
		// Positions outside 0 to GetItemNum() - 1 throw IndexOutOfBoundsException from the backing
		// list.
		return adptCloudItem.getItem(iPosition);
	}
	
	public int GetItemNum()
	{
		return adptCloudItem.getCount();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		if(m_CloudItemSelectedListener != null)
		{
			m_CloudItemSelectedListener.OnCloudItemSelected(parent, view, position, id);
		}
	}
	
	public void SetAllSelected()
	{
		for(int i = 0 ; i < adptCloudItem.getCount() ; i++)
		{
			WGPktCloudItemInfo m_CloudItem = adptCloudItem.getItem(i);
			if(m_CloudItem != null)
			{
				String strFileType = (new String(m_CloudItem.wszType, 0, m_CloudItem.iTypeLen));
				int iFileType = WGCommonFunc.getInstance().GetCloudFileType(strFileType);
				
				// Only items with a nonzero type code are marked; items with code 0, drawn with
				// the folder icon, keep their current flag.
				if(iFileType != 0) //is file
				{
					m_CloudItem.iSelected = 1;
				}
			}
		}
		// Rebinds the visible rows so their check boxes match the new flags.
		adptCloudItem.notifyDataSetChanged();
	}
	
	public void ClearAllSelected()
	{
		for(int i = 0 ; i < adptCloudItem.getCount() ; i++)
		{
			WGPktCloudItemInfo m_CloudItem = adptCloudItem.getItem(i);
			if(m_CloudItem != null)
				m_CloudItem.iSelected = 0;
		}
		adptCloudItem.notifyDataSetChanged();
	}
	
	/**
	 * Lower type code sorts first, and equal codes sort by lowercase title. For example, two code
	 * 0 items titled "Music" and "apps" give "apps" first, and any code 0 item comes before every
	 * code 1 item, whatever the title.
	 */
	Comparator<? super WGPktCloudItemInfo> fileSortLogic = new Comparator<WGPktCloudItemInfo>() 
	{
		@Override
		public int compare(WGPktCloudItemInfo item1,
				WGPktCloudItemInfo item2) 
		{
			String strItemType1 = String.valueOf(item1.wszType, 0, item1.iTypeLen);
			int iItemType1 = WGCommonFunc.getInstance().GetCloudFileType(strItemType1);
			
			String strItemType2 = String.valueOf(item2.wszType, 0, item2.iTypeLen);
			int iItemType2 = WGCommonFunc.getInstance().GetCloudFileType(strItemType2);
			
			String strItemTitle1 = String.valueOf(item1.wszTitle, 0, item1.iTitleLen);
			String strItemTitle2 = String.valueOf(item2.wszTitle, 0, item2.iTitleLen);
			
			if(iItemType1== iItemType2)
				return strItemTitle1.toLowerCase().compareTo(strItemTitle2.toLowerCase());
			else 
			{
				if(iItemType1 > iItemType2)
					return 1;
				else
					return -1;
		    }
		}
	};

	public void MakeListView()
	{
		List<WGPktCloudItemInfo> listCloudItem = new ArrayList<WGPktCloudItemInfo>();
		lvCloudItems = new ListView(m_parentActivity);
		// The resource id 0 is passed to the base class, but the adapter's getView inflates its
		// own row layout.
		adptCloudItem = new CloudItemAdapter(m_parentActivity, 0, listCloudItem);
		((CloudItemAdapter)adptCloudItem).setCloudItemCheckedClickListener(this);
		
		lvCloudItems.setAdapter(adptCloudItem);
		lvCloudItems.setOnItemClickListener(this);

		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 
				RelativeLayout.LayoutParams.MATCH_PARENT);
		addView(lvCloudItems, param);
	}

	@Override
	public void OnCloudItemCheckedClick(CompoundButton buttonView,
			WGPktCloudItemInfo element)
	{
		// Single-select clears every item and then sets the clicked one whatever the box's state,
		// so clicking a checked box leaves it checked after the redraw.
		if(bIsMultipleSelect == false)
		{
			for(int i = 0 ; i < adptCloudItem.getCount() ; i++)
			{
				WGPktCloudItemInfo m_CloudItem = adptCloudItem.getItem(i);
				if(m_CloudItem != null)
					m_CloudItem.iSelected = 0;
			}
			element.iSelected = 1;
		}
		else
		{
			// In multi-select the flag follows the box's state after the click.
			if (buttonView.isChecked()) 
			{
				element.iSelected = 1;
			}
			else
			{
				element.iSelected = 0;
			}
		}
		
		adptCloudItem.notifyDataSetChanged();
	}
}
