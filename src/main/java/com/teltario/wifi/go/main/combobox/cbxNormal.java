/*
 * Combines a cbxInfoAdapter and a cbxDlg into a single-choice combo box tied to an Activity.
 * Callers fill the list with AddItem, open it with showDlg and receive the pick through
 * OnCbxItemSelectedListener. The dialog forwards row clicks to onItemClick here, which clears
 * every selected flag, marks the clicked entry, notifies the listener and hides the dialog. The
 * selection lives in the cbxInfo objects themselves, so callers holding those objects see the new
 * flags.
 */
package com.teltario.wifi.go.main.combobox;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

public class cbxNormal implements AdapterView.OnItemClickListener {
    private OnCbxItemSelectedListener m_CbxItemSelectedListener = null;
    private Activity m_parentActivity = null;
    private DisplayMetrics dm = new DisplayMetrics();
    private cbxDlg dlgCBS = null;
    private cbxInfoAdapter adptCbxItem = null;

    public void setCbxItemSelectedListener(OnCbxItemSelectedListener l) {
        m_CbxItemSelectedListener = l;
    }

    public cbxNormal(Context context, String strTitle) {
        // The context must be an Activity, or this cast throws ClassCastException.
        m_parentActivity = (Activity) context;
        WindowManager manager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        manager.getDefaultDisplay().getMetrics(dm);

        List<cbxInfo> listCbx = new ArrayList<cbxInfo>();

        // Resource id 0 is enough because cbxInfoAdapter.getView inflates its own row layout.
        adptCbxItem = new cbxInfoAdapter(
                m_parentActivity, 0, listCbx);

        dlgCBS = new cbxDlg(
                m_parentActivity, strTitle, adptCbxItem, this);
    }

    public void AddItem(cbxInfo m_Info) {
        adptCbxItem.add(m_Info);
    }

    public void RemoveItem(cbxInfo m_Info) {
        // cbxInfo does not override equals, so only the same instance that was added is removed.
        adptCbxItem.remove(m_Info);
    }

    public void ClearAllItems() {
        adptCbxItem.clear();
    }

    public cbxInfo GetItem(int iPosition) {
        return adptCbxItem.getItem(iPosition);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Flags are cleared first so exactly one entry ends up at 1. The listener runs before
        // hide, so it already sees the new flag.
        ClearAllSelected();

        cbxInfo m_Item = adptCbxItem.getItem(position);

        if (m_Item != null) {
            m_Item.iSelected = 1;
        }

        if (m_CbxItemSelectedListener != null) {
            m_CbxItemSelectedListener.OnCbxItemSelected(this, m_Item,
                    position);
        }

        // hide keeps the dialog and its list, so showDlg can show them again.
        dlgCBS.hide();
    }

    public void ClearAllSelected() {
        for (int i = 0; i < adptCbxItem.getCount(); i++) {
            cbxInfo m_Item = adptCbxItem.getItem(i);

            if (m_Item != null) {
                m_Item.iSelected = 0;
            }
        }
    }

    public void showDlg() {
        dlgCBS.show();
    }

    public void hideDlg() {
        dlgCBS.hide();
    }

    public interface OnCbxItemSelectedListener {
        public void OnCbxItemSelected(cbxNormal cbx, cbxInfo m_Info,
                int iPosition);
    }
}
