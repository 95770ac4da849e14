/*
 * Reuses the create-folder layout as a rename dialog. onCreate swaps the title and label texts and
 * prefills the field with the name given to the constructor. OK hands the edited text to
 * DevRenameListener and closes the dialog; Cancel closes it without a callback.
 */
package com.teltario.wifi.go.wi_cloud.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.teltario.wifi.go.R;
import com.teltario.wifi.go.main.button.repeateTextButtonWG;

public class dlgRename extends Dialog implements View.OnClickListener {

    public static interface DevRenameListener {
        public void OnRename(String strName);
    }

    private DevRenameListener m_DevRenameListener = null;

    private DisplayMetrics dm = new DisplayMetrics();

    private TextView tvTitle = null;

    private TextView tvName = null;
    private EditText editName = null;
    private repeateTextButtonWG btnOk = null;
    private repeateTextButtonWG btnCancel = null;

    /**
     * Set only in the constructor and copied into the edit field in onCreate, so the name must be
     * known when the dialog is constructed.
     */
    private String strOrigName = "";

    public dlgRename(Context context, String strOrigNameIn) {
        super(context, R.style.TranparentDialog);

        WindowManager WM = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WM.getDefaultDisplay().getMetrics(dm);

        strOrigName = strOrigNameIn;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dlg_create_folder);

        tvTitle = (TextView) findViewById(R.id.create_folder_tvTitle);
        // The layout is shared with dlgCreateFolder, so the title and label are set here to rename
        // strings.
        tvTitle.setText(R.string.cloud_rename);

        tvName = (TextView) findViewById(R.id.create_folder_tvName);
        tvName.setText(R.string.main_pw_name);

        editName = (EditText) findViewById(R.id.create_folder_editName);
        editName.setText(strOrigName);

        btnOk = (repeateTextButtonWG) findViewById(R.id.create_folder_btnOk);
        btnOk.setOnClickListener(this);
        btnCancel = (repeateTextButtonWG) findViewById(R.id.create_folder_btnCancel);
        btnCancel.setOnClickListener(this);
    }

    public void setDevRenameListener(DevRenameListener l) {
        m_DevRenameListener = l;
    }

    @Override
    public void onClick(View v) {
        if (v == btnCancel) {
            dismiss();
        } else if (v == btnOk) {
            // The edited text is passed on unchanged. Pressing OK without editing reports the
            // original name again, and an empty field reports an empty string.
            String strName = editName.getText().toString();
            if (m_DevRenameListener != null) {
                m_DevRenameListener.OnRename(strName);
            }
            dismiss();
        }
    }
}
