/*
 * Extends repeateButton so the delay before the first repeat and the repeat period can be set in
 * layout XML, using entries 0 and 1 of the repeateButton styleable, with defaults of 500 and 100.
 */
package com.teltario.wifi.go.main.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.teltario.wifi.go.R;

import lib.com.asus.button.repeateButton;

public class repeateButtonWG extends repeateButton {

	public repeateButtonWG(Context context) {
		this(context, null);
	}

	public repeateButtonWG(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The code-only constructor passes null, so nothing is read and repeateButton keeps its
		// own timing.
		if (attrs != null) {
			initAttrs(attrs);
		}
	}

	private void initAttrs(AttributeSet attrs) {
		TypedArray typeArr = getContext().obtainStyledAttributes(attrs,
				R.styleable.repeateButton);

		int iFirstDelayMs = typeArr.getInteger(0, 500);
		SetFirstDelayMs(iFirstDelayMs);

		int iTimerPeriod = typeArr.getInteger(1, 100);
		SetTimerPeriod(iTimerPeriod);
	}

}
