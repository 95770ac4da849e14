/*
 * Shows a list of choices in a dialog with the TranparentDialog style. The caller supplies a
 * title, an adapter and a click listener. onCreate inflates dlg_combobox, binds the title and the
 * adapter in single-choice mode, and routes row clicks back to this class. Each click is forwarded
 * unchanged to the caller's listener. The dialog never closes itself on a click, so closing is up
 * to that listener.
 */
package com.teltario.wifi.go.main.combobox;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.wifi.go.R;

public class cbxDlg extends Dialog implements DialogInterface.OnDismissListener,
        DialogInterface.OnShowListener, AdapterView.OnItemClickListener {
    private DisplayMetrics dm = new DisplayMetrics();
    private String strTitle = "";
    private TextView tvTitle = null;
    private ListView lvItem = null;
    ArrayAdapter<?> adaptor = null;

    AdapterView.OnItemClickListener m_ItemClickListener = null;

    public cbxDlg(Context context, String strTitleIn,
            ArrayAdapter<?> adaptorIn,
            AdapterView.OnItemClickListener m_ItemClickListenerIn) {
        super(context, R.style.TranparentDialog);
        strTitle = strTitleIn;
        adaptor = adaptorIn;
        m_ItemClickListener = m_ItemClickListenerIn;
        WindowManager manager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        manager.getDefaultDisplay().getMetrics(dm);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_combobox);

        tvTitle = (TextView) findViewById(R.id.cbx_tvTitle);

        tvTitle.setText(strTitle);

        lvItem = (ListView) findViewById(R.id.cbx_list);

        tvTitle.setText(strTitle);
        lvItem.setAdapter(adaptor);
        // Single-choice mode lets the ListView keep one row checked on its own, apart from any
        // flags the adapter's items carry.
        lvItem.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lvItem.setOnItemClickListener(this);

        // The dialog registers itself for dismiss and show events, and both handlers are empty.
        // Because onCreate runs on the first show, it replaces any dismiss or show listener a
        // caller set before that.
        setOnDismissListener(this);
        setOnShowListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    @Override
    public void onShow(DialogInterface dialog) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // With a null listener, a click only changes the list's own checked row.
        if (m_ItemClickListener != null) {
            m_ItemClickListener.onItemClick(parent, view, position, id);
        }
    }

}
