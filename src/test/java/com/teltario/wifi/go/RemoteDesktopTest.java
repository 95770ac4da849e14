/*
 * Drives the in-app remote-desktop receiver end to end through AppHost, with the PC side (`pc`)
 * and a SenderStandIn process as the two peers. Each test first walks the app from the splash to
 * MyReceiverActivity (connect by IP, menu, intro, screen-mode dialog) and waits for the PC to log
 * the receiver's ready line. Then it starts the sender with a two-colour picture and checks the
 * outcomes: rendered frames on the panel's shadow surface, the `sender <- ...` lines for mouse,
 * keys and text, and the `desktop <- ...` lines the PC gets. The `sender` field is shared between
 * the helpers and the @After hook, which stops the process after every test.
 */
package com.teltario.wifi.go;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;

import com.telverel.receiver.ConfigPreference;
import com.telverel.receiver.Global;

import sender.SenderStandIn;

/** The remote desktop from the menu: the receiver on its stand-in libraries, the stand-in sender and the PC's seat. */
@RunWith(RobolectricTestRunner.class)
public class RemoteDesktopTest extends AppHost.Case
{
	/**
	 * Upper bound in milliseconds for every runUntil and waitFor in this class; each wait returns
	 * as soon as its condition holds.
	 */
	private static final long WAIT = 30000;
	/**
	 * Set only by startSender, so it stays null in tests that never connect a sender; stopSender
	 * checks for that.
	 */
	private SenderStandIn sender;

	@After
	public void stopSender()
	{
		// Tests such as theExtendedDesktopButtonSwitchesScreensOnThePc never start a sender, so
		// the field can still be null here.
		if (sender != null) {
			sender.stop();
		}
	}

	/**
	 * From the start to the receiver: connect by IP, menu, Enter, the screen mode. The receiver's first start
	 * begins its trial; it is left and opened again, inside the trial month, as the jobs need.
	 */
	private void openDesktop(boolean extended) throws Exception
	{
		// The first entry starts the receiver's trial, but per
		// onTheReceiversFirstStartASenderIsRefusedAndNoPictureShows a sender is refused during it,
		// so Back leaves to the intro and the desktop is entered a second time.
		firstStart(extended);
		app.key(KeyEvent.KEYCODE_BACK);
		assertTrue(app.runUntil(WAIT, () -> app.current() instanceof MyReceiverIntroActivity));
		enterDesktop(extended);
	}

	private void firstStart(boolean extended) throws Exception
	{
		start("name=Office");
		app.click("splash_btnEnter");
		app.click("main_btnAdd");
		app.type("connect_editIP", "127.0.0.1");
		app.click("connect_btnOk");
		assertTrue(app.runUntil(WAIT, () -> app.current() instanceof MenuActivity));
		app.click("menu_btnRemoteDesktop");
		assertTrue(app.current() instanceof MyReceiverIntroActivity);
		enterDesktop(extended);
	}

