/*
 * Shows one text button that works as a drop-down of renderers: a click opens a cbxDlg listing the
 * items in a cbxRenderAdapter, and choosing a row makes it the single selected item through its
 * iSelected field. Items stay unique by GUID, not name. Selection can also come from the data
 * itself: an added item that already has iSelected 1 takes over, and removing the selected item
 * tells the RenderSelectedListener with position -1. Tapping the item that is already selected
 * only closes the dialog.
 */
package com.teltario.wifi.go.wi_media.combobox;

import android.app.Activity;
import android.app.ProgressDialog;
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
import com.teltario.wifi.go.wi_media.packet.WGPktRenderInfo;

import java.util.ArrayList;
import java.util.List;

import lib.com.asus.dialog.CDialogFactory;
import lib.com.asus.dialog.CDialogResultBase;
import lib.com.asus.timer.TimerControl;
import lib.com.asus.uiMaker.UIMaker;

public class cbxRender extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener, CDialogFactory.DialogListener, TimerControl.TriggerListener {

	// Listening Selection Event
	public interface RenderSelectedListener {
		public void OnRenderSelected(AdapterView<?> parentView, View childView, int position, long id);
	}

	// member variable
	private RenderSelectedListener m_RenderSelectedListener = null;
	private Activity m_parentActivity = null;
	private repeateTextButtonWG btnCBS = null;
	private DisplayMetrics dm = new DisplayMetrics();
	private cbxDlg dlgCBS = null;
	private cbxRenderAdapter adptCbxItem = null;
	ProgressDialog m_DlgProgress = null;
	
	// register RenderSelectedListener
	public void setRenderSelectedListener(RenderSelectedListener l) {
		m_RenderSelectedListener = l;
	}
	
	
	public cbxRender(Context context) {
		this(context, null);
	}
	
