/*
 * Drives the app under Robolectric as a user and Android would. start sets up Wi-Fi, sensors and
 * camera and launches the launcher activity. A stack of ActivityControllers mirrors the task.
 * settle, called from every run, starts the activities the app asked for, honours CLEAR_TOP, drops
 * finished ones and gives SurfaceViews their surfaces. The gesture helpers act on the dialog in
 * front or the top activity, then let the app run briefly.
 */
package com.teltario.wifi.go;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.teltario.wifi.go.main.socket.WGSktCollection;
import com.teltario.wifi.go.wi_keyboard_mouse.socket.KMWiFiSocket;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import pc.PcStandIn;

/**
 * The app in its Robolectric host: Wi-Fi on 127.0.0.1, the launcher activity started, and the
 * activities that the app starts or finishes brought up and down the way Android would.
 */
public class AppHost
{
	/**
	 * Bottom to top, as in the task: the last entry is the activity in front, and only that one is
	 * kept resumed.
	 */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

	public static AppHost start()
	{
		return start(null);
	}

	/** Starts the launcher activity, with the given intent's action and extras when one is given. */
	public static AppHost start(Intent extra)
	{
		useWifi();
		useSensorsAndCamera();
		Context ctx = RuntimeEnvironment.getApplication();
		// The launch intent comes from the package manager, so the manifest's launcher activity is
		// the one started.
		Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		if (extra != null) {
			// Action, extras and type are copied onto the launch intent while its component stays,
			// so the launcher activity receives the given data.
			launch.setAction(extra.getAction());
			launch.putExtras(extra);
			launch.setType(extra.getType());
		}
		AppHost host = new AppHost();
		host.launch(launch);
		// A short run lets the first screen finish its start-up work before the caller acts.
		host.run(300);
		return host;
	}

	/** Puts the simulated device on Wi-Fi with this machine's address. */
	public static void useWifi()
	{
		Context ctx = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		// Sets each NetworkInfo's type name to WIFI or MOBILE from its type, for code that reads
		// getTypeName.
		for (NetworkInfo ni : cm.getAllNetworkInfo()) {
			ReflectionHelpers.setField(ni, "mTypeName", ni.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		}
		WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		try {
			shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		// A fixed MAC, so code that reads it gets the same value in every run.
		shadowOf(info).setMacAddress("02:00:00:00:00:01");
		shadowOf(wm).setConnectionInfo(info);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = 0x0100007F;
		dhcp.netmask = 0xFFFFFFFF;
		shadowOf(wm).setDhcpInfo(dhcp);
	}

	private void launch(Intent intent)
	{
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			if (!stack.isEmpty()) {
				// The activity below is paused and stopped but not destroyed, so going back can
				// restart it.
				stack.get(stack.size() - 1).pause().stop();
			}
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
			stack.add(c);
			// setup runs create, start, post-create, resume and visible, as a real launch would.
			c.setup();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Ends the app: its activities go down and its connections close, so that the next test starts clean. */
	public void close()
	{
		// as a user leaves: back to the main screen, each screen closing what it opened
		for (int i = 0; i < 8 && !stack.isEmpty() && !(current() instanceof MainActivity); i++) {
			// At most 8 back presses, so a screen that does not leave on back cannot hold close up
			// forever.
			back();
		}
		while (!stack.isEmpty()) {
			ActivityController<? extends Activity> c = stack.remove(stack.size() - 1);
			try {
				if (c.get() instanceof MainActivity) {
					// leaving the app stops its ping thread and its timers
					c.get().onBackPressed();
				}
				// Top first, so each activity goes down before the one beneath it.
				c.pause().stop().destroy();
			} catch (RuntimeException e) {
				// already down
			}
		}
		// The shared sockets outlive the activities, so they are closed here; KMWiFiSocket.Destroy
		// clears its instance, and the next test gets a new one.
		WGSktCollection.getInstance().DestroyAllSkts();
		KMWiFiSocket.getInstance().Destroy();
		// Runs what the closing steps posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		// a scan holds the discovery port until it has heard nothing for 5 s
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; SystemClock.sleep(0)) {
			// Binding succeeds only when no socket holds the port. try-with-resources closes this
			// socket at once. A failure waits 200 ms and tries again, for at most 20 s.
			try (java.net.DatagramSocket free = new java.net.DatagramSocket(com.teltario.wifi.go.main.packet.WGPktCmd.PORT_UDP)) {
				break;
			} catch (java.net.SocketException e) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException ie) {
					break;
				}
			}
		}
	}

