/*
 * Holds one list row's icon and file-name views, looking each up by id on first request and then
 * returning the stored reference.
 */
package com.teltario.wifi.go.wi_shot_send.listItem;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.wifi.go.R;

public class ShotSendListViewCache {
	private View baseView = null;
	
	private ImageView ivType = null;
	private TextView tvFileName = null;	
	
	public ShotSendListViewCache(View baseView){
		this.baseView = baseView;
	}
		
	public TextView getTextView_FileName(){
		// The lookup runs once per row, so recycled rows skip repeated findViewById calls.
		if(tvFileName == null)
			tvFileName = (TextView)baseView.findViewById(R.id.tv_ShotSendFileName);
		return tvFileName;
	}
	
	public ImageView getImageView_Type(){
		if(ivType == null)
			ivType = (ImageView)baseView.findViewById(R.id.iv_ShotSendFileType);
		return ivType;
	}
}
