/*
 * Shows one text button that works as a playlist drop-down: tapping it opens a cbxDlg listing the
 * items in a cbxPlaylistAdapter. Items added through AddItem stay unique by name, and selection
 * lives in each item's iSelected field, 1 for selected, with all others reset to 0 before a new
 * item is marked. A selection puts the chosen name on the button and notifies the
 * PlaylistSelectedListener. The constructor builds the button, then the adapter, then the dialog
 * that is given both the adapter and this view.
 */
package com.teltario.wifi.go.wi_media.combobox;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.teltario.wifi.go.R;
import com.teltario.wifi.go.main.button.repeateTextButtonWG;
import com.teltario.wifi.go.main.combobox.cbxDlg;
import com.teltario.wifi.go.wi_media.packet.WGPktPlaylistInfo;

import java.util.ArrayList;
import java.util.List;

import lib.com.asus.uiMaker.UIMaker;

public class cbxPlaylist extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

	// Listening Selection Event
	public interface PlaylistSelectedListener {
		public void OnPlaylistSelected(AdapterView<?> parentView, View childView, int position, long id);
	}

	// member variable
	private PlaylistSelectedListener m_PlaylistSelectedListener = null;
	/**
	 * Set from the constructor's context, which must be an Activity or the cast there throws
	 * ClassCastException.
	 */
	private Activity m_parentActivity = null;
	private repeateTextButtonWG btnCBS = null;
	private DisplayMetrics dm = new DisplayMetrics();
	private cbxDlg dlgCBS = null;
	public cbxPlaylistAdapter adptCbxItem = null; 
 
	// register PlaylistSelectedListener
	public void setPlaylistSelectedListener(PlaylistSelectedListener l) {
		m_PlaylistSelectedListener = l;
	}
	
	public cbxPlaylist(Context context) {
		this(context, null);
	}
	
	public cbxPlaylist(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_parentActivity = (Activity)context;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		
        //Get screen size
        boolean bScreenXlarge = false;
        // Masks out the screen size class; only XLARGE screens get the wider 150 dp text area,
        // others get 105 dp.
        int iLayout = (getResources().getConfiguration().screenLayout)&Configuration.SCREENLAYOUT_SIZE_MASK;
        if(iLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE)
        	bScreenXlarge = true;

        if(bScreenXlarge)
		{
			btnCBS = new repeateTextButtonWG(m_parentActivity);
    		UIMaker.getInstance().MakeRepeateButton(m_parentActivity, m_parentActivity, btnCBS, "", 0, R.color.cbx_btn_selector, R.color.button_font_selector, 16, false);
    		btnCBS.setTextAlign(Paint.Align.LEFT);
    		// Converts dp to pixels with rounding: at density 1.5, 5 dp gives 8 px and 150 dp
    		// gives 225.5, cast to 225 px.
    		int iTextShiftX = (int) (5 * dm.density + 0.5f) ;
    		int iTextShiftY = (int) (-3 * dm.density + 0.5f) ;
    		int iTextViewWidth = (int) (150 * dm.density + 0.5f) ;
    		btnCBS.setTextShift(iTextShiftX, iTextShiftY);
        	btnCBS.setTextViewWidth(iTextViewWidth);
    		btnCBS.setOnClickListener(this);
    		RelativeLayout.LayoutParams paramBtn = new RelativeLayout.LayoutParams(
    				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    		this.addView(btnCBS, paramBtn);
        }
        else
        {
        	btnCBS = new repeateTextButtonWG(m_parentActivity);
    		UIMaker.getInstance().MakeRepeateButton(m_parentActivity, m_parentActivity, btnCBS, "", 0, R.color.cbx_btn_selector, R.color.button_font_selector, 16, false);
    		btnCBS.setTextAlign(Paint.Align.LEFT);
    		int iTextShiftX = (int) (5 * dm.density + 0.5f) ;
    		int iTextShiftY = (int) (-3 * dm.density + 0.5f) ;
    		int iTextViewWidth = (int) (105 * dm.density + 0.5f) ;
    		btnCBS.setTextShift(iTextShiftX, iTextShiftY);
        	btnCBS.setTextViewWidth(iTextViewWidth);
    		btnCBS.setOnClickListener(this);
    		RelativeLayout.LayoutParams paramBtn = new RelativeLayout.LayoutParams(
    				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    		this.addView(btnCBS, paramBtn);
        }
        
        
        //create combo adapter
        List<WGPktPlaylistInfo> listCbx = new ArrayList<WGPktPlaylistInfo>();
        // The adapter starts with an empty list; items arrive through AddItem.
        adptCbxItem = new cbxPlaylistAdapter(m_parentActivity, 0, listCbx);
        
        //create button's dialog
        dlgCBS = new cbxDlg(m_parentActivity, this.getContext().getString(R.string.media_select_playlist) ,adptCbxItem, this);
	}
	
	
	/**
	 * Adds a playlist unless one with the same name is already held; a duplicate is dropped,
	 * keeping the first copy, and new items go to the end.
	 */
	public void AddItem(WGPktPlaylistInfo m_PlaylistInfo)
	{		
		//Check if Playlist in list
		String strName = new String(m_PlaylistInfo.wszName, 0, m_PlaylistInfo.iNameLen);
		WGPktPlaylistInfo m_PlaylistInList = FindPlaylist_ByName(strName);
		
		//Not in list
		if(m_PlaylistInList == null)
		{
			adptCbxItem.add(m_PlaylistInfo);
		}
	}
	
	/**
	 * Matches by name, not reference, so a different packet with the same name removes the stored
	 * one; if it was selected the button is blanked, but the listener is not called.
	 */
	public void RemoveItem(WGPktPlaylistInfo m_PlaylistInfo)
	{
		//Check if Playlist in list
		String strName = new String(m_PlaylistInfo.wszName, 0, m_PlaylistInfo.iNameLen);
		WGPktPlaylistInfo m_PlaylistInList = FindPlaylist_ByName(strName);
				
		//In list
		if(m_PlaylistInList != null)
		{
			if(m_PlaylistInList.iSelected == 1)
			{
				btnCBS.setBtnText("");
			}

			adptCbxItem.remove(m_PlaylistInList);
		}
	}
	
	
	public void ClearAllItems()
	{
		adptCbxItem.clear();
		btnCBS.setBtnText("");
	}
	
	/**
	 * Delegates to the adapter, so an index outside 0 to count - 1 throws
	 * IndexOutOfBoundsException.
	 */
	public WGPktPlaylistInfo GetItem(int iPosition)
	{
		return adptCbxItem.getItem(iPosition);
	}
	
	@Override
	public void onClick(View v) 
	{
		// Only clicks on the button open the dialog; a null dialog means nothing happens.
		if(v == btnCBS && dlgCBS != null)
			dlgCBS.show();
    }

	
	@Override
	public void onItemClick(AdapterView<?> parentView, View childView,
			int position, long id) 
	{
		// Resets every flag first so at most one item has iSelected 1 afterwards; this also blanks
		// the button before the new name is set.
		ClearAllSelected();
		
		WGPktPlaylistInfo m_PlaylistInfo = adptCbxItem.getItem(position);
		if(m_PlaylistInfo != null)
		{
			m_PlaylistInfo.iSelected = 1;
		}
		btnCBS.setBtnText(String.valueOf(m_PlaylistInfo.wszName, 0, m_PlaylistInfo.iNameLen));
		
		if(m_PlaylistSelectedListener != null)
		{
			m_PlaylistSelectedListener.OnPlaylistSelected(parentView, childView, position, id);
		}
		
		dlgCBS.hide();
	}
	
	
	/**
	 * Selects by position through the same path as a tap, so the button text changes and the
	 * listener fires; the position must be valid.
	 */
	public void SetSelected(int iPosition)
	{
		onItemClick(null, null, iPosition, 0);
	}
	
	
	public void ClearAllSelected()
	{
		for(int i=0; i<adptCbxItem.getCount();i++)
		{
			WGPktPlaylistInfo m_PlaylistInfo = adptCbxItem.getItem(i);
			if(m_PlaylistInfo != null)
			{
				m_PlaylistInfo.iSelected = 0;
			}
		}

		btnCBS.setBtnText("");
	}
	
	
	/**
	 * Linear scan with exact, case-sensitive equality on the first iNameLen chars; returns the
	 * first match, or null when none matches or the list is empty.
	 */
	public WGPktPlaylistInfo FindPlaylist_ByName(String strName)
	{
		for(int i=0; i<adptCbxItem.getCount();i++)
		{
			WGPktPlaylistInfo m_PlaylistInfo = adptCbxItem.getItem(i);
			String strNameInArray = new String(m_PlaylistInfo.wszName, 0, m_PlaylistInfo.iNameLen);
			if(strNameInArray.equals(strName))
			{
				return m_PlaylistInfo;
			}
		}
		
		return null;
	}


	public WGPktPlaylistInfo GetSelectedItem() 
	{
		for(int i=0; i<adptCbxItem.getCount();i++)
		{
			WGPktPlaylistInfo m_PlaylistInfo = adptCbxItem.getItem(i);
			if(m_PlaylistInfo != null)
			{
				if(m_PlaylistInfo.iSelected == 1)
					return m_PlaylistInfo;
			}
		}
		
		return null;
	}
}
