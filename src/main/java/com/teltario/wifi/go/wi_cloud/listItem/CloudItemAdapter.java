/*
 * Binds cloud item packets to rows of a list. Each row is inflated once, and its child views are
 * found through a per-row cache kept in the row's tag. On each bind the row is filled from the
 * item at that position. The select check box carries the current item as its tag, so the click
 * handler reads whichever item the recycled row shows now and passes it, with the button, to the
 * registered listener. Item text fields are char arrays with explicit lengths, and only the first
 * length chars are shown.
 */
package com.teltario.wifi.go.wi_cloud.listItem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.wifi.go.R;
import com.teltario.wifi.go.main.WGCommonFunc;
import com.teltario.wifi.go.wi_cloud.packet.WGPktCloudItemInfo;

import java.util.List;

import lib.com.asus.compound_control.ImageCheckBox;

public class CloudItemAdapter extends ArrayAdapter<WGPktCloudItemInfo>
{
	private LayoutInflater m_Inflater;
	
	public CloudItemAdapter(Context context, int resource, List<WGPktCloudItemInfo> objects) 
	{
		super(context, resource, objects);
		m_Inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void Destroy()
	{
		
	}
	
	/********************************************************************************/
	public static interface CloudItemCheckedClickListener
	{
		/**
		 * Gets the clicked box and the item its row showed at the moment of the click.
		 */
		public void OnCloudItemCheckedClick(CompoundButton buttonView, WGPktCloudItemInfo element);
	}
	
	/**
	 * Stays null until set; check box clicks do nothing while it is null.
	 */
	private CloudItemCheckedClickListener m_CloudItemCheckedClickListener = null;
	
	public void setCloudItemCheckedClickListener(CloudItemCheckedClickListener l)
	{
		m_CloudItemCheckedClickListener = l;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View rowView = null;
		
		// check for reusable view, if none is available, create the view from the resxml file
		if(convertView == null)
		{
			rowView = m_Inflater.inflate(R.layout.list_item_cloud, null);
			
			final CloudItemListViewCache viewCache = new CloudItemListViewCache(rowView);
			ImageCheckBox cbxSelect = viewCache.getCheckBox_Select();
			
			// The tag is set again on every reuse below, so this one handler, made only when the
			// row is created, always reads the row's current item and not the one it was first
			// built for.
			cbxSelect.setTag(getItem(position));
			cbxSelect.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(m_CloudItemCheckedClickListener != null)
					{
						WGPktCloudItemInfo element = (WGPktCloudItemInfo)viewCache.getCheckBox_Select().getTag();
						m_CloudItemCheckedClickListener.OnCloudItemCheckedClick((CompoundButton)v, element);
					}
				}
			});
			
			// Keeping the cache in the row's tag lets recycled rows skip the findViewById lookups.
			rowView.setTag(viewCache);
		}
		else
		{
			rowView = convertView;
			CloudItemListViewCache viewCache = (CloudItemListViewCache)rowView.getTag();
			viewCache.getCheckBox_Select().setTag(getItem(position));
		}
		
		// get values and put to the list item
		CloudItemListViewCache CacheHolder = (CloudItemListViewCache)rowView.getTag();
		
		WGPktCloudItemInfo m_CloudItem = getItem(position);
		
		// type
		ImageView tvType = CacheHolder.getImageView_Type();
		
		// Both branches are needed because a recycled row still shows the previous item's check
		// state; only iSelected == 1 gives a checked box.
		if(m_CloudItem.iSelected == 1)
			CacheHolder.getCheckBox_Select().setChecked(true);
		else
			CacheHolder.getCheckBox_Select().setChecked(false);
		
		String strFileType = (new String(m_CloudItem.wszType, 0, m_CloudItem.iTypeLen));
		int iFileType = WGCommonFunc.getInstance().GetCloudFileType(strFileType);

		// Type code 0 gets the folder icon. Codes 3, 2 and 1 get the photo, video and music icons,
		// and any other nonzero code gets the generic file icon.
		if(iFileType != 0) //is file
		{

			if( iFileType == 3)
			{
				tvType.setImageResource(R.drawable.file_photos_big);
			}
			else if( iFileType == 2 )
			{
				tvType.setImageResource(R.drawable.file_video_big);						
			}
			else if( iFileType == 1 )
			{
				tvType.setImageResource(R.drawable.file_music_big);				
			}
			else
			{
				tvType.setImageResource(R.drawable.file_file_big);				
			}
		}
		else
		{
			tvType.setImageResource(R.drawable.file_folder_big);				
		}
		
		// name
		TextView tvFileName = CacheHolder.getTextView_FileName();
		// Only the first iTitleLen chars are shown; the rest of the fixed buffer is padding.
		tvFileName.setText(m_CloudItem.wszTitle, 0, m_CloudItem.iTitleLen);
		
		
		// date
		TextView tvFileDate = CacheHolder.getTextView_FileDate();
		tvFileDate.setText(m_CloudItem.wszDate, 0, m_CloudItem.iDateLen);
		
		// size
		TextView tvFileSize = CacheHolder.getTextView_FileSize();
		tvFileSize.setText(m_CloudItem.wszSize, 0, m_CloudItem.iSizeLen);
		
		return rowView;
	}
}
