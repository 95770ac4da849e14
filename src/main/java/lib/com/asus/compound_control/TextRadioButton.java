/*
 * Centres its text in the constructor and, when inflated from XML, calls the overridable
 * initAttrs. setRadioText only sets the shown text.
 */
package lib.com.asus.compound_control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RadioButton;

/**
 * A RadioButton that shows its text centred, as a tab; subclasses read their XML attributes in
 * initAttrs.
 */
public class TextRadioButton extends RadioButton
{
	public TextRadioButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setGravity(Gravity.CENTER);
		// initAttrs runs before a subclass's constructor body and field initialisers, so an
		// override must not rely on its own fields.
		if(attrs != null) {
			initAttrs(attrs);
		}
	}

	protected void initAttrs(AttributeSet attrs)
	{
	}

	public void setRadioText(String strText)
	{
		setText(strText);
	}
}
