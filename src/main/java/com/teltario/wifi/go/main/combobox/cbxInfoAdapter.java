/*
 * Renders cbxInfo entries as list rows. Each row shows the first iNameLen chars of the entry's
 * name buffer and a radio image chosen from its iSelected flag.
 */
package com.teltario.wifi.go.main.combobox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.wifi.go.R;

import java.util.List;

public class cbxInfoAdapter extends ArrayAdapter<cbxInfo> {
    private LayoutInflater mInflater = null;

    public cbxInfoAdapter(Context context, int rid,
            List<cbxInfo> list) {
        super(context, rid, list);
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        cbxInfo m_Item = getItem(position);

        // A fresh row is inflated on every call and convertView is not reused, so each row shows
        // the item's current state.
        View view = mInflater.inflate(R.layout.list_item_render, null);

        TextView tvName = (TextView) view.findViewById(R.id.tv_RenderName);
        // iNameLen must lie between 0 and the buffer length, or String.valueOf throws. For
        // example, iNameLen 4 over a buffer holding "Home" followed by zeros shows "Home".
        tvName.setText(String.valueOf(m_Item.wszName, 0, m_Item.iNameLen));
        ImageView ivSelect = (ImageView) view.findViewById(R.id.iv_RenderSel);

        // Only 1 counts as selected; 0 or any other value draws the empty radio image.
        if (m_Item.iSelected == 1) {
            ivSelect.setBackgroundResource(R.drawable.radiobutton_choice);
        } else {
            ivSelect.setBackgroundResource(R.drawable.radiobutton_nonchoice);
        }

        return view;
    }

}
