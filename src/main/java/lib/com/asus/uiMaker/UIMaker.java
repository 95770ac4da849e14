/*
 * Configures views passed in by the caller, setting image, text, colors, size, id, background and
 * click or repeat listeners, and loads or frees bitmaps from raw resources. A single lazily
 * created instance is shared through getInstance. Listener arguments are typed Object or taken
 * from the Context and cast, so the caller must pass something implementing the matching listener
 * interface.
 */
package lib.com.asus.uiMaker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import lib.com.asus.button.repeateButton;
import lib.com.asus.button.repeateTextButton;
import lib.com.asus.compound_control.TextRadioButton;

public class UIMaker
{
	protected static UIMaker m_instance = null;
	
	protected UIMaker()
    {
    }

    // Thread-safe
    synchronized public static UIMaker getInstance()
    {
    	if (m_instance == null)
    		m_instance = new UIMaker();
    	return m_instance;
    }

    public void Destroy()
    {
    	if (m_instance != null)
    	{
    		m_instance = null;
    	}
    }
    
    public void MakeImageView(ImageView mImageView, int iID, int iResID, ImageView.ScaleType scaleType)
    {
    	mImageView.setImageResource(iResID);
    	mImageView.setScaleType(scaleType);
    	mImageView.setId(iID);    	    	
    }
    
    public void MakeTextView(TextView mTextView, String strText, int iID, int iTextColor, int iTextSize)
    {
    	mTextView.setText(strText);
    	mTextView.setTextColor(iTextColor);
    	mTextView.setTextSize(iTextSize);
    	mTextView.setId(iID);
    }
    
    public void MakeRepeateButton(Context mParent, Object m_Listener, repeateTextButton btn, String strText, int iID, int iResID, int iTextColorResID, int iTextSize, boolean bIsRepeate)
	{
		// The layout params assume the button sits in a LinearLayout and size it to its content.
		btn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		btn.setBtnText(strText);
		// A zero or negative resource id leaves the current background; the same rule applies to
		// the view id below.
		if (iResID > 0)
			btn.setBackgroundResource(iResID);
		// iTextColorResID must name a color state list, which gives the text per-state colors.
		btn.setTextColor(mParent.getResources().getColorStateList(iTextColorResID));
		btn.setTextSize(iTextSize);
		btn.setPadding(0, 0, 0, 0);
		
		// Fixed repeat timing of 500 and 100, handed to the button's first-delay and period
		// setters.
		int iRepeateFirstDelay = 500;
		int iRepeatePeriod = 100;
		btn.SetFirstDelayMs(iRepeateFirstDelay);
		btn.SetTimerPeriod(iRepeatePeriod);
	
		if (iID > 0)
			btn.setId(iID);
		
		// Picks one listener kind: a plain click listener, or the button's repeat listener when
		// bIsRepeate is true; m_Listener must implement the chosen interface or the cast throws
		// ClassCastException.
		if (bIsRepeate == false)
			btn.setOnClickListener((View.OnClickListener) m_Listener);
		else
			btn.setRepeatListener((repeateButton.RepeatListener) m_Listener);		
	}
    
    public void MakeRepeateButton_NonText(Context mParent, Object m_Listener, repeateButton btn, int iID, int iResID, boolean bIsRepeate)
	{
		btn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));		
		
		if (iResID > 0)
			btn.setBackgroundResource(iResID);
				
		int iRepeateFirstDelay = 500;
		int iRepeatePeriod = 100;
		btn.SetFirstDelayMs(iRepeateFirstDelay);
		btn.SetTimerPeriod(iRepeatePeriod);
	
		if (iID > 0)
			btn.setId(iID);
		
		if (bIsRepeate == false)
			btn.setOnClickListener((View.OnClickListener) m_Listener);
		else
			btn.setRepeatListener((repeateButton.RepeatListener) m_Listener);		
	}	
   
	public void MakeImageButton(Context mParent, Object m_Listener, ImageButton btn, String strText, int iID, int iResID, int iTextColorResID, int iTextSize, boolean bIsRepeate)
	{
		btn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));		

		if (iResID > 0)
		{						
			// Clears the background so only the image resource shows.
			btn.setBackgroundResource(0);
			btn.setImageResource(iResID);			
		}
		
		if (iID > 0)
			btn.setId(iID);		

		btn.setOnClickListener((View.OnClickListener) m_Listener);				
	}


	public void MakeTextRadioButton(Context mParent, TextRadioButton mRadioButton, String strText, int iID,
			int iBackRes)
	{
		mRadioButton.setRadioText(strText);
		mRadioButton.setBackgroundResource(iBackRes);

		mRadioButton.setId(iID);
		// The context itself receives clicks, so it must implement View.OnClickListener.
		mRadioButton.setOnClickListener((View.OnClickListener) mParent);
	}
	
	public void MakeRadioButton(Context mParent, RadioButton mRadioButton, int iID,	int iBackRes)
	{
		// iBackRes is applied unconditionally, unlike the id checks in the button makers.
		mRadioButton.setBackgroundResource(iBackRes);

		mRadioButton.setId(iID);
		mRadioButton.setOnClickListener((View.OnClickListener) mParent);
	}
	
	public Bitmap CreateImage(Context mParent, int iResId, BitmapFactory.Options options)
    {
        // The stream is closed after decoding; a null options decodes with defaults.
        InputStream isBuf = mParent.getResources().openRawResource(iResId);
        try
        {
            return (options == null) ? BitmapFactory.decodeStream(isBuf) : BitmapFactory.decodeStream(isBuf, null, options);
        }
        finally
        {
            try
            {
                isBuf.close();
            }
            catch (IOException e)
            {
            }
        }
    }

    public void DestroyImage(Bitmap mBitmap)
    {
    	// After recycle the bitmap must not be drawn or read again.
    	mBitmap.recycle();
    }	     	
}
