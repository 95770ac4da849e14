/*
 * Renders each device record as a list row with an online/offline icon, the IP in parentheses and
 * the name with a status suffix. Android calls getView for each visible row and may pass back an
 * old row in convertView, so a new row is inflated only when none is supplied.
 */
package com.teltario.wifi.go.main.listItem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.wifi.go.R;
import com.teltario.wifi.go.main.packet.WGPktDevInfo;

import java.util.List;

public class DevItemAdapter extends ArrayAdapter<WGPktDevInfo>
{
	private LayoutInflater m_Inflater = null;

	//------------------------------------------------------------------------------------------------------------
	public DevItemAdapter(Context context, int iId, List<WGPktDevInfo> list)
	{
		super(context, iId, list);

		// 取得系統的 LayoutInflater 用來顯示list item
		m_Inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	//------------------------------------------------------------------------------------------------------------
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		WGPktDevInfo		m_DevItem = null;
		
		m_DevItem = getItem(position);
		
		if (convertView == null)
		{
			// A reused row keeps its old icon and text, so each branch below must set all three
			// views again.
			convertView = m_Inflater.inflate(R.layout.list_item_device, null);
		}
		
		// device status
		ImageView tvDevStatus = (ImageView)convertView.findViewById(R.id.iv_DevStatus);
		// A value of 1 in the second reserved byte marks the device as reachable. Any other value,
		// including 0, takes the offline branch both here and at the name suffix below.
		if(m_DevItem.ucReserve[1] == 1)
		{
			tvDevStatus.setBackgroundResource(R.drawable.online_big);
		}
		else
		{
			tvDevStatus.setBackgroundResource(R.drawable.offline_big);	
		}

		// device IP
		TextView tvDevIP = (TextView)convertView.findViewById(R.id.tv_DevIP);
		// Only the first iIPLen chars of the buffer are shown; a length past the buffer makes
		// String.valueOf throw.
		String strIP = "(" + String.valueOf(m_DevItem.wszIP, 0, m_DevItem.iIPLen) + ")";
		tvDevIP.setText(strIP);
		
		// device name
		TextView tvDevName = (TextView)convertView.findViewById(R.id.tv_DevName);
		String strName = String.valueOf(m_DevItem.wszDevName, 0, m_DevItem.iDevNameLen);
		if(m_DevItem.ucReserve[1] == 1)
		{
			tvDevName.setText(strName + " (" + getContext().getString(R.string.main_online) + ")");
		}
		else
		{
			tvDevName.setText(strName + " (" + getContext().getString(R.string.main_cannot_be_found) + ")");
		}
		
		return convertView;
	}
}
