/*
 * Builds a small media library in a temporary folder before each test, then starts the app and the
 * PC side pointed at it. It drives the media screens and checks both the app's views and the
 * request lines the PC prints. The helpers nest: enter reaches the media intro and presses Enter,
 * media waits for the first list and the renderer picker, and playing picks the first renderer and
 * starts b.mp3. Views are reached by id through app, private state through AppHost.field and
 * ReflectionHelpers, and every PC-side check scans the lines printed so far.
 */
package com.teltario.wifi.go;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorStateListDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Media from the start through the menu, against the stand-in's media seat over a folder made here. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest extends AppHost.Case
{
	/**
	 * Each test gets a fresh folder, removed afterwards, so files one test adds never reach the
	 * next.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Jazz: a.mp3 (10 s), b.mp3 (20 s); Rock: c.mp3 (3 s); Films: d.mp4; no photos. An item lasts a second per 16000 bytes. */
	@Before
	public void library() throws IOException
	{
		// At 16000 bytes per second: 160000 gives 10 s, 320000 gives 20 s, and 48000 gives 3 s.
		file("Jazz/a.mp3", 160000);
		file("Jazz/b.mp3", 320000);
		file("Rock/c.mp3", 48000);
		file("Films/d.mp4", 320000);
	}

	private void file(String name, int bytes) throws IOException
	{
		File f = new File(folder.getRoot(), name);
		// Parent folders are created first; each subfolder (Jazz, Rock, Films) shows up as a
		// playlist.
		f.getParentFile().mkdirs();
		// The content is all zero bytes and only the length matters; a length of 0 gives the empty
		// file the PC refuses to play.
		Files.write(f.toPath(), new byte[bytes]);
	}

	/** Starts the stand-in, then the app: Enter, the PC found by the scan, Media, Enter. */
	private void enter(String... settings) throws IOException
	{
		// name=Office and the folder always come first, and a test's own settings are appended
		// after them.
		List<String> args = new ArrayList<>(Arrays.asList("name=Office", "media.folder=" + folder.getRoot()));
		args.addAll(Arrays.asList(settings));
		start(args.toArray(new String[0])).toMenu();
		app.click("menu_btnMedia");
		assertTrue(app.current() instanceof MediaIntroActivity);
		app.click("mediaintro_btnEnter");
	}

	/** On the media screen with the first music playlist listed and the renderer picker up. */
	private void media(String... settings) throws IOException
	{
		enter(settings);
		// Two rows means the Jazz list (a.mp3, b.mp3) has arrived; the dialog still up is the
		// renderer picker.
		assertTrue(app.runUntil(30000, () -> app.current() instanceof MediaActivity && rows().size() == 2 && app.dialog() != null));
	}

	/** On the panel with b.mp3 playing on the first renderer. */
	private void playing() throws IOException
	{
		media();
		// Index 0 in the picker chooses the first renderer; row 1 is then b.mp3.
		app.clickItem("cbx_list", 0);
		app.clickItem("media_listMedia", 1);
		assertTrue(seen("media <- 1316 play \"b.mp3\" on \"Living Room TV\""));
		// The position leaving 00:00:00 shows playback started on the app's side, not only that
		// the request went out.
		assertTrue(app.runUntil(15000, () -> !text("media_tvTrackPos").equals("00:00:00")));
	}

	/** Runs the app until the stand-in has printed a line with that text. */
	private boolean seen(String line)
	{
		return app.runUntil(20000, () -> said(line));
	}

	private boolean said(String line)
	{
		// This is a substring match over every line so far, so an earlier line also counts.
		return pc.lines().stream().anyMatch(l -> l.contains(line));
	}

	private String text(String id)
	{
		return ((TextView) app.view(id)).getText().toString();
	}

	/** The names the media list shows. */
	private List<String> rows()
	{
		// Rows are read from the adapter rather than from laid-out children, so rows scrolled off
		// screen count too.
		ListView list = AppHost.list(app.current().findViewById(R.id.media_listMedia));
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_FileName)).getText().toString());
		}
		return names;
	}

	/** The text on the button inside a combo box. */
	private String combo(String id)
	{
		// The combo box's first child holds its caption in strBtnText.
		return (String) AppHost.field(((ViewGroup) app.view(id)).getChildAt(0), "strBtnText");
	}

	/** Whether the view's background is that selector (by its plain colour). */
	private boolean looks(String id, int selector)
	{
		// Only the default colour of each selector is compared.
		int shown = ((ColorStateListDrawable) app.view(id).getBackground()).getColorStateList().getDefaultColor();
		return shown == app.current().getColor(selector);
	}

	@Test
	public void noRendererShowsTheRendererHelp() throws IOException
	{
		enter("media.renderers=none");
		// With no renderers, the app shows the help dialog, leaves the seat and stays on the
		// intro.
		assertTrue(seen("media <- 1297 renderers; -> 17681 x0"));
		assertTrue(app.runUntil(20000, () -> app.dialog() != null && app.dialog().findViewById(R.id.rhelp_btnOk) != null));
		assertTrue(app.current() instanceof MediaIntroActivity);
		assertTrue(seen("media: phone left"));
		app.click("rhelp_btnOk");
		assertEquals(null, app.dialog());
	}

	@Test
	public void switchingTypeListsItsPlaylists() throws IOException
	{
		media();
		app.clickItem("cbx_list", 0);
		assertEquals("Jazz", combo("media_cbxPlaylist"));
		assertEquals(Arrays.asList("a.mp3", "b.mp3"), rows());

		// Switching type asks for that type's first playlist and lists its items.
		app.click("media_radioVideo");
		assertTrue(seen("media <- 1314 video list \"Films\""));
		assertTrue(app.runUntil(15000, () -> rows().equals(Arrays.asList("d.mp4"))));
		assertEquals("Films", combo("media_cbxPlaylist"));

		app.click("media_radioPhoto");
		// With no photos, the PC answers with a "No photo" playlist of zero items in one chunk;
		// the list stays empty and the dialog closes.
		assertTrue(seen("media <- 1315 photo list \"No photo\"; -> 17707 0 items in 1 chunk(s)"));
		assertTrue(app.runUntil(15000, () -> app.dialog() == null));
		assertEquals("No photo", combo("media_cbxPlaylist"));
		assertEquals(0, rows().size());
	}

	@Test
	public void choosingAPlaylistListsItsItems() throws IOException
	{
		media();
		app.clickItem("cbx_list", 0);
		app.click("media_cbxPlaylist");
		// Index 1 in the playlist combo is Rock.
		app.clickItem("cbx_list", 1);
		assertTrue(seen("media <- 1313 music list \"Rock\""));
		assertTrue(app.runUntil(15000, () -> rows().equals(Arrays.asList("c.mp3")) && app.dialog() == null));
		assertEquals("Rock", combo("media_cbxPlaylist"));
	}

	@Test
	public void choosingARenderer() throws IOException
	{
		media("media.renderers=Living Room TV,Kitchen Radio");
		ListView renderers = AppHost.list(app.dialog().findViewById(R.id.cbx_list));
		assertEquals(2, renderers.getCount());
		// The picker's order is not fixed, so the index is chosen by reading the first row's name.
		TextView first = renderers.getAdapter().getView(0, null, renderers).findViewById(R.id.tv_RenderName);
		app.clickItem("cbx_list", first.getText().toString().equals("Kitchen Radio") ? 0 : 1);
		assertTrue(seen("media <- 1298 renderer \"Kitchen Radio\""));
		assertEquals("Kitchen Radio", combo("media_cbxRender"));
		assertTrue(app.view("media_btnPlay").isEnabled());
	}

	@Test
	public void tappingAnItemPlaysItOnThePanel() throws IOException
	{
		playing();
		assertEquals(View.VISIBLE, app.view("mediaControlPanelLayout").getVisibility());
		assertEquals("b.mp3", text("media_tvMediaName"));
		// 20 s comes from 320000 bytes and is shown as hh:mm:ss.
		assertEquals("00:00:20", text("media_tvDuration"));
		// While an item plays, the play button shows the pause selector.
		assertTrue(looks("media_btnPlay", R.color.media_pause_btn_selector));
		assertTrue(app.view("media_btnStop").isEnabled());
	}

	@Test
	public void playPauseStopNextPrevious() throws IOException
	{
		playing();
		app.click("media_btnPlay");
		assertTrue(seen("media <- 1317 play/pause; \"Living Room TV\" paused \"b.mp3\""));
		assertTrue(app.runUntil(15000, () -> looks("media_btnPlay", R.color.media_play_btn_selector)));
		String at = text("media_tvTrackPos");
		// No change in position after 2.5 s proves the pause holds.
		app.run(2500);
		assertEquals(at, text("media_tvTrackPos"));

		app.click("media_btnStop");
		assertTrue(seen("media <- 1318 stop; \"Living Room TV\" stopped"));
		// Stop disables itself and resets the position to zero.
		assertTrue(app.runUntil(15000, () -> !app.view("media_btnStop").isEnabled() && text("media_tvTrackPos").equals("00:00:00")));

		app.click("media_btnPlay");
		// Play after stop sends the play request for the same item again; counting to two tells it
		// apart from the first one.
		assertTrue(app.runUntil(15000, () -> pc.lines().stream().filter(l -> l.contains("1316 play \"b.mp3\"")).count() == 2));

		app.click("media_btnNext");
		// From b.mp3, the last Jazz item, next goes round to a.mp3, and previous comes back to
		// b.mp3.
		assertTrue(seen("media <- 1325 next; \"Living Room TV\" playing \"a.mp3\""));
		assertTrue(app.runUntil(15000, () -> text("media_tvMediaName").equals("a.mp3")));
		app.click("media_btnPrevious");
		assertTrue(seen("media <- 1326 previous; \"Living Room TV\" playing \"b.mp3\""));
		assertTrue(app.runUntil(15000, () -> text("media_tvMediaName").equals("b.mp3")));
	}

	@Test
	public void seekingWithTheBar() throws IOException
	{
		playing();
		SeekBar bar = app.view("media_sbarMediaTime");
		assertTrue(bar.isEnabled());
		// The bar's max is the item's length in seconds.
		assertEquals(20, bar.getMax());
		// A click lands near the middle, so the progress is checked in an 8–12 window rather than
		// exactly 10.
		app.click("media_sbarMediaTime");
		int to = bar.getProgress();
		assertTrue("seek to " + to, to >= 8 && to <= 12);
		assertTrue(seen("media <- 1319 seek to " + String.format("00:00:%02d", to)));
		// This compares strings; with zero-padded hh:mm:ss, string order matches time order.
		assertTrue(app.runUntil(15000, () -> text("media_tvTrackPos").compareTo(String.format("00:00:%02d", to)) >= 0));
	}

	@Test
	public void repeatAndShuffle() throws IOException
	{
		playing();
		assertTrue(looks("media_btnRepeat", R.color.media_loop_off_btn_selector));
		app.click("media_btnRepeat");
		assertTrue(seen("media <- 1322 repeat on, shuffle off"));
		assertTrue(app.runUntil(15000, () -> looks("media_btnRepeat", R.color.media_loop_on_btn_selector)));
		app.click("media_btnShuffle");
		assertTrue(seen("media <- 1322 repeat on, shuffle on"));
		assertTrue(app.runUntil(15000, () -> looks("media_btnShuffle", R.color.media_random_on_btn_selector)));
		app.click("media_btnRepeat");
		assertTrue(seen("media <- 1322 repeat off, shuffle on"));
		assertTrue(app.runUntil(15000, () -> looks("media_btnRepeat", R.color.media_loop_off_btn_selector)
				&& looks("media_btnShuffle", R.color.media_random_on_btn_selector)));
	}

	@Test
	public void volumeSliderAndMute() throws IOException
	{
		playing();
		app.click("media_btnVolume");
		SeekBar volume = app.view("media_volume_sbarVolume");
		// The volume reported when the panel opens is 30.
		assertTrue(app.runUntil(15000, () -> volume.getProgress() == 30));
		app.click("media_volume_sbarVolume");
		int to = volume.getProgress();
		// The click again lands near the middle, so a window of 40 to 60 is accepted.
		assertTrue("volume " + to, to >= 40 && to <= 60);
		assertTrue(seen("media <- 1321 volume " + to));

		assertTrue(looks("media_volume_btnMute", R.color.media_volume_btn_selector));
		app.click("media_volume_btnMute");
		assertTrue(seen("media <- 1320 mute"));
		assertTrue(app.runUntil(15000, () -> looks("media_volume_btnMute", R.color.media_mute_btn_selector)));
		app.back();
		// After back closes the volume panel, the main volume button shows the mute selector and
		// the slider keeps its value.
		assertTrue(looks("media_btnVolume", R.color.media_mute_btn_selector));
		assertEquals(to, volume.getProgress());
	}

	@Test
	public void resolutionOfAVideoWhenThePcIsBeforeVersion2() throws IOException
	{
		// version=1.0 makes the PC report an older version, so the resolution message shows and
		// videos get a resolution choice.
		media("version=1.0");
		app.clickItem("cbx_list", 0);
		app.click("media_radioVideo");
		assertTrue(app.runUntil(15000, () -> rows().equals(Arrays.asList("d.mp4"))));
		assertTrue(app.view("media_tvResolutionMsg").isShown());

		// a finger held on the row
		ListView list = AppHost.list(app.view("media_listMedia"));
		View row = list.getChildAt(0);
		// Down, a 1.5 s hold, then up: a long press rather than a tap.
		list.dispatchTouchEvent(finger(MotionEvent.ACTION_DOWN, row));
		app.run(1500);
		list.dispatchTouchEvent(finger(MotionEvent.ACTION_UP, row));
		app.run(1000);
		// The long press opens a dialog with three choices and does not start playback.
		assertEquals(3, AppHost.list(app.dialog().findViewById(R.id.cbx_list)).getCount());
		assertFalse(app.runUntil(1000, () -> said("1316 play")));
		app.clickItem("cbx_list", 2);
		// Choice 2 sets the row's resolution to 640x360, and the play request then carries it.
		assertEquals("640x360", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_Resolution)).getText().toString());

		app.clickItem("media_listMedia", 0);
		assertTrue(seen("media <- 1316 play \"d.mp4\" at 640x360 on \"Living Room TV\""));
	}

	private static MotionEvent finger(int action, View row)
	{
		long t = SystemClock.uptimeMillis();
		// The coordinates are the row's centre in the list's frame, hence getTop plus half the
		// height.
		return MotionEvent.obtain(t, t, action, row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f, 0);
	}

	@Test
	public void thePcsLeaveClosesTheScreen() throws IOException
	{
		playing();
		// When the PC closes the session, the app returns to the intro.
		pc.command("media leave");
		assertTrue(app.runUntil(15000, () -> app.current() instanceof MediaIntroActivity));
		assertTrue(seen("media: phone left"));
	}

	@Test
	public void backGoesToTheListThenToTheIntro() throws IOException
	{
		playing();
		app.back();
		// The first back only swaps the panel for the list; the activity stays.
		assertEquals(View.VISIBLE, app.view("mediaListLayout").getVisibility());
		assertEquals(View.INVISIBLE, app.view("mediaControlPanelLayout").getVisibility());
		assertTrue(app.current() instanceof MediaActivity);
		app.back();
		assertTrue(app.runUntil(15000, () -> app.current() instanceof MediaIntroActivity));
		assertTrue(seen("media: phone left"));
	}

	@Test
	public void anItemThePcCantPlayShowsItsError() throws IOException
	{
		file("Jazz/broken.mp3", 0);
		enter();
		// broken.mp3 sorts after b.mp3, so Jazz has three rows and broken.mp3 is row 2.
		assertTrue(app.runUntil(30000, () -> app.current() instanceof MediaActivity && rows().size() == 3 && app.dialog() != null));
		app.clickItem("cbx_list", 0);
		app.clickItem("media_listMedia", 2);
		// The message names the file and why it could not be played.
		assertTrue(app.runUntil(15000, () -> text("media_tvErrorMsg").equals("Can't play broken.mp3: the file is empty")));
	}

	/** Lists come in chunks of at most 10; the list is complete, and the wait ends, with the last one. */
	@Test
	public void longListsComeInChunks() throws IOException
	{
		for (int i = 0; i < 23; i++) {
			// 23 files of 16000 bytes, one second each, named 00 to 22. Together with a.mp3 and
			// b.mp3 that makes 25 items, sent as 10 + 10 + 5 in 3 chunks.
			file(String.format("Jazz/%02d.mp3", i), 16000);
		}
		enter();
		assertTrue(seen("media <- 1313 music list \"Jazz\"; -> 17705 25 items in 3 chunk(s)"));
		assertTrue(app.runUntil(30000, () -> app.current() instanceof MediaActivity && rows().size() == 25));
		// Digits sort before letters, so 00.mp3 comes first and b.mp3 comes last.
		assertEquals("00.mp3", rows().get(0));
		assertEquals("b.mp3", rows().get(24));
		// Once the last chunk is in, the wait ends and the renderer picker shows.
		assertTrue(app.runUntil(15000, () -> app.dialog() != null && app.dialog().findViewById(R.id.cbx_list) != null));
	}

	@Test
	public void timeStrings()
	{
		MediaActivity media = Robolectric.buildActivity(MediaActivity.class).setup().get();
		// 01:02:03 = 3600 + 120 + 3 = 3723.
		assertEquals(3723, seconds(media, "01:02:03"));
		// Fractional seconds are dropped.
		assertEquals(5, seconds(media, "00:00:05.75"));
		// A time without three parts gives 0.
		assertEquals(0, seconds(media, "02:03"));
		assertEquals("01:02:03", (String) ReflectionHelpers.callInstanceMethod(media, "ConvertTimeToString", ClassParameter.from(int.class, 3723)));
		// 90000 s is 25 h; hours do not wrap at 24.
		assertEquals("25:00:00", (String) ReflectionHelpers.callInstanceMethod(media, "ConvertTimeToString", ClassParameter.from(int.class, 90000)));
	}

	private static int seconds(MediaActivity media, String time)
	{
		// The method is called by name with a String parameter, and the boxed result is unboxed to
		// int.
		return (Integer) ReflectionHelpers.callInstanceMethod(media, "ConvertTimeToSecond", ClassParameter.from(String.class, time));
	}
}
