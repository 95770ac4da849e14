/*
 * Drives the standalone Receiver and RegisterActivity through ActivityController to check
 * licensing: a first start leaves the receiver unlicensed for Windows senders, two bad keys are
 * refused with toasts and nothing is saved, and a second start within the trial accepts every
 * sender kind. Receiver.Sup_Windows and Sup_Android are static fields read after setup.
 */
package com.telverel.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import com.teltario.wifi.go.AppHost;

/** The licence path of the receiver on its own (not in-app): its menu's Register, and the trial. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest
{
	@Test
	public void registerRefusesAWrongKeyAndTheReceiverStaysUnlicensed()
	{
		AppHost.useWifi();
		Context ctx = RuntimeEnvironment.getApplication();
		// Sets a network id on the shadowed Wi-Fi connection info before the receiver is built, so
		// its start-up reads this value.
		shadowOf(((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo()).setNetworkId(1);
		ActivityController<Receiver> rc = Robolectric.buildActivity(Receiver.class).setup();
		// the first start begins the trial and is not yet licensed for any sender
		assertEquals('0', Receiver.Sup_Windows);

		// The menu is built by hand and prepared, then searched by title; register stays null if
		// no item is titled "Register".
		Menu menu = new RoboMenu(rc.get());
		rc.get().onPrepareOptionsMenu(menu);
		MenuItem register = null;
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().toString().equals("Register")) {
				register = menu.getItem(i);
			}
		}
		rc.get().onOptionsItemSelected(register);
		// The Register item starts RegisterActivity by Intent, which is then built with that same
		// Intent.
		Intent next = shadowOf(rc.get()).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
		ActivityController<RegisterActivity> reg = Robolectric.buildActivity(RegisterActivity.class, next).setup();
		TextView state = reg.get().findViewById(R.id.textViewState1);
		assertEquals(" (Unlicensed version)", state.getText().toString());

		EditText key = reg.get().findViewById(R.id.editTextKeyCode1);
		// A short key fails the length check, while the 31-character one passes it and fails the
		// format check; each case must leave the unlicensed text unchanged.
		String[][] refused = {{"ABCD-1234", "The key length is not correct."},
				{"ABCDE1234E1234E1234E12345678901", "The key format is not correct."}};
		for (String[] k : refused) {
			key.setText(k[0]);
			reg.get().findViewById(R.id.buttonOK1).performClick();
			// Idles the main looper so the toast posted by the click is shown before it is read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(k[1], ShadowToast.getTextOfLatestToast());
			assertEquals(" (Unlicensed version)", state.getText().toString());
		}
		// No "SN" preference after the refusals means no key was stored.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(ctx).contains("SN"));
		assertEquals(RegisterActivity.NOT_LICENSED, LicenseTypeTool.getLicenseType(ctx));
		// Both activities are taken through pause, stop and destroy so that the next Receiver
		// starts afresh.
		reg.pause().stop().destroy();
		rc.pause().stop().destroy();

		// started again within the trial month, it takes senders of every kind
		ActivityController<Receiver> again = Robolectric.buildActivity(Receiver.class).setup();
		// On this second start the trial begun by the first one applies, so both flags read '1'.
		assertTrue(Receiver.Sup_Windows == '1' && Receiver.Sup_Android == '1');
		again.pause().stop().destroy();
	}
}
