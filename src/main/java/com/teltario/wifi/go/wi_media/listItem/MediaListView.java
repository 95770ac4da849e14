/*
 * Wraps a ListView of media entries and keeps per-item flags on the entries themselves: iSelected,
 * iPlaying, iSelLayer and ucReserve[0]. The constructor builds the list and its adapter at once,
 * so every other method can rely on adptMediaItem. Entries are matched by GUID, the string made
 * from the first iGUIDLen chars of wszGUID, using a linear scan. Methods that set a flag call
 * notifyDataSetChanged; the Clear helpers do not, and leave the redraw to their caller.
 */
package com.teltario.wifi.go.wi_media.listItem;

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

import com.teltario.wifi.go.wi_media.packet.WGPktMediaInfo;

import java.util.ArrayList;
import java.util.List;

public class MediaListView extends RelativeLayout implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener 
{
	public interface MediaSelectedListener 
	{
		public void OnMediaSelected(AdapterView<?> parent, View view, int position, long id);
	}
	
	public interface MediaLongSelectedListener 
	{
		public void OnMediaLongSelected(AdapterView<?> parent, View view, int position, long id);
	}
	
	private MediaSelectedListener m_MediaSelectedListener = null;
	private MediaLongSelectedListener m_MediaLongSelectedListener = null;
	
	private Activity m_parentActivity = null;
	private DisplayMetrics dm = new DisplayMetrics();
	
	private ArrayAdapter<WGPktMediaInfo> adptMediaItem = null;
	private ListView lvMediaItems=null;
	
	public MediaListView(Context context)
	{
		this(context, null);
	}
	
	public MediaListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
	    // The context must be an Activity, or this cast throws ClassCastException; the adapter and
	    // ListView are built from it.
	    m_parentActivity = (Activity)context;
	       
	    WindowManager WM = (WindowManager) context.getSystemService("window" );
	    WM.getDefaultDisplay().getMetrics(dm);
	    
