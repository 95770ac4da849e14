/*
 * Checks the first two screens of the app: the splash shows version, Enter button and an unticked
 * auto-connect box, and Enter swaps it for the device screen with its scan, add and help buttons.
 */
package com.teltario.wifi.go;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Test
	public void splashThenEnterShowsTheDeviceScreen()
	{
		AppHost app = AppHost.start();
		assertTrue(app.current() instanceof MainActivity);
		String splash = app.screen();
		assertTrue(splash, splash.contains("splash_tvVersion: 1.0"));
		assertTrue(splash, splash.contains("splash_btnEnter: button \"Enter\""));
		assertTrue(splash, splash.contains("splash_cboxAutoConnect: [ ]"));

		app.click("splash_btnEnter");
		assertEquals(View.VISIBLE, app.current().findViewById(R.id.mainLayout).getVisibility());
		// isShown is false once the splash layout, or one of its parents, is no longer visible.
		assertTrue(!app.current().findViewById(R.id.splashLayout).isShown());
		for (String id : new String[] {"main_btnScan", "main_btnAdd", "main_btnConnectHelp"}) {
			assertTrue(id, app.current().findViewById(AppHost.id(id)).isShown());
		}
		// Closes this test's own AppHost, since StartTest does not extend AppHost.Case.
		app.close();
	}
}
