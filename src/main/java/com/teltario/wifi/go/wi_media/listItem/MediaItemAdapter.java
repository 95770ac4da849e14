/*
 * Draws each media entry as a row showing its name, the resolution of its selected layer and a
 * playing icon. getView reuses a recycled row when one is given and otherwise inflates
 * list_item_media. It then sets every field and colour each time, so nothing from a previous item
 * survives reuse.
 */
package com.teltario.wifi.go.wi_media.listItem;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.wifi.go.R;
import com.teltario.wifi.go.wi_media.packet.WGPktMediaInfo;

import java.util.List;

public class MediaItemAdapter extends ArrayAdapter<WGPktMediaInfo>
{
	private LayoutInflater m_Inflater;
	
	public MediaItemAdapter(Context context, int rid, List<WGPktMediaInfo> listMedia)
	{
		super(context, rid, listMedia);
		
		m_Inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	
	public View getView(int position, View convertView, ViewGroup parent)
    {                
        WGPktMediaInfo m_MediaItem = this.getItem(position); 

		if (convertView == null) 
		{
			convertView = m_Inflater.inflate(R.layout.list_item_media, null);                                                                                     
        }
        
        TextView tvDevName = (TextView) convertView.findViewById(R.id.tv_FileName);
        // Name and resolution are char arrays with explicit lengths; a length that runs past the
        // end of the array makes String.valueOf throw.
        tvDevName.setText(String.valueOf(m_MediaItem.wszName, 0, m_MediaItem.iNameLen));
        // A nonzero ucReserve[0] draws the text in opaque grey 0xFF484848, otherwise in white;
        // MediaListView.SetPlayableStatus sets this byte.
        if(m_MediaItem.ucReserve[0] != 0)
        	tvDevName.setTextColor(0xFF484848);
        else
        	tvDevName.setTextColor(Color.WHITE);

        TextView tvResolution = (TextView) convertView.findViewById(R.id.tv_Resolution);
        // iSelLayer must be a valid index into p_MediaLayer; MediaListView.SetMediaSelLayer
        // changes it.
        tvResolution.setText(String.valueOf(m_MediaItem.p_MediaLayer[m_MediaItem.iSelLayer].wszResolution, 0, m_MediaItem.p_MediaLayer[m_MediaItem.iSelLayer].iResolutionLen));
        if(m_MediaItem.ucReserve[0] != 0)
        	tvResolution.setTextColor(0xFF484848);
        else
        	tvResolution.setTextColor(Color.WHITE);

        ImageView tvPlaying = (ImageView) convertView.findViewById(R.id.iv_MediaPlaying);
        if(m_MediaItem.iPlaying == 1)
        	tvPlaying.setBackgroundResource(R.drawable.play_now);
        else
        	tvPlaying.setBackgroundResource(R.drawable.play_none);
                    
        return convertView;
    }
}
