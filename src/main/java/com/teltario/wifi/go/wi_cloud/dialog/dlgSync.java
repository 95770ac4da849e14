/*
 * Presents a multi-choice list built from an adapter the caller supplies, together with a backup
 * checkbox and a backup path taken from global state. Tapping a row flips that item's selection
 * flag in the adapter's data and redraws the list. OK only calls the listener given to the
 * constructor and leaves the dialog open, while Cancel hides it. The caller reads the checkbox
 * through GetIsBackup and the selection from its own adapter items.
 */
package com.teltario.wifi.go.wi_cloud.dialog;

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
import com.teltario.wifi.go.main.globalVariable.globalVariable;
import com.teltario.wifi.go.main.multiSelect.multiSelInfo;
import com.teltario.wifi.go.main.multiSelect.multiSelInfoAdapter;

import lib.com.asus.compound_control.ImageCheckBox;

public class dlgSync extends Dialog implements DialogInterface.OnDismissListener, DialogInterface.OnShowListener,
        View.OnClickListener, AdapterView.OnItemClickListener {

    public interface OndlgSyncOkClickListener {
        void OndlgSyncOkClick();
    }

    private OndlgSyncOkClickListener m_dlgSyncOkClickListener = null;

    private DisplayMetrics dm = new DisplayMetrics();

    private String strTitle = "";
    private TextView tvTitle = null;
    private ListView lvItem = null;
    private repeateTextButtonWG btnOk = null;
    private repeateTextButtonWG btnCancel = null;
    private ImageCheckBox cbxBackup = null;
    private TextView tvBackupPath = null;
    /**
     * Must be a multiSelInfoAdapter for row taps to work, because onItemClick casts it to that
     * type.
     */
    ArrayAdapter<?> adaptor = null;

    public dlgSync(Context context, String strTitleIn, ArrayAdapter<?> adaptorIn,
            OndlgSyncOkClickListener m_dlgSyncClickListenerIn) {
        super(context, R.style.TranparentDialog);

        strTitle = strTitleIn;
        adaptor = adaptorIn;
        m_dlgSyncOkClickListener = m_dlgSyncClickListenerIn;

        WindowManager WM = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WM.getDefaultDisplay().getMetrics(dm);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dlg_sync);

        tvTitle = (TextView) findViewById(R.id.cloudsync_tvTitle);
        tvTitle.setText(strTitle);

        lvItem = (ListView) findViewById(R.id.cloudsync_list);

        tvTitle.setText(strTitle);

        lvItem.setAdapter(adaptor);
        lvItem.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        lvItem.setOnItemClickListener(this);

        setOnDismissListener(this);
        setOnShowListener(this);

        btnOk = (repeateTextButtonWG) findViewById(R.id.cloudsync_btnOk);
        btnOk.setTextAlign(Paint.Align.CENTER);
        btnOk.setOnClickListener(this);
        btnCancel = (repeateTextButtonWG) findViewById(R.id.cloudsync_btnCancel);
        btnCancel.setTextAlign(Paint.Align.CENTER);
        btnCancel.setOnClickListener(this);

        cbxBackup = (ImageCheckBox) findViewById(R.id.cloudsync_cbxBackup);

        tvBackupPath = (TextView) findViewById(R.id.cloudsync_tvBackupPath);
        // The path is read when the content is built, so a later change to the global path is not
        // shown while this dialog instance lives.
        String strPath = "( " + globalVariable.getInstance().strBackupPath + " )";
        tvBackupPath.setText(strPath);
    }

    /**
     * Valid only after onCreate has bound the checkbox; before that the field is null.
     */
    public boolean GetIsBackup() {
        return cbxBackup.isChecked();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    @Override
    public void onShow(DialogInterface dialog) {
    }

    @Override
    public void onClick(View v) {

        if (v == btnOk) {
            if (m_dlgSyncOkClickListener != null) {
                // The dialog is not dismissed here, so the listener decides whether to close it
                // and can still query GetIsBackup.
                m_dlgSyncOkClickListener.OndlgSyncOkClick();
            }
        } else if (v == btnCancel) {
            // hide keeps the dialog and its list state, so the same instance can be shown again
            // with the earlier selections.
            hide();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Toggles the flag between 1 and 0, so any value other than 1, not only 0, becomes 1. A
        // null item is ignored.
        multiSelInfo m_Item = ((multiSelInfoAdapter) adaptor).getItem(position);
        if (m_Item != null) {
            if (m_Item.iSelected == 1) {
                m_Item.iSelected = 0;
            } else {
                m_Item.iSelected = 1;
            }
            // The flag lives in the item object rather than in the ListView's checked state, so
            // the adapter must be told to redraw before the change shows.
            adaptor.notifyDataSetChanged();
        }
    }
}
