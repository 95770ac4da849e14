/*
 * Turns each multiSelInfo into a list row that shows its name and a checked or unchecked box
 * image. getView inflates a new row on every call instead of reusing convertView, so each row is
 * rebuilt from the item's current fields after notifyDataSetChanged.
 */
package com.teltario.wifi.go.main.multiSelect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.wifi.go.R;

import java.util.List;

public class multiSelInfoAdapter extends ArrayAdapter<multiSelInfo>
{
	private LayoutInflater mInflater = null;

	//------------------------------------------------------------------------------------------------------------
	public multiSelInfoAdapter(Context context, int iId, List<multiSelInfo> list)
	{
		super(context, iId, list);
		
		// 取得系統的 LayoutInflater 用來顯示清單格試
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	//------------------------------------------------------------------------------------------------------------
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// 顯示第 position 筆的資料
		multiSelInfo		m_Item = getItem(position);
		
		View view = mInflater.inflate(R.layout.list_item_multi_select, null);
		
		// 顯示名稱
		TextView tvName = (TextView)view.findViewById(R.id.tv_ItemName);
		
		// Only the first iNameLen chars of the 260-char buffer are shown; a length past the buffer
		// makes String.valueOf throw.
		tvName.setText(String.valueOf(m_Item.wszName, 0, m_Item.iNameLen));
		
		// 顯示選定狀態
		ImageView ivSelect = (ImageView)view.findViewById(R.id.iv_ItemSel);
		
		// Exactly 1 draws the checked box and every other value draws the empty one, which matches
		// the toggle in the dialog.
		if(m_Item.iSelected == 1)
		{
			ivSelect.setBackgroundResource(R.drawable.chack_box_chack_n);
		}
		else
		{
			ivSelect.setBackgroundResource(R.drawable.chack_box_n);
		}
		
		return view;
	}
}
