/*
 * Drives the app under Robolectric from start-up to the keyboard/mouse screen. It checks which
 * packets each control sends, using the lines the PC side prints. The helpers chain together:
 * toIntro starts with optional settings and opens the intro, enter connects and waits for both the
 * screen and the PC's connected line, and got reads back the received packets in the order they
 * arrived. pc.lines() keeps growing through a test, so checks on later actions either use sublists
 * or clear the lines first.
 */
package com.teltario.wifi.go;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.SeekBar;

import com.teltario.wifi.go.wi_keyboard_mouse.socket.KMWiFiSocket;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lib.com.asus.socket.NIOSocket.NIONotifyInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Keyboard and mouse from the start, through the menu, against the stand-in's seat (port 6004). */
@RunWith(RobolectricTestRunner.class)
public class KeyboardMouseTest extends AppHost.Case
{
	/** Start, scan, connect to the stand-in and open the keyboard/mouse intro from the menu. */
	private void toIntro(String... settings) throws Exception
	{
		// Settings go straight to start, so a test can shape the PC side, as busy=16 does further
		// down.
		start(settings).toMenu();
		app.click("menu_btnKeyboardMouse");
		assertTrue(app.current() instanceof KeyboardMouseIntroActivity);
	}

	private void enter()
	{
		app.click("kmintro_btnEnter");
		// Waiting for no dialog as well as for the activity means any dialog shown while entering
		// is gone before controls are used; 30 s covers the whole connect.
		assertTrue(app.runUntil(30000, () -> app.current() instanceof KeyboardMouseActivity && app.dialog() == null));
		// The app's screen alone does not prove the seat took the connection, so the test also
		// waits for the PC's own line.
		assertTrue(pc.waitFor("km: phone connected on 6004", 15000));
	}

	private void toKeyboardMouse(String... settings) throws Exception
	{
		toIntro(settings);
		enter();
	}

	/** What the seat printed for the packets it got, "km <- " left off. */
	private List<String> got()
	{
		List<String> out = new ArrayList<>();
		for (String l : pc.lines()) {
			if (l.startsWith("km <- ")) {
				// 6 is the length of "km <- ", so only the packet text stays: "km <- 1793 key 9"
				// gives "1793 key 9".
				out.add(l.substring(6));
			}
		}
		return out;
	}

	/** Waits until the seat has printed n packets, and a little longer to see that no more come. */
	private List<String> got(int n)
	{
		// If the wait fails, the message shows what arrived so far. The result holds every packet
		// since the start, so callers that care only about the latest use subList.
		assertTrue(got().toString(), app.runUntil(15000, () -> got().size() >= n));
		// The extra 300 ms lets any stray packet arrive, so an exact equals also proves nothing
		// extra was sent.
		app.run(300);
		return got();
	}

	private String bars(String prefix)
	{
		// Progress values are collected in the order of the names, so the defaults read "[14, 0,
		// 40]".
		int[] p = new int[3];
		String[] names = {"sbarMSpeed", "sbarScrSens", "sbarMSens"};
		for (int i = 0; i < 3; i++) {
			// The same three ids exist on the settings screen (kmcfg_) and in the in-screen dialog
			// (mousecfg_), so the prefix picks which one is read.
			p[i] = ((SeekBar) app.view(prefix + names[i])).getProgress();
		}
		return Arrays.toString(p);
	}

	@Test
	public void sendsTheTypedText() throws Exception
	{
		toKeyboardMouse();
		app.type("keyboard_editText", "Hello, PC é");
		app.click("keyboard_btnSend");
		// The whole string, comma and accented letter included, arrives as one packet.
		assertEquals(Arrays.asList("1794 text \"Hello, PC é\""), got(1));
		// Sending also empties the field.
		assertEquals("", app.<android.widget.EditText>view("keyboard_editText").getText().toString());
	}

	@Test
	public void aKeyTapSendsOneKeyAndHoldingRepeats() throws Exception
	{
		toKeyboardMouse();
		String[] keys = {"Esc", "Back", "Tab", "Enter", "Delete", "Home", "End", "Up", "Left", "Down", "Right"};
		for (String k : keys) {
			app.click("keyboard_btn" + k);
		}
		// Each tap gives exactly one packet, in the order the buttons were clicked.
		assertEquals(Arrays.asList("1793 key 27", "1793 key 8", "1793 key 9", "1793 key 13", "1793 key 46", "1793 key 36",
				"1793 key 35", "1793 key 38", "1793 key 37", "1793 key 40", "1793 key 39"), got(11));

		app.hold("keyboard_btnEnd", 1500);
		// This waits for at least four repeats beyond the eleven taps; sent is whatever count has
		// arrived after the settle time.
		int sent = got(15).size();
		// Only the packets after the eleven taps belong to the hold, and every one must be the End
		// key's.
		List<String> held = got().subList(11, sent);
		assertTrue(held.toString(), held.size() >= 4 && held.stream().allMatch("1793 key 35"::equals));
		// released: no more repeats
		app.run(500);
		// Half a second after release the count is unchanged, so repeating stopped when the finger
		// lifted.
		assertEquals(sent, got().size());
	}

