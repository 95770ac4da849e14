/*
 * Extends TextRadioButton so its label can come from the TextRadioButton styleable in layout XML,
 * or from a code-only constructor that passes no attributes and then sets the text and size
 * itself.
 */
package com.teltario.wifi.go.main.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.teltario.wifi.go.R;

import lib.com.asus.compound_control.TextRadioButton;

public class TextRadioButtonWG extends TextRadioButton {

	public TextRadioButtonWG(Context context, String strText,
			int iTextSizeIn) {
		this(context, null);
		setRadioText(strText);
		setTextSize(iTextSizeIn);
	}

	public TextRadioButtonWG(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected void initAttrs(AttributeSet attrs) {
		TypedArray typeArr = getContext().obtainStyledAttributes(attrs,
				R.styleable.TextRadioButton);

		CharSequence strText = typeArr.getString(0);

		if (strText != null) {
			this.setRadioText(strText.toString());
		}

		// recycle hands the TypedArray back to the framework, so it must come after the last read
		// from typeArr.
		typeArr.recycle();
	}

}
