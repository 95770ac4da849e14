/*
 * Extends repeateTextButton so the text offsets, the text view width and the button label can be
 * set in layout XML; the values are written straight into fields inherited from the parent.
 */
package com.teltario.wifi.go.main.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.teltario.wifi.go.R;

import lib.com.asus.button.repeateTextButton;

public class repeateTextButtonWG extends repeateTextButton {

	public repeateTextButtonWG(Context context) {
		this(context, null);
	}

	public repeateTextButtonWG(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			initAttrs(attrs);
		}
	}

	private void initAttrs(AttributeSet attrs) {
		TypedArray typeArr = getContext().obtainStyledAttributes(attrs,
				R.styleable.repeateTextButton);

		// getDimension converts the XML unit to pixels, and 0 is used when the attribute is
		// absent.
		fTextShiftX = typeArr.getDimension(0, 0.0f);

		fTextShiftY = typeArr.getDimension(1, 0.0f);

		fTextViewWidth = typeArr.getDimension(2, 0.0f);

		CharSequence csTextContent = typeArr.getString(3);
		// A missing label leaves strBtnText as the parent set it.
		if(csTextContent != null)
		{
			strBtnText = csTextContent.toString();
		}
	}
}