	@Test
	public void tabsSwitchBetweenKeyboardAndMouse() throws Exception
	{
		toKeyboardMouse();
		// The keyboard tab is the one shown on entry.
		assertTrue(app.view("keyboardLayout").isShown());
		assertFalse(app.view("mouseLayout").isShown());
		app.click("km_radioMouse");
		assertFalse(app.view("keyboardLayout").isShown());
		assertTrue(app.view("mouseLayout").isShown());
		app.click("km_radioKeyboard");
		assertTrue(app.view("keyboardLayout").isShown());
		assertFalse(app.view("mouseLayout").isShown());
	}

	@Test
	public void dragOnThePadMovesTheMouse() throws Exception
	{
		toKeyboardMouse();
		app.click("km_radioMouse");
		app.drag("mouse_ivMoveArea", 30, 15);
		app.drag("mouse_ivMoveArea", -10, -20);
		// At the default speed the drag distance goes through unchanged, sign included.
		assertEquals(Arrays.asList("1810 move 30 15", "1810 move -10 -20"), got(2));
	}

	@Test
	public void aTapOnThePadClicksLeft() throws Exception
	{
		toKeyboardMouse();
		app.click("km_radioMouse");
		app.click("mouse_ivMoveArea");
		assertEquals(Arrays.asList("1809 button 1 click"), got(1));
	}

	@Test
	public void leftAndRightButtonsClick() throws Exception
	{
		toKeyboardMouse();
		app.click("km_radioMouse");
		app.click("mouse_btnLeftKey");
		app.click("mouse_btnRightKey");
		assertEquals(Arrays.asList("1809 button 1 click", "1809 button 2 click"), got(2));
	}

	@Test
	public void holdLeftPressesUntilClearedOrAClick() throws Exception
	{
		toKeyboardMouse();
		app.click("km_radioMouse");
		app.click("mouse_cboxHoldLeft");
		// While held, the left button is disabled, so it cannot send a click of its own.
		assertFalse(app.view("mouse_btnLeftKey").isEnabled());
		app.click("mouse_cboxHoldLeft");
		assertTrue(app.view("mouse_btnLeftKey").isEnabled());
		// Checking the box sends down; clearing it sends up.
		assertEquals(Arrays.asList("1809 button 1 down", "1809 button 1 up"), got(2));

		// A tap while held clicks and lets the button go.
		app.click("mouse_cboxHoldLeft");
		app.click("mouse_ivMoveArea");
		// The first two packets came from the check and clear above. The tap adds a click between
		// down and up, and the left button is enabled again afterwards.
		assertEquals(Arrays.asList("1809 button 1 down", "1809 button 1 click", "1809 button 1 up"), got(5).subList(2, 5));
		assertTrue(app.view("mouse_btnLeftKey").isEnabled());
	}

	@Test
	public void regionButtonsMoveThePointerThere() throws Exception
	{
		toKeyboardMouse();
		app.click("km_radioMouse");
		for (String r : new String[] {"TopLeft", "TopRight", "Center", "BottomLeft", "BottomRight"}) {
			app.click("mouse_btn" + r);
		}
		// Each button sends its own region number, in the order clicked.
		assertEquals(Arrays.asList("1811 region 1", "1811 region 3", "1811 region 5", "1811 region 7", "1811 region 9"), got(5));
	}

	@Test
	public void scrollsUpAndDownAndReleasesAHeldButtonFirst() throws Exception
	{
		toKeyboardMouse();
		app.click("km_radioMouse");
		app.click("mouse_btnScrollUp");
		app.click("mouse_btnScrollDown");
		// At the default bar the wheel step is 120 per click: positive for up, negative for down.
		assertEquals(Arrays.asList("1812 wheel 120", "1812 wheel -120"), got(2));

		app.click("mouse_cboxHoldLeft");
		app.click("mouse_btnScrollUp");
		// Packets 3 to 5 show the held button being released before the wheel step is sent.
		assertEquals(Arrays.asList("1809 button 1 down", "1809 button 1 up", "1812 wheel 120"), got(5).subList(2, 5));
	}