	/** From the start screen: Enter scans, the first PC found is tapped, and the menu opens. */
	public AppHost toMenu()
	{
		click("splash_btnEnter");
		// The condition needs no dialog in front and at least one row; if either is still missing
		// after 30 s, the failure message carries the screen text.
		if (!runUntil(30000, () -> dialog() == null && list(current().findViewById(id("main_listDevice"))).getCount() > 0)) {
			throw new AssertionError("no PC found: " + screen());
		}
		clickItem("main_listDevice", 0);
		if (!runUntil(30000, () -> current() instanceof MenuActivity)) {
			throw new AssertionError("no menu: " + screen());
		}
		return this;
	}

	public Activity current()
	{
		// null once every activity has gone.
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Brings up what the app started and drops what it finished. */
	private void settle()
	{
		boolean changed = true;
		// Loops until a pass changes nothing, so a chain such as a screen that starts another and
		// finishes is followed in one call.
		while (changed && !stack.isEmpty()) {
			changed = false;
			Activity top = current();
			// Intents started through the activity are taken first, then those started through the
			// application context.
			Intent next = shadowOf(top).getNextStartedActivity();
			if (next == null) {
				next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
			// Only intents for this app's own activities are launched; others are taken off the
			// queue without starting anything.
			if (next != null && next.getComponent() != null
					&& next.getComponent().getPackageName().equals(top.getPackageName())) {
				// With CLEAR_TOP, if that class is already in the stack, everything above it is
				// destroyed, and it gets the intent through onNewIntent and returns to the front.
				// Otherwise it is launched like any other intent.
				if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
					for (int i = stack.size() - 1; i >= 0; i--) {
						if (stack.get(i).get().getClass().getName().equals(next.getComponent().getClassName())) {
							while (stack.size() > i + 1) {
								stack.remove(stack.size() - 1).pause().stop().destroy();
							}
							stack.get(i).newIntent(next).restart().start().resume();
							changed = true;
							break;
						}
					}
				}
				if (!changed) {
					launch(next);
					changed = true;
				}
			} else if (top.isFinishing()) {
				stack.remove(stack.size() - 1).pause().stop().destroy();
				if (!stack.isEmpty()) {
					stack.get(stack.size() - 1).restart().start().resume();
				}
				changed = true;
			}
		}
		// Surfaces are handed out only after the stack is final, so only the activity left in
		// front gets them.
		surfaces();
		activitySurfaces();
	}

	/** Lets the app run for about ms milliseconds of real time: its threads and its main looper. */
	public AppHost run(long ms)
	{
		long end = System.currentTimeMillis() + ms;
		do {
			// Each slice moves the main looper's clock 20 ms, then sleeps 20 ms of real time so
			// the app's own threads move too; run(100) makes about five slices.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			settle();
			SystemClock.sleep(0);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				break;
			}
		} while (System.currentTimeMillis() < end);
		// A final idle runs whatever is due now, without moving the clock.
		shadowOf(Looper.getMainLooper()).idle();
		settle();
		return this;
	}