	    MakeListView();
	}
    
	public void setMediaSelectedListener(MediaSelectedListener l)
	{
		m_MediaSelectedListener = l;
	}
	
	public void setMediaLongSelectedListener(MediaLongSelectedListener l)
	{
		m_MediaLongSelectedListener = l;
	}
	
	public void AddItem(WGPktMediaInfo m_MediaInfo)
	{
		// add only if no item with the same GUID is in the list yet
    	String strGUID = String.valueOf(m_MediaInfo.wszGUID, 0, m_MediaInfo.iGUIDLen);
    	// Example: if an entry with GUID "A" is already listed, adding another with GUID "A" does
    	// nothing, even when its other fields differ.
    	WGPktMediaInfo m_MediaInList = FindMedia_ByGUID(strGUID);
    	if(m_MediaInList == null)
    	{
    		adptMediaItem.add(m_MediaInfo);
    	}
	}
	
	public void RemoveItem(WGPktMediaInfo m_MediaInfo)
	{
    	String strGUID = String.valueOf(m_MediaInfo.wszGUID, 0, m_MediaInfo.iGUIDLen);
    	WGPktMediaInfo m_MediaInList = FindMedia_ByGUID(strGUID);
    	if(m_MediaInList != null)
    	{
    		// Removes the listed instance found by GUID, which may be a different object from the
    		// argument.
    		adptMediaItem.remove(m_MediaInList);
    	}
	}
	
	public void ClearAllItems()
	{
		adptMediaItem.clear();
	}
	
	public WGPktMediaInfo GetItem(int iPosition)
	{
		// Positions outside 0 to getCount()-1 make the adapter throw.
		return adptMediaItem.getItem(iPosition);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		// After a click only the clicked entry has iSelected = 1; the notify below also redraws
		// the rows cleared here.
		ClearAllSelected();
		WGPktMediaInfo m_MediaInfo = adptMediaItem.getItem(position);
		if(m_MediaInfo != null)
		{
			m_MediaInfo.iSelected = 1;
			adptMediaItem.notifyDataSetChanged();
		}
		
		if(m_MediaSelectedListener != null)
			m_MediaSelectedListener.OnMediaSelected(parent, view, position, id);
	}
	
	@Override
	public boolean onItemLongClick (AdapterView<?> parent, View view, int position, long id)
	{
		if(m_MediaLongSelectedListener != null)
			m_MediaLongSelectedListener.OnMediaLongSelected(parent, view, position, id);
		// A long press that a listener took is consumed, so no click (and no playback) follows it.
		return m_MediaLongSelectedListener != null;
	}

	// Set all selected status to not selected
	public void ClearAllSelected()
	{
		for(int i=0; i<adptMediaItem.getCount(); i++)
		{
			WGPktMediaInfo m_MediaInfo = adptMediaItem.getItem(i);
			if(m_MediaInfo != null)
			{
				m_MediaInfo.iSelected = 0;
			}
		}
	}
	
	public WGPktMediaInfo GetPlayingMedia()
	{
		for(int i=0; i<adptMediaItem.getCount(); i++)
		{
			WGPktMediaInfo m_MediaInList = adptMediaItem.getItem(i);
			// Returns the first entry with iPlaying == 1, or null when none is playing or the list
			// is empty.
			if(m_MediaInList.iPlaying == 1)
				return m_MediaInList;
		}
		return null;
	}
	
	public void SetPlayMedia(String strGUID)
	{
		// set current playing item
		ClearAllPlaying();
		// Stops at the first GUID match; if nothing matches, every entry is left not playing and
		// no redraw is requested here.
		for(int i=0; i<adptMediaItem.getCount(); i++)
		{
			WGPktMediaInfo m_MediaInList = adptMediaItem.getItem(i);
	    	String strGUIDInList = String.valueOf(m_MediaInList.wszGUID, 0, m_MediaInList.iGUIDLen);
	    	if(strGUIDInList.equals(strGUID))
	    	{
	    		m_MediaInList.iPlaying = 1;
	    		adptMediaItem.notifyDataSetChanged();
	    		break;
	    	}
		}
	}
	
	public void SetPlayableStatus(WGPktMediaInfo m_MediaInfo)
	{
    	String strMediaGUID = String.valueOf(m_MediaInfo.wszGUID, 0, m_MediaInfo.iGUIDLen);
		for(int i=0; i<adptMediaItem.getCount(); i++)
		{
			WGPktMediaInfo m_MediaInList = adptMediaItem.getItem(i);
	    	String strGUIDInList = String.valueOf(m_MediaInList.wszGUID, 0, m_MediaInList.iGUIDLen);
	    	// Both the GUID and iMediaType must match; an entry with the right GUID but a
	    	// different type is not updated.
	    	if(strGUIDInList.equals(strMediaGUID) && m_MediaInList.iMediaType==m_MediaInfo.iMediaType)
	    	{
	    		m_MediaInList.ucReserve[0] = m_MediaInfo.ucReserve[0];
	    		adptMediaItem.notifyDataSetChanged();
	    		break;
	    	}
		}
	}
	
	public void SetMediaSelLayer(int iMediaPos, int iLayerIndex)
	{
		// iMediaPos must be in range; the null check only guards against a stored null entry.
		WGPktMediaInfo m_MediaInList = adptMediaItem.getItem(iMediaPos);
		if(m_MediaInList != null)
		{
			m_MediaInList.iSelLayer = iLayerIndex;
			adptMediaItem.notifyDataSetChanged();
		}
	}

	// Set all playing status to not playing
	public void ClearAllPlaying()
	{
		for(int i=0; i<adptMediaItem.getCount(); i++)
		{
			WGPktMediaInfo m_MediaInfo = adptMediaItem.getItem(i);
			if(m_MediaInfo != null)
			{
				m_MediaInfo.iPlaying = 0;
			}
		}
	}
	
	public WGPktMediaInfo FindMedia_ByGUID(String strGUID)
	{
		for(int i=0; i<adptMediaItem.getCount(); i++)
		{
			WGPktMediaInfo m_MediaInfo = adptMediaItem.getItem(i);
	    	String strGUIDInArray = String.valueOf(m_MediaInfo.wszGUID, 0, m_MediaInfo.iGUIDLen);
	    	if(strGUIDInArray.equals(strGUID))
	    		return m_MediaInfo;
		}
		return null;
	}
	
    public void MakeListView()
    {
    	List<WGPktMediaInfo> listMedia = new ArrayList<WGPktMediaInfo>();
    	adptMediaItem = new MediaItemAdapter(m_parentActivity, 0, listMedia);
       
    	lvMediaItems = new ListView(m_parentActivity);
    	lvMediaItems.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    	lvMediaItems.setAdapter(adptMediaItem);
    	lvMediaItems.setOnItemClickListener(this);
    	lvMediaItems.setOnItemLongClickListener(this);
       
    	RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
    			RelativeLayout.LayoutParams.FILL_PARENT, 
    			RelativeLayout.LayoutParams.FILL_PARENT);
    	this.addView(lvMediaItems, param);
    }
}
