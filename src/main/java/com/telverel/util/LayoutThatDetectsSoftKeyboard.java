/*
 * Tells one listener, set through setListener, when the soft keyboard shows or hides. Only a
 * height change at an unchanged width is reported.
 */
package com.telverel.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout that tells its listener when the soft keyboard shows or hides, seen as its height
 * shrinking or growing back while its width stays.
 */
public class LayoutThatDetectsSoftKeyboard extends FrameLayout
{
	public interface Listener
	{
		void onSoftKeyboardShown(boolean isShowing);
	}

	private Listener listener;

	public LayoutThatDetectsSoftKeyboard(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setListener(Listener listener)
	{
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// An oldh of 0 is the first layout, and a width change is a rotation or resize rather than
		// the keyboard. Example: 1080x1920 to 1080x1200 reports true, and going back to 1920
		// reports false.
		if (listener != null && oldh != 0 && w == oldw && h != oldh)
		{
			listener.onSoftKeyboardShown(h < oldh);
		}
	}
}
