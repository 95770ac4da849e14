/*
 * Adapts the playlist item list for the selection dialog: each row is inflated from the
 * list_item_render layout and shows the item's name and a radio image that reflects iSelected.
 */
package com.teltario.wifi.go.wi_media.combobox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.wifi.go.R;
import com.teltario.wifi.go.wi_media.packet.WGPktPlaylistInfo;

import java.util.List;

public class cbxPlaylistAdapter extends ArrayAdapter<WGPktPlaylistInfo> {
	
	private LayoutInflater mInflater;
	
	public cbxPlaylistAdapter(Context context, int rid, List<WGPktPlaylistInfo> list) {
		super(context, rid, list);
		// The inflater comes from the constructor's context and builds every row in getView.
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parnet) {
		WGPktPlaylistInfo m_PlaylistItem = this.getItem(position);
		View view;
		view = mInflater.inflate(R.layout.list_item_render, null);
		
		TextView tvName = (TextView)view.findViewById(R.id.tv_RenderName);
		tvName.setText(String.valueOf(m_PlaylistItem.wszName, 0, m_PlaylistItem.iNameLen));
		
		ImageView ivSelect = (ImageView)view.findViewById(R.id.iv_RenderSel);
		// Only iSelected equal to 1 shows the chosen image; 0 or any other value shows the
		// unchosen one.
		if(m_PlaylistItem.iSelected == 1)
			ivSelect.setBackgroundResource(R.drawable.radiobutton_choice);
		else
			ivSelect.setBackgroundResource(R.drawable.radiobutton_nonchoice);
		
		return view;
	}
	
}
