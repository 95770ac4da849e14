/*
 * Turns a press into repeated callbacks. ACTION_DOWN fires onRepeat with count 0 and starts a
 * TimerControl with the first delay and the period. Each timer Trigger posts an onRepeat with the
 * next count to the UI thread. ACTION_UP or ACTION_CANCEL stops the timer. Changed delay and
 * period settings take effect at the next press.
 */
package lib.com.asus.button;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import lib.com.asus.timer.TimerControl;

/**
 * A button that calls its RepeatListener once when pressed and, while it is held, again after
 * the first delay and then every period, on the UI thread.
 */
public class repeateButton extends Button implements TimerControl.TriggerListener
{
	public interface RepeatListener
	{
		void onRepeat(View v, int iType, int iValue);
	}

	private RepeatListener m_RepeatListener = null;
	private TimerControl m_Timer = null;
	private int iFirstDelayMs = 500;
	private int iTimerPeriod = 100;
	private int iRepeatCount = 0;
	/**
	 * Set and cleared on the UI thread; the posted runnable checks it, so a tick already queued
	 * when the finger lifts adds no call.
	 */
	private boolean bIsHeld = false;

	public repeateButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setRepeatListener(RepeatListener l)
	{
		m_RepeatListener = l;
	}

	public void SetFirstDelayMs(int iValue)
	{
		iFirstDelayMs = iValue;
	}

	public void SetTimerPeriod(int iValue)
	{
		iTimerPeriod = iValue;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if(m_RepeatListener != null && isEnabled()) {
			switch(event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// The count restarts with each press. With a 500 ms delay and a 100 ms period, a
				// hold gives 0 at the press, 1 at 500 ms, 2 at 600 ms, 3 at 700 ms and so on.
				iRepeatCount = 0;
				bIsHeld = true;
				m_RepeatListener.onRepeat(this, 0, iRepeatCount);
				// The timer is created once and reused for every later press.
				if(m_Timer == null) {
					m_Timer = new TimerControl();
					m_Timer.setTriggerListener(this);
				}
				m_Timer.SetFirstDelayMs(iFirstDelayMs);
				m_Timer.SetTimerPeriod(iTimerPeriod);
				m_Timer.StartTimer();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				bIsHeld = false;
				if(m_Timer != null) {
					m_Timer.StopTimer();
				}
				break;
			}
		}
		// The superclass result is returned, so normal pressed state and click handling still
		// happen.
		return super.onTouchEvent(event);
	}

	@Override
	public void Trigger(int iTriggerType, int iValue)
	{
		// Posting moves the count and the callback onto the UI thread, whatever thread the timer
		// calls from.
		post(new Runnable() {
			public void run()
			{
				if(m_RepeatListener != null && bIsHeld) {
					iRepeatCount++;
					m_RepeatListener.onRepeat(repeateButton.this, 0, iRepeatCount);
				}
			}
		});
	}
}
