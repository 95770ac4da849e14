/*
 * Shows a settings dialog with three seek bars, for mouse sensitivity, move speed and scroll-wheel
 * sensitivity, plus a reset button, all backed by the shared MouseSettings instance. Each time the
 * dialog is shown it reloads the stored values and moves the bars to match them. Releasing a bar
 * turns its position back into a setting and saves it at once. The bars hold positions rather than
 * raw settings, and MouseSettings converts between the two.
 */
package com.teltario.wifi.go.wi_keyboard_mouse.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.teltario.wifi.go.R;
import com.teltario.wifi.go.main.button.repeateTextButtonWG;
import com.teltario.wifi.go.wi_keyboard_mouse.mouseCtrl.MouseSettings;

public class dlgMouseCfg extends Dialog implements
        View.OnClickListener,
        SeekBar.OnSeekBarChangeListener,
        DialogInterface.OnShowListener {

    /**
     * Filled with the default display's metrics when the dialog is constructed.
     */
    private DisplayMetrics dm = new DisplayMetrics();

    // Components
    private SeekBar sbarMSpeed = null;
    private SeekBar sbarScrSens = null;
    private SeekBar sbarMSens = null;
    private repeateTextButtonWG btnDefault;

    // Constructor
    public dlgMouseCfg(Context context) {
        super(context, R.style.TranparentDialog);
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_mouse_cfg);
        AttachUI();
        // Registered as the show listener so that every show, not only the first creation, reloads
        // stored values through onShow.
        setOnShowListener(this);
    }

    public void AttachUI() {
        // MouseMoveSpeed
        sbarMSpeed = (SeekBar) findViewById(R.id.mousecfg_sbarMSpeed);
        sbarMSpeed.setOnSeekBarChangeListener(this);
        // Mouse Scroll Sensivity
        sbarScrSens = (SeekBar) findViewById(R.id.mousecfg_sbarScrSens);
        sbarScrSens.setOnSeekBarChangeListener(this);
        // Mouse Sensitivity
        sbarMSens = (SeekBar) findViewById(R.id.mousecfg_sbarMSens);
        sbarMSens.setOnSeekBarChangeListener(this);
        // Reset key
        btnDefault = (repeateTextButtonWG) findViewById(R.id.mousecfg_btnDefault);
        btnDefault.setOnClickListener(this);

    }

    /**
     * Moves each bar to the position derived from its current setting, e.g. a move speed of 100
     * gives (100-30)/5 = 14. Calling setProgress here does not change any setting, because only
     * onStopTrackingTouch writes values back. It then saves, so a reset is stored at once and each
     * show rewrites what was just loaded.
     */
    public void RefreshBarValue() {
        if (sbarMSens != null)
            sbarMSens
                    .setProgress(MouseSettings.getInstance_2().GetValue_UI(MouseSettings.iSensitiveType));
        if (sbarMSpeed != null)
            sbarMSpeed
                    .setProgress(MouseSettings.getInstance_2().GetValue_UI(MouseSettings.iMoveSpeedType));
        if (sbarScrSens != null)
            sbarScrSens
                    .setProgress(MouseSettings.getInstance_2().GetValue_UI(MouseSettings.iWheelSensitiveType));
        // Store Data
        MouseSettings.getInstance_2().Save();
    }

    @Override
    public void onShow(DialogInterface dialog) {
        MouseSettings.getInstance_2().Load();
        RefreshBarValue();
    }

    @Override
    public void onClick(View v) {
        if (v == btnDefault) {
            MouseSettings.getInstance_2().SetToDefault();
            RefreshBarValue();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // Nothing to do in progress changed
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Nothing to do in start tracking touch
    }

    /**
     * Acts only when the user lets go of a bar, so dragging does not write a setting at every
     * step. SetValue converts the bar's position, e.g. a sensitivity position of 40 gives 40*-1+50
     * = 10, and then all three values are saved.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar == sbarMSens)
            MouseSettings.getInstance_2().SetValue(MouseSettings.iSensitiveType, sbarMSens.getProgress());
        else if (seekBar == sbarMSpeed)
            MouseSettings.getInstance_2().SetValue(MouseSettings.iMoveSpeedType, sbarMSpeed.getProgress());
        if (seekBar == sbarScrSens)
            MouseSettings.getInstance_2().SetValue(MouseSettings.iWheelSensitiveType, sbarScrSens.getProgress());
        MouseSettings.getInstance_2().Save();
    }
}