	/** Enter on the intro and the screen mode; the receiver tells the PC it is ready. */
	private void enterDesktop(boolean extended) throws Exception
	{
		// Cleared so that the ready line awaited below must come from this entry and not from an
		// earlier one.
		pc.lines().clear();
		app.click("remoteintro_btnEnter");
		// The screen-mode question is a dialog; the text check keeps an unrelated dialog from
		// being answered by mistake.
		assertTrue(app.runUntil(WAIT, () -> app.dialog() != null && app.screen().contains("Extended desktop")));
		// POSITIVE picks the extended desktop and NEGATIVE the main screen; the expected ready
		// line below follows the same choice.
		app.answer(extended ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
		assertTrue(app.runUntil(WAIT, () -> app.current() instanceof MyReceiverActivity));
		assertTrue(pc.waitFor("desktop <- 2049 receiver ready, " + (extended ? "extended desktop" : "main screen"), WAIT));
		// Where this machine has no address but loopback, the receiver first asks to turn Wi-Fi on.
		if (app.dialog() != null && app.screen().contains("Network error")) {
			app.answer(DialogInterface.BUTTON_NEGATIVE);
		}
	}

	/** The stand-in sender connects and shows a picture: red on the left half, blue on the right. */
	private void connectSender() throws Exception
	{
		startSender();
		// The receiver's name in the sender's log shows that the handshake reached the sender.
		assertTrue(sender.waitFor("sender <- receiver \"ASUS Receiver\"", WAIT));
		// The keyboard button turns visible only once a sender is connected; before that the tests
		// expect it GONE.
		assertTrue(app.runUntil(WAIT, () -> app.view("keyboard").getVisibility() == View.VISIBLE));
	}

	private void startSender() throws Exception
	{
		// An 80x60 picture: columns 0..39 red and 40..79 blue, so a quarter and three quarters of
		// the width land well inside each colour whatever the panel scales it to.
		BufferedImage img = new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = img.getGraphics();
		g.setColor(java.awt.Color.RED);
		g.fillRect(0, 0, 40, 60);
		g.setColor(java.awt.Color.BLUE);
		g.fillRect(40, 0, 40, 60);
		File f = File.createTempFile("screen", ".png");
		// createTempFile leaves the file on disk, so it is marked for removal when the JVM exits.
		f.deleteOnExit();
		ImageIO.write(img, "png", f);
		sender = SenderStandIn.start("image=" + f);
	}

	private int lines(String text)
	{
		// Counts exact matches of a whole line, so "left press" does not also count "left press"
		// inside longer lines.
		return Collections.frequency(sender.lines(), "sender <- " + text);
	}

	/** Waits until the sender has got these lines, one after another. */
	private boolean got(String... inOrder)
	{
		// Every wanted line gets the "sender <- " prefix that the sender's log uses.
		String[] want = Arrays.stream(inOrder).map(l -> "sender <- " + l).toArray(String[]::new);
		// indexOfSubList asks for the lines to be consecutive in the log, not just present, so an
		// unrelated line between them fails the match until a later run produces them together.
		return app.runUntil(WAIT, () -> Collections.indexOfSubList(sender.lines(), Arrays.asList(want)) >= 0);
	}

	private static boolean near(int pixel, int color)
	{
		// Each channel may differ by up to 59 to allow for scaling and colour conversion, for
		// example a shown red of (230, 10, 12) still counts as Color.RED.
		return Math.abs(Color.red(pixel) - Color.red(color)) < 60 && Math.abs(Color.green(pixel) - Color.green(color)) < 60
				&& Math.abs(Color.blue(pixel) - Color.blue(color)) < 60;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void enterShowsTheStandbyScreenThenTheSendersPicture() throws Exception
	{
		openDesktop(false);
		View panel = app.view("panel");
		receiver.ShadowSurfaceView surface = Shadow.extract(panel);
		// State 0 holds before any sender; the same check after the picture expects 2.
		assertEquals(0, Global.mState);
		// The standby frame is white at (1,1); the loop waits for the first rendered frame before
		// the keyboard check.
		assertTrue(app.runUntil(WAIT, () -> surface.frame() != null && surface.frame().getPixel(1, 1) == Color.WHITE));
		assertEquals(View.GONE, app.view("keyboard").getVisibility());

		connectSender();
		// Middle row of the panel; the picture's halves are then sampled at a quarter and three
		// quarters of the width.
		int h = panel.getHeight() / 2;
		assertTrue(app.runUntil(WAIT, () -> {
			Bitmap shown = surface.frame();
			return near(shown.getPixel(panel.getWidth() / 4, h), Color.RED) && near(shown.getPixel(panel.getWidth() * 3 / 4, h), Color.BLUE);
		}));
		// State 2 once a sender's picture is shown, against 0 on standby.
		assertEquals(2, Global.mState);
		app.screenshot("remote-desktop");
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void onTheReceiversFirstStartASenderIsRefusedAndNoPictureShows() throws Exception
	{
		// Only the first start, without the leave-and-reenter of openDesktop, so the receiver is
		// still in the state where senders are refused.
		firstStart(false);
		View panel = app.view("panel");
		receiver.ShadowSurfaceView surface = Shadow.extract(panel);
		assertTrue(app.runUntil(WAIT, () -> surface.frame() != null && surface.frame().getPixel(1, 1) == Color.WHITE));
		// The standby pixel where the red half would appear; it must stay the same if no picture
		// arrives.
		int standby = surface.frame().getPixel(panel.getWidth() / 4, panel.getHeight() / 2);
		startSender();
		// The receiver reports its allowed sender count to the sender before refusing it.
		assertTrue(sender.waitFor("windows=0", WAIT));
		assertTrue(sender.waitFor("sender <- refused", WAIT));
		// Lets the app run three more seconds so that a picture arriving late would still have
		// time to change the frame.
		app.run(3000);
		assertEquals(standby, surface.frame().getPixel(panel.getWidth() / 4, panel.getHeight() / 2));
		assertEquals(0, Global.mState);
		assertEquals(View.GONE, app.view("keyboard").getVisibility());
	}

	@Test
	public void tapsDoubleTapsLongPressesAndDragsOnThePanelReachTheSenderAsMouseInput() throws Exception
	{
		openDesktop(false);
		connectSender();
		View panel = app.view("panel");

		app.click("panel");
		// A single click at the centre moves the pointer to the middle of the 0..65536 range,
		// 32768 on both axes.
		assertTrue(got("mouse move 32768 32768", "left press", "left press", "touch end", "touch end"));
		// touch points scale to 0..65536 over the remote screen
		touch(panel, MotionEvent.ACTION_DOWN, panel.getWidth() / 4f, panel.getHeight() / 4f);
		// Down and up at a quarter of the width and height: 65536 / 4 = 16384 on each axis.
		touch(panel, MotionEvent.ACTION_UP, panel.getWidth() / 4f, panel.getHeight() / 4f);
		assertTrue(got("mouse move 16384 16384"));
		// x at the full width maps to the top of the range, 65536; y at half the height gives
		// 32768.
		touch(panel, MotionEvent.ACTION_DOWN, panel.getWidth(), panel.getHeight() / 2f);
		touch(panel, MotionEvent.ACTION_UP, panel.getWidth(), panel.getHeight() / 2f);
		assertTrue(got("mouse move 65536 32768"));
		// Moves the main looper clock 500 ms ahead so the earlier taps are not paired with the
		// double click that follows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

		int leftClicks = lines("left press");
		app.doubleClick("panel");
		assertTrue(got("left press", "touch end", "left press", "touch end"));
		app.run(300);
		// each tap's press, the first tap's click and one double click
		assertEquals(leftClicks + 5, lines("left press"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

		int rightClicks = lines("right press");
		touch(panel, MotionEvent.ACTION_DOWN, panel.getWidth() / 2f, panel.getHeight() / 2f);
		// Holding down for a full second of looper time makes this touch a long press, which the
		// sender gets as a right press.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		touch(panel, MotionEvent.ACTION_UP, panel.getWidth() / 2f, panel.getHeight() / 2f);
		assertTrue(got("right press", "touch end"));
		assertEquals(rightClicks + 1, lines("right press"));

		// Dragging right by a quarter of the width from the pointer's 32768 moves it by 16384, to
		// 49152; y stays at 32768.
		app.drag("panel", panel.getWidth() / 4f, 0);
		assertTrue(got("mouse move 49152 32768"));
	}

	private void touch(View v, int action, float x, float y)
	{
		// Down time and event time are both the current uptime; the touch is synthetic, so the two
		// are the same.
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		// Gives the event back to MotionEvent's pool once the view has handled it.
		e.recycle();
		// Runs the app 100 ms so the receiver can act on the touch before the next one.
		app.run(100);
	}

	@Test
	public void theKeyboardButtonOnScreenKeysAndTypedTextReachTheSender() throws Exception
	{
		openDesktop(false);
		connectSender();
		app.click("keyboard");
		assertEquals(View.VISIBLE, app.view("keyLayout").getVisibility());

		// Each row pairs a button id with the key code the sender gets for it; each click must
		// give a key down followed by a key up of that code.
		String[][] keys = {{"esc", "1"}, {"tab", "15"}, {"enter", "28"}, {"del", "111"}};
		for (String[] k : keys) {
			app.click(k[0]);
			assertTrue(k[0], got("key down " + k[1], "key up " + k[1]));
		}
		// The arrow and function keys sit on their own layouts; arrowback and f1123back go back to
		// the main key layout before the next group.
		app.click("arrowkey");
		assertEquals(View.VISIBLE, app.view("ArrowKeyLayout").getVisibility());
		String[][] arrows = {{"up", "103"}, {"down", "108"}, {"left", "105"}, {"right", "106"}};
		for (String[] k : arrows) {
			app.click(k[0]);
			assertTrue(k[0], got("key down " + k[1], "key up " + k[1]));
		}
		app.click("arrowback");
		app.click("f112");
		assertEquals(View.VISIBLE, app.view("F112Layout").getVisibility());
		// Key codes for f1 to f12 in order; note f11 and f12 jump to 87 and 88.
		int[] f = {59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 87, 88};
		for (int i = 0; i < f.length; i++) {
			app.click("f" + (i + 1));
			assertTrue("f" + (i + 1), got("key down " + f[i], "key up " + f[i]));
		}
		app.click("f1123back");

		// Plain typed text with no modifier latched reaches the sender as a single text line.
		app.ime("panel", "hello");
		assertTrue(got("text hello"));
		// a latched modifier sends the next typed letter as its key, until it is tapped again
		String[][] sticky = {{"ctrl", "29"}, {"alt", "100"}, {"shift", "54"}, {"win", "126"}};
		for (String[] k : sticky) {
			app.click(k[0]);
			assertTrue(k[0], got("key down " + k[1]));
			app.ime("panel", "c");
			assertTrue(k[0], got("key down " + k[1], "key down 46", "key up 46"));
			app.click(k[0]);
			assertTrue(k[0], got("key up 46", "key up " + k[1]));
		}
		// Checks that "hello" was sent exactly once and that "c" was never sent as text while a
		// modifier was latched.
		assertEquals(1, lines("text hello"));
		assertEquals(0, lines("text c"));
	}

	@Test
	public void theExtendedDesktopButtonSwitchesScreensOnThePc() throws Exception
	{
		// ex_desktop shows only in extended mode, and each click toggles the PC between the two
		// screens.
		openDesktop(true);
		assertEquals(View.VISIBLE, app.view("ex_desktop").getVisibility());
		app.click("ex_desktop");
		assertTrue(pc.waitFor("desktop <- 2052 switch to main screen", WAIT));
		app.click("ex_desktop");
		assertTrue(pc.waitFor("desktop <- 2052 switch to extended desktop", WAIT));
	}

	@Test
	public void theOptionsMenuOpensSettingsHintsAndAbout() throws Exception
	{
		openDesktop(false);
		connectSender();
		app.menu("Gesture hints");
		assertTrue(app.screen(), app.screen().contains("Gesture Hints"));
		app.back();
		app.menu("About");
		assertTrue(app.screen(), app.screen().contains("Version: 1.0"));
		app.answer(DialogInterface.BUTTON_POSITIVE);

		// app.menu throws IllegalArgumentException for a title not in the options menu, so getting
		// that exception is the pass case.
		try {
			app.menu("Register");
			org.junit.Assert.fail("the in-app receiver offers no Register");
		} catch (IllegalArgumentException e) {
			// not in its menu
		}

		app.menu("Settings");
		assertTrue(app.current() instanceof ConfigPreference);
		ListView prefs = ((PreferenceActivity) app.current()).getListView();
		// Row 2 of the settings list opens a dialog of keyboard types; picking its row 1 saves
		// KEYBOARD_TEXTVIEW under "keyboard".
		prefs.performItemClick(prefs.getAdapter().getView(2, null, prefs), 2, 2);
		app.run(100);
		ListView types = ((AlertDialog) app.dialog()).getListView();
		types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
		app.run(100);
		assertEquals(Global.KEYBOARD_TEXTVIEW, Global.mySharePreference.getInt("keyboard", 0));
		// Row 0 toggles mute from its default false to true in the shared preferences.
		prefs.performItemClick(prefs.getAdapter().getView(0, null, prefs), 0, 0);
		app.run(100);
		assertTrue(Global.mySharePreference.getBoolean("mute", false));
		assertFalse(((PreferenceActivity) app.current()).findPreference("decoderapi").isEnabled());
		app.key(KeyEvent.KEYCODE_BACK);
		// Back from the settings returns to the same receiver activity; the session is expected to
		// survive it.
		assertTrue(app.runUntil(WAIT, () -> app.current() instanceof MyReceiverActivity));

		// the session went on, now with the text box keyboard
		app.click("keyboard");
		// With KEYBOARD_TEXTVIEW the keyboard button shows an EditText, whose text goes out on the
		// Done action.
		EditText box = app.view("dummyEditText");
		assertEquals(View.VISIBLE, box.getVisibility());
		box.setText("hello world");
		box.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertTrue(got("text hello world"));
		// No "phone left" line means the trip through the settings did not end the desktop session
		// on the PC side.
		assertFalse(pc.lines().contains("desktop: phone left"));
	}

	@Test
	public void backOr20224FromThePcEndsTheSessionAndReturnsToTheIntro() throws Exception
	{
		openDesktop(false);
		connectSender();
		app.click("keyboard");
		// The first Back only hides the open key layout and stays in the receiver.
		app.key(KeyEvent.KEYCODE_BACK);
		assertTrue(app.current() instanceof MyReceiverActivity);
		assertEquals(View.GONE, app.view("keyLayout").getVisibility());
		app.key(KeyEvent.KEYCODE_BACK);
		assertTrue(app.runUntil(WAIT, () -> app.current() instanceof MyReceiverIntroActivity));
		// The second Back ends the session: the sender gets "stop" and the PC logs that the phone
		// left.
		assertTrue(got("stop"));
		assertTrue(pc.waitFor("desktop: phone left", WAIT));

		// Cleared so the ready line and the later "phone left" line below must come from the new
		// session.
		pc.lines().clear();
		app.click("remoteintro_btnEnter");
		assertTrue(app.runUntil(WAIT, () -> app.dialog() != null && app.screen().contains("Extended desktop")));
		app.answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(pc.waitFor("desktop <- 2049 receiver ready", WAIT));
		assertTrue(app.current() instanceof MyReceiverActivity);
		// The PC's exit command ends the session from its side, with the same return to the intro.
		pc.command("desktop exit");
		assertTrue(app.runUntil(WAIT, () -> app.current() instanceof MyReceiverIntroActivity));
		assertTrue(pc.waitFor("desktop: phone left", WAIT));
	}
}
