package lib.com.asus.button;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.teltario.wifi.go.AppHost;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class repeateButtonTest
{
	@Test
	public void aTapFiresOnceAndHoldingRepeats()
	{
		android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
		repeateButton btn = new repeateButton(activity, null);
		activity.setContentView(btn);
		AtomicInteger count = new AtomicInteger();
		btn.setRepeatListener(new repeateButton.RepeatListener() {
			@Override
			public void onRepeat(View v, int a, int b)
			{
				count.incrementAndGet();
			}
		});
		btn.SetFirstDelaySec(100);
		btn.SetTimerPeriod(50);

		AppHost.touch(btn, MotionEvent.ACTION_DOWN);
		AppHost.touch(btn, MotionEvent.ACTION_UP);
		new AppHost().run(400);
		assertEquals(1, count.get());

		AppHost.touch(btn, MotionEvent.ACTION_DOWN);
		new AppHost().run(500);
		AppHost.touch(btn, MotionEvent.ACTION_UP);
		int held = count.get();
		assertTrue("held: " + held, held >= 4);
		new AppHost().run(300);
		assertEquals(held, count.get());
	}
}
