/*
 * Holds one inflated row and finds each child view by id on first request, keeping the result so
 * that later binds of a recycled row skip findViewById. A getter keeps returning null while the
 * row has no view with that id, and it searches again on each call until one is found.
 */
package com.teltario.wifi.go.wi_cloud.listItem;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.wifi.go.R;

import lib.com.asus.compound_control.ImageCheckBox;

public class CloudItemListViewCache
{
	/**
	 * The row whose children are looked up; it is set only in the constructor.
	 */
	private View baseView = null;
	
	private ImageView ivType = null;
	
	private TextView tvFileName = null;
	private TextView tvFileDate = null;
	private TextView tvFileSize = null;
	private ImageCheckBox cbxSelect = null;
	
	public CloudItemListViewCache(View baseView)
	{
		this.baseView = baseView;
	}
	
	public TextView getTextView_FileName()
	{
		if(tvFileName == null)
		{
			tvFileName = (TextView)baseView.findViewById(R.id.tv_FileName);
		}
		return tvFileName;
	}

	public TextView getTextView_FileDate()
	{
		if(tvFileDate == null)
		{
			tvFileDate = (TextView)baseView.findViewById(R.id.tv_FileDate);
		}
		return tvFileDate;
	}

	public TextView getTextView_FileSize()
	{
		if(tvFileSize == null)
		{
			tvFileSize = (TextView)baseView.findViewById(R.id.tv_FileSize);
		}
		return tvFileSize;
	}

	public ImageView getImageView_Type()
	{
		if(ivType == null)
		{
			ivType = (ImageView)baseView.findViewById(R.id.iv_FileType);
		}
		return ivType;
	}
	
	public ImageCheckBox getCheckBox_Select()
	{
		if(cbxSelect == null)
		{
			// Throws ClassCastException if the view with this id is not an ImageCheckBox.
			cbxSelect = (ImageCheckBox)baseView.findViewById(R.id.cbx_FileSelect);
		}
		return cbxSelect;
	}
}