	public cbxRender(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_parentActivity = (Activity)context;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		
        //Get screen size
        boolean bScreenXlarge = false;
        int iLayout = (getResources().getConfiguration().screenLayout)&Configuration.SCREENLAYOUT_SIZE_MASK;
        // Only XLARGE screens take the first branch, which uses a wider text area and a smaller
        // left shift.
        if(iLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE)
        	bScreenXlarge = true;
						
		
        if(bScreenXlarge)
		{
			btnCBS = new repeateTextButtonWG(m_parentActivity);
    		UIMaker.getInstance().MakeRepeateButton(m_parentActivity, this, btnCBS, "", 0, R.color.cbx_btn_selector_render, R.color.button_font_selector, 16, false);
    		btnCBS.setTextAlign(Paint.Align.LEFT);
    		// At density 2 the shift is 39 * 2 + 0.5 = 78.5, cast to 78 px, and the width 390 dp
    		// becomes 780 px.
    		int iTextShiftX = (int) (39 * dm.density + 0.5f) ;
    		int iTextShiftY = (int) (-3 * dm.density + 0.5f) ;
    		int iTextViewWidth = (int) (390 * dm.density + 0.5f) ;
    		btnCBS.setTextShift(iTextShiftX, iTextShiftY);
        	btnCBS.setTextViewWidth(iTextViewWidth);
    		RelativeLayout.LayoutParams paramBtn = new RelativeLayout.LayoutParams(
    				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    		this.addView(btnCBS, paramBtn);
		}
		else
		{
	        btnCBS = new repeateTextButtonWG(m_parentActivity);
	    	UIMaker.getInstance().MakeRepeateButton(m_parentActivity, this, btnCBS, "", 0, R.color.cbx_btn_selector_render, R.color.button_font_selector, 16, false);		
	        btnCBS.setTextAlign(Paint.Align.LEFT);
			// At density 1.5, 46 dp becomes 69.5, cast to 69 px, and 164 dp becomes 246 px.
			int iTextShiftX = (int) (46 * dm.density + 0.5f) ;
			int iTextShiftY = (int) (-3 * dm.density + 0.5f) ;
			int iTextViewWidth = (int) (164 * dm.density + 0.5f) ;
			btnCBS.setTextShift(iTextShiftX, iTextShiftY);
	        btnCBS.setTextViewWidth(iTextViewWidth);
	        RelativeLayout.LayoutParams paramBtn = new RelativeLayout.LayoutParams(
	        									LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);        
	                
	        this.addView(btnCBS, paramBtn);
		}
		
        //create combo adapter
        List<WGPktRenderInfo> listCbx = new ArrayList<WGPktRenderInfo>();
        adptCbxItem = new cbxRenderAdapter(m_parentActivity, 0, listCbx);
        
        //create button's dialog
		dlgCBS = new cbxDlg(m_parentActivity, m_parentActivity.getString(R.string.media_select_render) ,adptCbxItem, this);
	}
	
	/**
	 * Skips any item whose GUID is already held, so a duplicate never changes the current
	 * selection.
	 */
	public void AddItem(WGPktRenderInfo m_RenderInfo)
	{
		//Check if Render in list
		String strGUID = new String(m_RenderInfo.wszGUID, 0, m_RenderInfo.iGUIDLen);
		WGPktRenderInfo m_RenderInList = FindRender_ByGUID(strGUID);
		
		//Not in list
		if(m_RenderInList == null)
		{			
			//New render arrives already selected
			if(m_RenderInfo.iSelected == 1)
			{
				// Flags are cleared before the new item is added, so its own iSelected of 1
				// survives the reset and it ends up the only selected entry.
				ClearAllSelected();
				
				String strName = new String(m_RenderInfo.wszName, 0, m_RenderInfo.iNameLen);
				btnCBS.setBtnText(strName);
			}
			
			adptCbxItem.add(m_RenderInfo);
		}
	}
			
	/**
	 * Matches by GUID, so the stored instance is removed even if a different packet object was
	 * passed.
	 */
	public void RemoveItem(WGPktRenderInfo m_RenderInfo)
	{
		//Check if Render in list
		String strGUID = new String(m_RenderInfo.wszGUID, 0, m_RenderInfo.iGUIDLen);
		WGPktRenderInfo m_RenderInList = FindRender_ByGUID(strGUID);
				
		//In list
		if(m_RenderInList != null)
		{
			if(m_RenderInList.iSelected == 1)
			{
				btnCBS.setBtnText("");
				// Position -1 with null views tells the listener that no render is selected any
				// more; it is called before the item leaves the adapter.
				if(m_RenderSelectedListener != null)
				{
					m_RenderSelectedListener.OnRenderSelected(null, null, -1, 0);
				}
			}
			adptCbxItem.remove(m_RenderInList);
		}
	}
	
	public void ClearAllItems()
	{
		adptCbxItem.clear();
		btnCBS.setBtnText("");
	}
	
	public WGPktRenderInfo GetItem(int iPosition)
	{
		return adptCbxItem.getItem(iPosition);
	}
	
	@Override
	public void onClick(View v) 
	{
		// Any click reaching this listener opens the dialog, without checking which view was
		// clicked.
		if(dlgCBS != null)
			dlgCBS.show();
    }

	@Override
	public void OnDialogNotify(CDialogResultBase m_dialogResult) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parentView, View childView,
			int position, long id) 
	{		
		WGPktRenderInfo m_RenderInfo = adptCbxItem.getItem(position);
		
		// A null item or one already selected skips the reset, text update and callback, so
		// re-tapping the current render does not notify again.
		if(m_RenderInfo != null && m_RenderInfo.iSelected != 1)
		{
			ClearAllSelected();
		
			m_RenderInfo.iSelected = 1;			
			btnCBS.setBtnText(String.valueOf(m_RenderInfo.wszName, 0, m_RenderInfo.iNameLen));
			
			if(m_RenderSelectedListener != null)
			{
				m_RenderSelectedListener.OnRenderSelected(parentView, childView, position, id);
			}
		}
		
		dlgCBS.hide();
	}
	
	/**
	 * Resets every item's flag to 0 and blanks the button; callers set the new name afterwards.
	 */
	public void ClearAllSelected()
	{
		for(int i=0; i<adptCbxItem.getCount();i++)
		{
			WGPktRenderInfo m_RenderInfo = adptCbxItem.getItem(i);
			if(m_RenderInfo != null)
			{
				m_RenderInfo.iSelected = 0;
			}
		}
		
		btnCBS.setBtnText("");
	}
	
	/**
	 * Linear scan comparing the first iGUIDLen entries of each wszGUID exactly; returns the first
	 * match or null, including for an empty list.
	 */
	public WGPktRenderInfo FindRender_ByGUID(String strGUID)
	{
		for(int i=0; i<adptCbxItem.getCount();i++)
		{
			WGPktRenderInfo m_RenderInfo = adptCbxItem.getItem(i);
			String strGUIDInArray = new String(m_RenderInfo.wszGUID, 0, m_RenderInfo.iGUIDLen);
			if(strGUIDInArray.equals(strGUID))
			{
				return m_RenderInfo;
			}
		}
		
		return null;
	}


	/**
	 * Returns the first item flagged 1, or null when none is selected, for instance after the
	 * selected render was removed.
	 */
	public WGPktRenderInfo GetSelectedItem() 
	{
		for(int i=0; i<adptCbxItem.getCount();i++)
		{
			WGPktRenderInfo m_RenderInfo = adptCbxItem.getItem(i);
			if(m_RenderInfo != null)
			{
				if(m_RenderInfo.iSelected == 1)
					return m_RenderInfo;
			}
		}
		
		return null;
	}

	public int GetItemNum() {
		return adptCbxItem.getCount();
	}
	
	@Override
	public void Trigger(int iType, int iTag) {
		
	}
}
