/*
 * Shows a transparent-styled dialog that lists items from the caller's adapter, each with a
 * checkbox, plus OK and Cancel buttons. The constructor only stores the title, adapter and OK
 * listener; views are looked up and wired in onCreate, which runs when the dialog is first shown.
 * Tapping a row flips that item's selected flag in place and asks the adapter to redraw. The OK
 * callback takes no arguments, so the caller learns the choices from the same item objects it
 * supplied.
 */
package com.teltario.wifi.go.main.multiSelect;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.wifi.go.R;
import com.teltario.wifi.go.main.button.repeateTextButtonWG;

public class multiSelDlg extends Dialog
                            implements DialogInterface.OnDismissListener,
                                        DialogInterface.OnShowListener,
                                        View.OnClickListener,
                                        AdapterView.OnItemClickListener
{
	// screen metrics
	private DisplayMetrics				dm = new DisplayMetrics();
	// title string
	private String						strTitle		= "";
	// TextView as title
	private TextView					tvTitle			= null;
	
	private	ListView					lvItem			= null;
	private repeateTextButtonWG			btnOk			= null;
	private repeateTextButtonWG			btnCancel		= null;
	
	/**
	 * Must be a multiSelInfoAdapter despite the wildcard type, since onItemClick casts it to reach
	 * the item; any other adapter throws ClassCastException on the first tap.
	 */
	ArrayAdapter<?>						adaptor			= null; 
	
	private OnMSelOkClickListener 		m_MSelOkClickListener = null;
	public	interface					OnMSelOkClickListener { public void OnMSelOkClick(); }

	// --------------------------------------------------------------------------------------------------------------------
	// Constructor
	public multiSelDlg(Context context, String strTitleIn, ArrayAdapter<?> adaptorIn, OnMSelOkClickListener m_MSelClickListenerIn)
	{
		super(context, R.style.TranparentDialog);
		
		strTitle = strTitleIn;
		adaptor = adaptorIn;
		m_MSelOkClickListener = m_MSelClickListenerIn;
		
		// Get screen metrics
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
	}
	
	// --------------------------------------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	
    	setContentView(R.layout.dlg_multi_select);

    	// TextView as title
    	tvTitle = (TextView)findViewById(R.id.msel_tvTitle);
    	tvTitle.setText(strTitle);
    	
    	lvItem = (ListView)findViewById(R.id.msel_list);
    	tvTitle.setText(strTitle);
    	lvItem.setAdapter(adaptor);
    	// The checkbox a user sees comes from each item's iSelected flag as drawn by the adapter,
    	// not from the ListView's own checked positions.
    	lvItem.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    	lvItem.setOnItemClickListener(this);
    	
    	setOnDismissListener(this);
    	setOnShowListener(this);
    	
    	// buttons
    	btnOk = (repeateTextButtonWG)findViewById(R.id.msel_btnOk);
    	btnOk.setTextAlign(Paint.Align.CENTER);
    	btnOk.setOnClickListener(this);
    	
    	btnCancel = (repeateTextButtonWG)findViewById(R.id.msel_btnCancel);
    	btnCancel.setTextAlign(Paint.Align.CENTER);
    	btnCancel.setOnClickListener(this);
    }
	
	// --------------------------------------------------------------------------------------------------------------------
    @Override
    public void onDismiss(DialogInterface dialog)
    {
    }
    
	// --------------------------------------------------------------------------------------------------------------------
    @Override
    public void onShow(DialogInterface dialog)
    {
    }
    
	// --------------------------------------------------------------------------------------------------------------------
	@Override
	public void onClick(View v)
	{
		// OK only notifies the listener and leaves the dialog open, so closing it after OK is up
		// to the listener.
		if(v == btnOk)
		{
			if(m_MSelOkClickListener != null)
			{
				m_MSelOkClickListener.OnMSelOkClick();
			}
		}
		else if( v == btnCancel)
		{
			// hide() keeps the dialog and its views for a later show(). Flags toggled before
			// Cancel are not reverted, so they stay set in the items.
			hide();
		}
	}
	
	// --------------------------------------------------------------------------------------------------------------------
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		multiSelInfo	m_Item = null;
		
		// A null item is skipped, so a tap on such a row changes nothing and triggers no redraw.
		m_Item = ((multiSelInfoAdapter)adaptor).getItem(position);
		if(m_Item != null)
		{
			// Any value other than 1 counts as unselected and becomes 1; for example 0 becomes 1,
			// and 1 becomes 0.
			if(m_Item.iSelected == 1)
			{
				m_Item.iSelected = 0;
			}
			else
			{
				m_Item.iSelected = 1;
			}
			// Without this call the row keeps its old checkbox image until the list next redraws.
			adaptor.notifyDataSetChanged();
		}
	}
}
