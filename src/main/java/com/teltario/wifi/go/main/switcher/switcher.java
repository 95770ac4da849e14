/*
 * Wraps a two-button radio group as an on/off switch. The constructor inflates the layout and
 * binds the group and both buttons. Each check change in the group becomes one boolean callback to
 * the registered listener.
 */
package com.teltario.wifi.go.main.switcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.teltario.wifi.go.R;
import com.teltario.wifi.go.main.button.TextRadioButtonWG;

public class switcher extends RelativeLayout implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    public static interface OnSwitchChangedListener {
        public void OnSwitchChanged(switcher m_SwitcherIn, boolean bIsOn);
    }

    private OnSwitchChangedListener m_SwitchChangedListener = null;

    private RadioGroup rdiogSwitch = null;
    private TextRadioButtonWG radioOn = null;
    private TextRadioButtonWG radioOff = null;

    public switcher(Context context) {
        this(context, null);
    }

    public switcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);

        // Must follow initView, because the child views it looks up exist only after the layout is
        // inflated into this view.
        AttachUI();
    }

    private void initView(Context context) {
        View.inflate(context, R.layout.switcher, this);
    }

    public void AttachUI() {

        rdiogSwitch = (RadioGroup) findViewById(R.id.switch_radiog);
        rdiogSwitch.setOnCheckedChangeListener(this);
        radioOn = (TextRadioButtonWG) findViewById(R.id.switch_radioOn);
        radioOff = (TextRadioButtonWG) findViewById(R.id.switch_radioOff);
    }

    public void setOnSwitchChangedListener(OnSwitchChangedListener l) {
        m_SwitchChangedListener = l;
    }

    /**
     * Checking one button makes the group uncheck the other. If the checked button actually
     * changes, onCheckedChanged runs, so the listener also hears about programmatic changes.
     */
    public void setOnOff(boolean bIsOn) {
        if (bIsOn) {
            radioOn.setChecked(true);
        } else {
            radioOff.setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (m_SwitchChangedListener != null) {
            // Reads the on button's state instead of checkedId, so any checked id other than the
            // on button is reported as false.
            if (radioOn.isChecked()) {
                m_SwitchChangedListener.OnSwitchChanged(switcher.this, true);
            } else {
                m_SwitchChangedListener.OnSwitchChanged(switcher.this, false);
            }
        }
    }
}