	/** Runs until the condition holds or the time is up; tells whether it held. */
	public boolean runUntil(long ms, java.util.function.BooleanSupplier cond)
	{
		// Checks after every 50 ms run, and once more at the end, so a state reached in the last
		// slice still counts.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			run(50);
			if (cond.getAsBoolean()) {
				return true;
			}
		}
		return cond.getAsBoolean();
	}

	public Dialog dialog()
	{
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Newest first, so the wins go to the dialog opened last that still shows and belongs to
		// the activity in front.
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && inFront(shown.get(i))) {
				return shown.get(i);
			}
		}
		return null;
	}

	private View root()
	{
		Dialog d = dialog();
		return d != null ? d.getWindow().getDecorView() : current().getWindow().getDecorView();
	}

	public static int id(String name)
	{
		Context ctx = RuntimeEnvironment.getApplication();
		// Resolves the name in the app's package; an unknown name fails at once instead of finding
		// nothing.
		int id = ctx.getResources().getIdentifier(name, "id", ctx.getPackageName());
		if (id == 0) {
			throw new IllegalArgumentException("no id " + name);
		}
		return id;
	}

	/** The view of that id name, in the dialog in front if one shows it, else in the activity. */
	@SuppressWarnings("unchecked")
	public <T extends View> T view(String name)
	{
		Dialog d = dialog();
		View v = d != null ? d.findViewById(id(name)) : null;
		// A view not in the dialog is looked up in the activity, so views behind a dialog can
		// still be reached.
		if (v == null) {
			v = current().findViewById(id(name));
		}
		if (v == null) {
			throw new IllegalArgumentException("not on screen: " + name);
		}
		return (T) v;
	}

	/** A tap: the touch down and up that a finger makes, then the click. */
	public AppHost click(String name)
	{
		View v = view(name);
		// The events go through dispatchTouchEvent, so the view's own onTouchEvent runs,
		// repeateButton's included, and the click it posts runs in the following run.
		touch(v, MotionEvent.ACTION_DOWN);
		touch(v, MotionEvent.ACTION_UP);
		return run(100);
	}

	/** Holds the view down for ms milliseconds, then lets go. */
	public AppHost hold(String name, long ms)
	{
		View v = view(name);
		touch(v, MotionEvent.ACTION_DOWN);
		// Running while held lets timers, such as a repeat button's, fire with the finger down.
		run(ms);
		touch(v, MotionEvent.ACTION_UP);
		return run(100);
	}

	public static void touch(View v, int action)
	{
		long t = SystemClock.uptimeMillis();
		// The event is at the view's centre, and its down time equals its event time.
		MotionEvent e = MotionEvent.obtain(t, t, action, v.getWidth() / 2f, v.getHeight() / 2f, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	public AppHost longClick(String name)
	{
		view(name).performLongClick();
		return run(100);
	}

	/**
	 * Sets the text directly: text watchers see the change, but no key or input-method events
	 * happen.
	 */
	public AppHost type(String name, String text)
	{
		((EditText) view(name)).setText(text);
		return run(50);
	}

	/** Clicks row pos of the list of that id name (or the list inside that view). */
	public AppHost clickItem(String name, int pos)
	{
		ListView list = list(view(name));
		// The row view comes from the adapter rather than the screen, so rows scrolled out of view
		// can be clicked too.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getItemIdAtPosition(pos));
		return run(100);
	}

	public AppHost longClickItem(String name, int pos)
	{
		ListView list = list(view(name));
		AdapterView.OnItemLongClickListener l = list.getOnItemLongClickListener();
		// Calls the listener directly; a list without one throws a NullPointerException.
		l.onItemLongClick(list, list.getAdapter().getView(pos, null, list), pos, list.getItemIdAtPosition(pos));
		return run(100);
	}

	public static ListView list(View v)
	{
		// Depth-first: the first ListView in child order is returned, or null when there is none.
		if (v instanceof ListView) {
			return (ListView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = list(((ViewGroup) v).getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}

	/** Presses a button of the alert dialog in front: DialogInterface.BUTTON_POSITIVE and so on. */
	public AppHost answer(int which)
	{
		((AlertDialog) dialog()).getButton(which).performClick();
		return run(100);
	}

	public AppHost back()
	{
		Dialog d = dialog();
		// Back goes to the dialog in front first, as Android sends it there.
		if (d != null) {
			d.onBackPressed();
		} else {
			current().onBackPressed();
		}
		return run(100);
	}

	/** The texts the screen in front shows, one line per view. */
	public String screen()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("[").append(current().getClass().getSimpleName()).append(dialog() != null ? " + dialog" : "").append("]\n");
		describe(root(), sb);
		return sb.toString();
	}

	private static void describe(View v, StringBuilder sb)
	{
		// Hidden views and everything under them are left out.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String text = null;
		if (v instanceof lib.com.asus.button.repeateTextButton) {
			// repeateTextButton draws strBtnText itself, so its text is read from that field. This
			// branch comes first because such a button is also a TextView.
			text = "button \"" + field(v, "strBtnText") + "\"";
		} else if (v instanceof EditText) {
			text = "edit \"" + ((EditText) v).getText() + "\"";
		} else if (v instanceof CompoundButton) {
			text = (((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") + ((CompoundButton) v).getText();
		} else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			text = ((TextView) v).getText().toString();
		}
		if (text != null) {
			// Views without a resource-style id are listed with no name.
			String name = v.getId() >= 0x01000000 ? v.getResources().getResourceEntryName(v.getId()) : "";
			sb.append(name.isEmpty() ? "" : name + ": ").append(text).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				describe(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	static Object field(Object o, String name)
	{
		// Walks up the class chain, so a field declared in a superclass, such as strBtnText, is
		// found.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalArgumentException("no field " + name);
	}

	/** Saves what the screen shows, the dialog in front over the activity, as a PNG (needs NATIVE graphics). */
	public File screenshot(String name)
	{
		View v = current().getWindow().getDecorView();
		// At least 1x1, because createBitmap rejects a zero size, as before the window is laid
		// out.
		Bitmap bmp = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		v.draw(canvas);
		Dialog d = dialog();
		if (d != null) {
			View dv = d.getWindow().getDecorView();
			// A half-transparent black layer dims the activity, and the dialog is drawn centred
			// over it.
			canvas.drawARGB(0x80, 0, 0, 0);
			canvas.translate((bmp.getWidth() - dv.getWidth()) / 2f, (bmp.getHeight() - dv.getHeight()) / 2f);
			dv.draw(canvas);
		}
		// The file goes under target, relative to the working directory, and that folder must
		// exist.
		File out = new File("target", name + ".png");
		try (FileOutputStream fos = new FileOutputStream(out)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return out;
	}

	/** The simulated device's accelerometer, proximity sensor, back camera and mounted storage (8 GB, 4 GB free). */
	public static void useSensorsAndCamera()
	{
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		for (int type : new int[] {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_PROXIMITY}) {
			// Only a missing sensor is added, so calling this twice adds no duplicates.
			if (sm.getDefaultSensor(type) == null) {
				shadowOf(sm).addSensor(ShadowSensor.newInstance(type));
			}
		}
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(30,
				CamcorderProfile.QUALITY_HIGH, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 12000000, 30,
				1280, 720, MediaRecorder.AudioEncoder.AAC, 96000, 48000, 2));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		org.robolectric.shadows.ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 21, 1 << 20, 1 << 20);
	}

	/** The device's sensor of that type delivers an event with these values to the listeners registered for it. */
	public AppHost sensor(int type, float... values)
	{
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor s = sm.getDefaultSensor(type);
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(s).setValues(values)
				.setTimestamp(SystemClock.elapsedRealtimeNanos()).build(), s);
		return this;
	}

	/**
	 * Holders of dialog SurfaceViews that have a surface now; the results of add and remove tell
	 * whether that state changed.
	 */
	private final Set<SurfaceHolder> surfaces = new HashSet<>();

	/** Android gives a dialog's SurfaceView its surface while the dialog shows and takes it when it hides. */
	private void surfaces()
	{
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			List<SurfaceView> found = new ArrayList<>();
			surfaceViews(d.getWindow().getDecorView(), found);
			for (SurfaceView sv : found) {
				boolean shown = d.isShowing() && sv.isShown();
				// Callbacks fire only on a change: add returning true means newly shown and remove
				// returning true means newly hidden, so repeated settles do not repeat
				// surfaceCreated.
				if (shown ? surfaces.add(sv.getHolder()) : surfaces.remove(sv.getHolder())) {
					// The callback list is copied, so a callback may add or remove callbacks while
					// it runs.
					for (SurfaceHolder.Callback cb : new ArrayList<>(shadowOf(sv).getFakeSurfaceHolder().getCallbacks())) {
						if (shown) {
							cb.surfaceCreated(sv.getHolder());
						} else {
							cb.surfaceDestroyed(sv.getHolder());
						}
					}
				}
			}
		}
	}

	private static void surfaceViews(View v, List<SurfaceView> found)
	{
		if (v instanceof SurfaceView) {
			found.add((SurfaceView) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				surfaceViews(((ViewGroup) v).getChildAt(i), found);
			}
		}
	}

	/** A finger dragged from the view's centre by dx, dy pixels, lifted half a second later. */
	public AppHost drag(String name, float dx, float dy)
	{
		View v = view(name);
		// One down, one move by dx,dy, then a 600 ms run before the up, so tasks the view posts
		// during the drag run with the finger still down.
		touch(v, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f);
		touch(v, MotionEvent.ACTION_MOVE, v.getWidth() / 2f + dx, v.getHeight() / 2f + dy);
		run(600);
		touch(v, MotionEvent.ACTION_UP, v.getWidth() / 2f + dx, v.getHeight() / 2f + dy);
		return run(100);
	}

	/** A finger put on the seek bar and lifted where the bar shows that progress. */
	public AppHost slide(String name, int progress)
	{
		android.widget.SeekBar b = view(name);
		// Maps progress onto the track between the paddings. Example: width 220, padding 10 on
		// each side, max 100 and progress 25 give 10+200*0.25=60.
		float x = b.getPaddingLeft() + (b.getWidth() - b.getPaddingLeft() - b.getPaddingRight()) * (float) progress / b.getMax();
		touch(b, MotionEvent.ACTION_DOWN, x, b.getHeight() / 2f);
		touch(b, MotionEvent.ACTION_UP, x, b.getHeight() / 2f);
		return run(100);
	}

	public static void touch(View v, int action, float x, float y)
	{
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	private final java.util.Map<SurfaceView, Rect> surfaced = new java.util.HashMap<>();

	/**
	 * Android gives the SurfaceViews of the activity in front their surface, sized to the view, and
	 * takes it when they hide or the activity leaves the front.
	 */
	private void activitySurfaces()
	{
		List<SurfaceView> found = new ArrayList<>();
		if (!stack.isEmpty()) {
			surfaceViews(current().getWindow().getDecorView(), found);
		}
		// A surface already given is taken back when its view has left the activity in front or no
		// longer shows.
		for (SurfaceView sv : new ArrayList<>(surfaced.keySet())) {
			if (!found.contains(sv) || !sv.isShown()) {
				surfaced.remove(sv);
				for (SurfaceHolder.Callback cb : new ArrayList<>(shadowOf(sv).getFakeSurfaceHolder().getCallbacks())) {
					cb.surfaceDestroyed(sv.getHolder());
				}
			}
		}
		for (SurfaceView sv : found) {
			Rect size = new Rect(0, 0, sv.getWidth(), sv.getHeight());
			// Only a visible view with a non-empty size gets a surface. A new size sends
			// surfaceChanged again, while surfaceCreated comes only the first time.
			if (sv.isShown() && !size.isEmpty() && !size.equals(surfaced.get(sv))) {
				boolean created = surfaced.put(sv, size) == null;
				for (SurfaceHolder.Callback cb : new ArrayList<>(shadowOf(sv).getFakeSurfaceHolder().getCallbacks())) {
					if (created) {
						cb.surfaceCreated(sv.getHolder());
					}
					cb.surfaceChanged(sv.getHolder(), PixelFormat.RGBA_8888, size.width(), size.height());
				}
			}
		}
	}

	/** Picks the item of that title in the options menu of the activity in front. */
	public AppHost menu(String title)
	{
		Activity a = current();
		// A new RoboMenu is built on every call, so the items reflect the activity's
		// onPrepareOptionsMenu at that moment.
		Menu m = new RoboMenu(a);
		a.onCreateOptionsMenu(m);
		a.onPrepareOptionsMenu(m);
		for (int i = 0; i < m.size(); i++) {
			// Titles are compared as exact text, and the first match is selected.
			if (title.equals(String.valueOf(m.getItem(i).getTitle()))) {
				a.onOptionsItemSelected(m.getItem(i));
				return run(100);
			}
		}
		throw new IllegalArgumentException("no menu item " + title);
	}

	/** Presses and releases a key (KeyEvent.KEYCODE_*) on the activity in front, as a device button does. */
	public AppHost key(int keyCode)
	{
		current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		return run(100);
	}

	/** Types text into the view as the soft keyboard does, through the view's input connection. */
	public AppHost ime(String name, String text)
	{
		// Commits through the view's own InputConnection; a view that returns null throws here.
		view(name).onCreateInputConnection(new EditorInfo()).commitText(text, 1);
		return run(50);
	}

	/** Two taps 100 ms apart. */
	public AppHost doubleClick(String name)
	{
		View v = view(name);
		touch(v, MotionEvent.ACTION_DOWN);
		touch(v, MotionEvent.ACTION_UP);
		// Only the main looper moves 100 ms between the taps, so a double-tap detector sees the
		// gap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		touch(v, MotionEvent.ACTION_DOWN);
		touch(v, MotionEvent.ACTION_UP);
		return run(100);
	}

	/** A dialog of an activity that is not in front stays behind that activity's window. */
	private boolean inFront(Dialog d)
	{
		Context c = d.getContext();
		// Unwraps context wrappers, such as a themed one, down to the activity.
		while (c instanceof ContextWrapper && !(c instanceof Activity)) {
			c = ((ContextWrapper) c).getBaseContext();
		}
		// A dialog not tied to any activity counts as in front.
		return !(c instanceof Activity) || c == current();
	}

	/** Taps the tick box (the row's CompoundButton) of row pos of the list of that id name. */
	public AppHost tick(String name, int pos)
	{
		ListView l = list(view(name));
		// pos is a list position; subtracting the first visible position gives the child index, so
		// the row must be on screen.
		View box = compound(l.getChildAt(pos - l.getFirstVisiblePosition()));
		touch(box, MotionEvent.ACTION_DOWN);
		touch(box, MotionEvent.ACTION_UP);
		return run(100);
	}

	private static View compound(View v)
	{
		// Children are searched depth-first, and the view itself is returned only when no child is
		// a CompoundButton.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View c = compound(((ViewGroup) v).getChildAt(i));
			if (c != null) {
				return c;
			}
		}
		return v instanceof CompoundButton ? v : null;
	}

	/** A tap on child n of the view of that id name, such as a tab that the app adds in code. */
	public AppHost tab(String name, int n)
	{
		View v = ((ViewGroup) view(name)).getChildAt(n);
		touch(v, MotionEvent.ACTION_DOWN);
		touch(v, MotionEvent.ACTION_UP);
		return run(100);
	}

	/** What the test classes share: the stand-in PC and the app, both ended after each test. */
	public abstract static class Case
	{
		protected PcStandIn pc;
		protected AppHost app;

		/** Starts the stand-in PC with these settings, then the app. */
		protected AppHost start(String... settings) throws IOException
		{
			// PcStandIn starts first, so the app's scan can find it.
			pc = PcStandIn.start(settings);
			return app = AppHost.start();
		}

		/** Waits until the stand-in has printed a line that contains the text, the app running meanwhile. */
		protected boolean printed(String text)
		{
			// The check repeats after each runUntil slice, so the app keeps running while
			// PcStandIn prints, for up to 20 s.
			return app.runUntil(20000, () -> pc.waitFor(text, 0));
		}

		protected int count(String text)
		{
			// Counts the printed lines that contain the text, not the times it appears within a
			// line.
			return (int) pc.lines().stream().filter(l -> l.contains(text)).count();
		}

		/** Writes a file of that many random bytes, the folders it needs too, and gives the bytes. */
		protected static byte[] write(File f, int size) throws IOException
		{
			byte[] b = new byte[size];
			// Seeded with the size, so a given size always yields the same bytes.
			new java.util.Random(size).nextBytes(b);
			f.getParentFile().mkdirs();
			java.nio.file.Files.write(f.toPath(), b);
			return b;
		}

		@After
		public void end()
		{
			// The app closes before PcStandIn stops, so its connections end from the app side
			// first.
			if (app != null) {
				app.close();
			}
			if (pc != null) {
				pc.stop();
			}
		}
	}
}
