/*
 * Three-step sensitivity selector built from three image views inflated from a layout. A click on
 * an image, or a call to setLevel, picks a level from 0 to 2. That level lights its image and
 * every lower one, and a sensitivity value derived from the level is reported to the registered
 * listener.
 */
package com.teltario.wifi.go.wi_move;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.teltario.wifi.go.R;

public class SeekBarSensitive extends RelativeLayout implements View.OnClickListener
{
	public interface OnSensitiveChangedListener
	{
		void OnSensitiveChanged(int iSensitive);
	}

	private OnSensitiveChangedListener m_SensitiveChangedListener = null;

	private ImageView ivLow = null;
	private ImageView ivMiddle = null;
	private ImageView ivHigh = null;

	public SeekBarSensitive(Context context)
    { 
    	this(context, null);
    }

	public SeekBarSensitive(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context);

		// Must run after inflation, since the image views are looked up among the inflated
		// children.
		AttachUI();
	}
    
	private void initView(Context context)
	{
		inflate(context, R.layout.seekbar_sensitive, this);
	}

	public void AttachUI()
	{
		ivLow = (ImageView)findViewById(R.id.sbar_ivLow);
		ivLow.setOnClickListener(this);
		ivMiddle = (ImageView)findViewById(R.id.sbar_ivMiddle);
		ivMiddle.setOnClickListener(this);
		ivHigh = (ImageView)findViewById(R.id.sbar_ivHigh);
		ivHigh.setOnClickListener(this);
	}

	public void setSensitiveChangedListener(OnSensitiveChangedListener l)
	{
		m_SensitiveChangedListener = l;
	}

	public void setLevel(int iLevel)
	{
		// Programmatic changes take the same path as clicks, so the listener fires here too.
		onSensitiveChanged(iLevel);
	}

	@Override 
	public void onClick(View v)
	{
		if(v == ivLow)
		{
			onSensitiveChanged(0);
		}
		else if(v == ivMiddle)
		{
			onSensitiveChanged(1);
		}
		else if(v == ivHigh)
		{
			onSensitiveChanged(2);
		}
	}

	private void onSensitiveChanged(int iLevel)
	{
		// Levels fill cumulatively: level 1 lights low and middle, level 2 lights all three, and a
		// negative level lights none.
		if(iLevel >= 0)
			ivLow.setBackgroundResource(R.drawable.sbar_low_o);
		else
			ivLow.setBackgroundResource(R.drawable.sbar_low_n);
		if(iLevel >= 1)
			ivMiddle.setBackgroundResource(R.drawable.sbar_middle_o);
		else
			ivMiddle.setBackgroundResource(R.drawable.sbar_middle_n);
		if(iLevel >= 2)
			ivHigh.setBackgroundResource(R.drawable.sbar_high_o);
		else
			ivHigh.setBackgroundResource(R.drawable.sbar_high_n);

		// Higher level maps to a smaller sensitive value
		int iSensitive = 0;
		// Levels outside 0 to 2 leave the value at 0, so setLevel(5) lights all three images but
		// reports 0.
		if(iLevel == 0)
			iSensitive = 6;
		else if(iLevel == 1)
			iSensitive = 4;
		else if(iLevel == 2)
			iSensitive = 2;

		// With no listener set, only the images change.
		if(m_SensitiveChangedListener != null)
			m_SensitiveChangedListener.OnSensitiveChanged(iSensitive);
	}
}
