/*
 * Shows a transparent-styled dialog that asks for a folder name and reports the entered text
 * through DevCreateFolderListener when OK is pressed. Views are bound in onCreate, so the listener
 * only has to be set before OK is clicked. Both buttons close the dialog.
 */
package com.teltario.wifi.go.wi_cloud.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.teltario.wifi.go.R;
import com.teltario.wifi.go.main.button.repeateTextButtonWG;

public class dlgCreateFolder extends Dialog implements View.OnClickListener {

    public static interface DevCreateFolderListener {
        public void OnCreateFolder(String strFolderName);
    }

    private DevCreateFolderListener m_DevCreateFolderListener = null;

    private DisplayMetrics dm = new DisplayMetrics();

    private EditText editFolderName = null;
    private repeateTextButtonWG btnOk = null;
    private repeateTextButtonWG btnCancel = null;

    public dlgCreateFolder(Context context) {
        super(context, R.style.TranparentDialog);

        WindowManager WM = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WM.getDefaultDisplay().getMetrics(dm);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dlg_create_folder);

        editFolderName = (EditText) findViewById(R.id.create_folder_editName);
        // Clears the field when the dialog's content is built, so the user starts from an empty
        // name.
        editFolderName.setText("");

        btnOk = (repeateTextButtonWG) findViewById(R.id.create_folder_btnOk);
        btnOk.setOnClickListener(this);
        btnCancel = (repeateTextButtonWG) findViewById(R.id.create_folder_btnCancel);
        btnCancel.setOnClickListener(this);
    }

    public void setDevCreateFolderListener(DevCreateFolderListener l) {
        m_DevCreateFolderListener = l;
    }

    @Override
    public void onClick(View v) {
        if (v == btnCancel) {
            dismiss();
        } else if (v == btnOk) {
            // The text is passed on exactly as typed, with no trimming and no empty-name check, so
            // an empty string can reach the listener.
            String strFolderName = editFolderName.getText().toString();
            if (m_DevCreateFolderListener != null) {
                m_DevCreateFolderListener.OnCreateFolder(strFolderName);
            }
            // Dismisses after notifying the listener, and also when no listener is set, so OK
            // always closes the dialog.
            dismiss();
        }
    }
}
