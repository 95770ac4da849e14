/*
 * A plain CheckBox subclass that only passes the XML attributes on, so layouts can use it as its
 * own tag.
 */
package lib.com.asus.compound_control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * A check box whose look comes from its button drawable or background.
 */
public class ImageCheckBox extends CheckBox
{
	public ImageCheckBox(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