	/** The dialog's bars apply at once: speed 35 % truncates toward zero, the wheel step is 360. */
	@Test
	public void settingsDialogSetsSpeedAndWheelStep() throws Exception
	{
		toKeyboardMouse();
		app.click("km_radioMouse");
		app.click("mouse_btnCfg");
		assertTrue(app.dialog() != null);
		// The dialog opens with the same defaults as the settings screen.
		assertEquals("[14, 0, 40]", bars("mousecfg_"));
		// The scroll bar gives 120 at 0, 240 at 1 (next test) and 360 at 2, so the step is 120
		// times (bar + 1).
		app.slide("mousecfg_sbarMSpeed", 1);
		app.slide("mousecfg_sbarScrSens", 2);
		// Back closes the dialog with the new values already in effect; there is no confirm step.
		app.back();
		assertTrue(app.dialog() == null);

		app.drag("mouse_ivMoveArea", 10, -10);
		app.click("mouse_btnScrollDown");
		// 10 × 35 % = 3.5 becomes 3, and -3.5 becomes -3, not -4.
		assertEquals(Arrays.asList("1810 move 3 -3", "1812 wheel -360"), got(2));
	}

	@Test
	public void settingsScreenKeepsItsBarsAndDefaultResetsThem() throws Exception
	{
		toIntro();
		app.click("kmintro_btnSetting");
		assertTrue(app.current() instanceof KeyboardMouseCfgActivity);
		assertEquals("[14, 0, 40]", bars("kmcfg_"));
		app.slide("kmcfg_sbarMSpeed", 20);
		app.slide("kmcfg_sbarScrSens", 1);
		app.slide("kmcfg_sbarMSens", 5);
		app.back();
		app.click("kmintro_btnSetting");
		// The values survive closing and reopening the screen.
		assertEquals("[20, 1, 5]", bars("kmcfg_"));
		app.back();

		enter();
		app.click("km_radioMouse");
		app.click("mouse_btnScrollUp");
		// The settings screen's scroll bar at 1 reaches the seat too: 240 per click.
		assertEquals(Arrays.asList("1812 wheel 240"), got(1));
		app.back();

		app.click("kmintro_btnSetting");
		app.click("kmcfg_btnDefault");
		// Default puts the three bars back to their starting values, and that reset also persists.
		assertEquals("[14, 0, 40]", bars("kmcfg_"));
		app.back();
		app.click("kmintro_btnSetting");
		assertEquals("[14, 0, 40]", bars("kmcfg_"));
	}

	@Test
	public void backClosesTheSeatAndASecondVisitWorks() throws Exception
	{
		toKeyboardMouse();
		app.back();
		assertTrue(app.current() instanceof KeyboardMouseIntroActivity);
		// Back closes the seat, which the PC reports as the phone leaving.
		assertTrue(pc.waitFor("km: phone left", 15000));

		// The lines are cleared so that got() in the second visit counts only its own packets.
		pc.lines().clear();
		enter();
		app.click("keyboard_btnTab");
		assertEquals(Arrays.asList("1793 key 9"), got(1));
	}

	@Test
	public void aBusySeatIsTakenOverWhenTheUserAgrees() throws Exception
	{
		// busy=16 makes the PC side report function 16 as in use, so entering asks before taking
		// it over.
		toIntro("busy=16");
		app.click("kmintro_btnEnter");
		assertTrue(app.runUntil(15000, () -> app.screen().contains("Replace that user?")));
		assertTrue(app.screen(), app.screen().contains("Another user is already using this function."));
		// Agreeing sends the replace request on 5050, and entering then carries on as normal.
		app.answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(pc.waitFor("5050 <- 3840 replace the user of function 16; -> 20225", 15000));
		assertTrue(app.runUntil(30000, () -> app.current() instanceof KeyboardMouseActivity && app.dialog() == null));
		assertTrue(pc.waitFor("km: phone connected on 6004", 15000));
	}

	/** The socket tells its observers on the main thread, with the port: 18 when no one answers, then 17. */
	@Test
	public void aSeatThatDoesNotAnswerShowsAWarningAndEnterTriesAgain() throws Exception
	{
		toIntro();
		List<String> told = new ArrayList<>();
		// The observer records type, code, port, and whether it ran on the main looper's thread.
		KMWiFiSocket.getInstance().addObserver((o, arg) -> {
			NIONotifyInfo n = (NIONotifyInfo) arg;
			told.add(n.btNotifyType + "/" + n.btNotifyCode + "/" + n.iPort
					+ (Thread.currentThread() == Looper.getMainLooper().getThread() ? " main" : " other"));
		});
		// With the seat base moved, the first attempt goes unanswered. The reported port is the
		// base plus four in both runs: 6504 here, 6004 later.
		pc.set("seat.base=6500");
		app.click("kmintro_btnEnter");
		assertTrue(app.runUntil(30000, () -> app.screen().contains("The connection to the PC was lost.")));
		// Exactly one failure notice, on the main thread, arrives before the warning shows.
		assertEquals(Arrays.asList("0/18/6504 main"), told);
		app.answer(DialogInterface.BUTTON_POSITIVE);

		pc.set("seat.base=6000");
		// Entering again from the intro reconnects and adds one success notice.
		enter();
		assertEquals(Arrays.asList("0/18/6504 main", "0/17/6004 main"), told);
	}
}
