/*
 * Holds one row view and looks up its name text, type icon and selection checkbox on first
 * request, then returns the cached reference. This way repeated getView calls on a recycled row
 * skip findViewById.
 */
package com.teltario.wifi.go.wi_file.listItem;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.wifi.go.R;

import lib.com.asus.compound_control.ImageCheckBox;

public class FileListViewCache 
{
    private View 			baseView 		= null;
    private ImageView 		ivType  		= null;
    private TextView 		tvFileName 		= null;
    private ImageCheckBox	cbxSelect 		= null;
    
    public FileListViewCache(View baseView) 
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
	
    public ImageView getImageView_Type()
    {
    	if(ivType == null)
    		ivType = (ImageView)baseView.findViewById(R.id.iv_FileType);
    	
    	return ivType;
    }
    
    public ImageCheckBox getCheckBox_Select()
    {
    	// The checkbox is resolved from R.id.cbx_FileSelect; if the row layout lacks that id, this
    	// returns null.
    	if(cbxSelect == null)
    		cbxSelect = (ImageCheckBox)baseView.findViewById(R.id.cbx_FileSelect);
    	
    	return cbxSelect;
    }
}
