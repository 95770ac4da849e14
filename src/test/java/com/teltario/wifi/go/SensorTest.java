/*
 * Tests the Sensor feature: enabling it from the intro connects the PC's sensor seat, then device
 * readings, settings, sensitivity and PC camera requests are checked through the lines the PC
 * prints. Most tests run start(settings).toMenu() and enable() first, then drive sensors through
 * app.sensor and the PC through pc.command. sensorValueSendsTheSignInBit31AndASignedFraction skips
 * the app and talks to WGSktCollection over a plain socket, decoding one frame with WGSensorValue.
 * sensitivityLevelsMapTo6_4_2AndBackWithoutSendingWhileIdle builds SensorActivity on its own to
 * check the saved levels with no PC at all.
 */
package com.teltario.wifi.go;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import com.teltario.wifi.go.main.configBank.configBank;
import com.teltario.wifi.go.main.globalVariable.globalVariable;
import com.teltario.wifi.go.main.socket.WGSktCollection;
import com.teltario.wifi.go.main.volatileSpace.VolatileSpace;
import com.teltario.wifi.go.wi_move.WGSensorHelp;
import com.teltario.wifi.go.wi_move.camera.dlgCamera;
import com.teltario.wifi.go.wi_move.packet.WGSensorValue;

import lib.com.asus.button.repeateTextButton;
import lib.com.asus.socket.NIOSocket.NIONotifyInfo;
import pc.Frames;

@RunWith(RobolectricTestRunner.class)
public class SensorTest extends AppHost.Case
{
	/** From the start: Enter scans, the stand-in's row connects, the menu opens Sensor. */
	private void sensorIntro(String... settings) throws Exception
	{
		start(settings).toMenu();
		app.click("menu_btnSensor");
		assertTrue(app.current() instanceof SensorIntroActivity);
	}

	private String label(String id)
	{
		// Reads the button's text through its strBtnText field by reflection, which is how the
		// Enable/Disable state is checked.
		return (String) AppHost.field(app.<repeateTextButton>view(id), "strBtnText");
	}

	private void enable() throws Exception
	{
		app.click("sensorintro_btnEnable");
		// Enabling first sends the saved sensitivity, 4 by default, on the 5050 seat, and only
		// then does the label turn to Disable.
		assertTrue(printed("5050 <- 514 sensor sensitivity 4"));
		assertTrue(app.runUntil(15000, () -> label("sensorintro_btnEnable").equals("Disable")));
	}

	@Test
	public void enableStreamsAccelerometerAndProximityAtMostOncePer70ms() throws Exception
	{
		sensorIntro();
		enable();
		// port(2) is the PC's port for the sensor seat, the function number also used in the busy
		// and replace lines.
		assertTrue(pc.lines().contains("sensor: phone connected on " + pc.port(2)));

		app.sensor(Sensor.TYPE_ACCELEROMETER, 0.25f, 1.5f, 9.75f).sensor(Sensor.TYPE_PROXIMITY, 5f);
		assertTrue(printed("sensor <- 769 accelerometer: 0.25 1.5 9.75"));
		assertTrue(printed("sensor <- 769 proximity: 5"));

		// Sends readings in a tight loop for 500 ms; with a 70 ms minimum gap, a 500 ms burst may
		// forward each kind at most 500 / 70 + 1 = 8 times.
		app.run(100);
		long start = System.currentTimeMillis();
		while (System.currentTimeMillis() - start < 500) {
			app.sensor(Sensor.TYPE_ACCELEROMETER, 1f, 1f, 1f).sensor(Sensor.TYPE_PROXIMITY, 1f);
		}
		long burst = System.currentTimeMillis() - start;
		app.run(100);
		// A fresh distinct reading after a 100 ms pause must still go through, which shows the
		// gate only drops values that come too fast.
		app.sensor(Sensor.TYPE_ACCELEROMETER, 2f, 2f, 2f).sensor(Sensor.TYPE_PROXIMITY, 2f);
		assertTrue(printed("accelerometer: 2 2 2"));
		assertTrue(printed("proximity: 2"));
		for (String burstLine : new String[] {"accelerometer: 1 1 1", "proximity: 1"}) {
			int n = count(burstLine);
			// At least one burst value must pass (the first), and never more than one per 70 ms
			// plus the first.
			assertTrue(burstLine + " " + n + " times in " + burst + " ms", n >= 1 && n <= burst / 70 + 1);
		}
	}

	@Test
	public void disableClosesTheSeatAndStopsTheSensors() throws Exception
	{
		sensorIntro();
		enable();
		app.click("sensorintro_btnEnable");
		assertTrue(printed("sensor: phone left"));
		assertEquals("Enable", label("sensorintro_btnEnable"));
		assertFalse(VolatileSpace.getInstance().GetIsSensorWork());
		// No listener left on the shadowed SensorManager means disabling also unregistered the
		// device sensors.
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		assertTrue(shadowOf(sm).getListeners().isEmpty());
	}

	@Test
	public void settingsShowThePcsFourActionNames() throws Exception
	{
		// The PC is started with four action names, which the settings screen shows in up, down,
		// left, right order.
		sensorIntro("sensor.actions=Zoom-in,Zoom-out,Previous,Next");
		app.click("sensorintro_btnSetting");
		assertTrue(app.current() instanceof SensorActivity);
		assertTrue(printed("5050 <- 515 sensor actions"));
		String[] ids = {"sensor_tvUpValue", "sensor_tvDownValue", "sensor_tvLeftValue", "sensor_tvRightValue"};
		String[] names = {"Zoom-in", "Zoom-out", "Previous", "Next"};
		// Waits for the last field, then checks all four at once.
		assertTrue(app.runUntil(15000, () -> ((TextView) app.view(ids[3])).getText().toString().equals("Next")));
		for (int i = 0; i < 4; i++) {
			assertEquals(names[i], ((TextView) app.view(ids[i])).getText().toString());
		}
	}

	@Test
	public void sensitivityBarSavesItsLevelAndSends514WhileEnabled() throws Exception
	{
		sensorIntro();
		enable();
		app.click("sensorintro_btnSetting");
		app.click("sbar_ivHigh");
		assertTrue(printed("5050 <- 514 sensor sensitivity 2 (high)"));
		assertEquals(2, configBank.getInstance().getSensitive());
	}

	@Test
	public void sensitivityLevelsMapTo6_4_2AndBackWithoutSendingWhileIdle()
	{
		// Builds the settings screen without a PC connection, so sensor work stays off and clicks
		// only save.
		configBank.getInstance().Initialize(RuntimeEnvironment.getApplication());
		configBank.getInstance().setSensitive(4);
		SensorActivity a = Robolectric.buildActivity(SensorActivity.class).setup().get();
		assertEquals(R.drawable.sbar_middle_o, background(a, R.id.sbar_ivMiddle));
		assertEquals(R.drawable.sbar_high_n, background(a, R.id.sbar_ivHigh));

		int[] bars = {R.id.sbar_ivLow, R.id.sbar_ivMiddle, R.id.sbar_ivHigh};
		// Low, middle and high bars save 6, 4 and 2 in turn; the initial 4 shows as the middle bar
		// selected.
		int[] saved = {6, 4, 2};
		for (int level = 0; level < 3; level++) {
			a.findViewById(bars[level]).performClick();
			assertEquals(saved[level], configBank.getInstance().getSensitive());
		}
		assertEquals(R.drawable.sbar_high_o, background(a, R.id.sbar_ivHigh));
		assertFalse(VolatileSpace.getInstance().GetIsSensorWork());
	}

	private static int background(android.app.Activity a, int id)
	{
		// Gives the drawable resource the background was inflated from, which tells selected (_o)
		// from normal (_n) bars.
		return shadowOf(((ImageView) a.findViewById(id)).getBackground()).getCreatedFromResId();
	}

	@Test
	public void sensorValueSendsTheSignInBit31AndASignedFraction() throws Exception
	{
		// Port 0 lets the OS pick a free port, so the test owns both ends of the connection.
		try (ServerSocket server = new ServerSocket(0)) {
			int port = server.getLocalPort();
			boolean[] connected = {false};
			WGSktCollection.getInstance().CreateSkt(port, 65536);
			// Code 17 from the socket's notifications is taken as the connected signal; the array
			// lets the lambda set it.
			WGSktCollection.getInstance().AddObserver(port, (o, arg) -> connected[0] |= ((NIONotifyInfo) arg).btNotifyCode == 17);
			WGSktCollection.getInstance().Connect(port, "127.0.0.1");
			WGSktCollection.getInstance().iSensorPort = port;
			try (Socket pcSide = server.accept()) {
				AppHost host = new AppHost();
				assertTrue(host.runUntil(15000, () -> connected[0]));
				// -2.5 goes out as integer part 2 with bit 31 set (0x80000002) and fraction
				// 500000; -0.5 has integer part 0, which cannot carry the sign, so its fraction is
				// -500000; 0.25 gives 0 and 250000.
				WGSensorHelp.getInstance().SendSensorValue((byte) 1, new float[] {-2.5f, -0.5f, 0.25f}, 1000000, 0x123456789AL);
				WGSensorValue v = new WGSensorValue();
				v.Deserialize(Frames.read(pcSide.getInputStream()));
				assertEquals(769, v.nCmdID);
				// Three values were passed, and ucValid reports that count.
				assertEquals(3, v.ucValid);
				assertEquals(0x80000002, v.piValueInt[0]);
				assertEquals(500000, v.piValuePoint[0]);
				assertEquals(0, v.piValueInt[1]);
				assertEquals(-500000, v.piValuePoint[1]);
				assertEquals(0, v.piValueInt[2]);
				assertEquals(250000, v.piValuePoint[2]);
				// The 64-bit time 0x123456789A is split into a high word 0x12 and a low word
				// 0x3456789A.
				assertEquals(0x12, v.iHighTime);
				assertEquals(0x3456789A, v.iLowTime);
			}
		} finally {
			// Closes the sockets even when an assertion fails, so the singleton does not leave
			// them to later tests.
			WGSktCollection.getInstance().DestroyAllSkts();
		}
	}

	@Test
	public void pcPictureRequestTakesThePictureIntoTheProjectFolder() throws Exception
	{
		sensorIntro();
		enable();
		pc.command("sensor picture");
		assertTrue(printed("sensor <- 1027 picture request 1: result 0"));
		// The file path is taken from the PC's 1027 reply line.
		String file = path("1027");
		assertTrue(file, file.startsWith(globalVariable.getInstance().GetProjectDir() + "IMG_") && file.endsWith(".jpg"));
		assertTrue(new File(file).isFile());
		// Checks the camera dialog was shown at some point, since it may already be gone; the next
		// line waits for it to close.
		assertTrue(cameraDialogShown());
		assertTrue(app.runUntil(15000, () -> !(app.dialog() instanceof dlgCamera)));
	}

	@Test
	public void pcVideoStartAndStopRecordEachTimeWithOneReply() throws Exception
	{
		sensorIntro();
		enable();
		for (int take = 1; take <= 2; take++) {
			pc.command("sensor video");
			// The PC numbers its requests across the loop: take 1 is request 1 and its stop is 2,
			// so take 2 is request 3.
			assertTrue(printed("sensor <- 1028 video request " + (2 * take - 1) + ": result 0"));
			assertTrue(app.dialog() instanceof dlgCamera);
			pc.command("sensor stop");
			// Copied into an effectively final local so the lambda can read it.
			int stops = take;
			assertTrue(app.runUntil(20000, () -> count("sensor <- 1029 stop") == stops));
			assertTrue(app.runUntil(15000, () -> !(app.dialog() instanceof dlgCamera)));
		}
		String file = path("1028");
		assertTrue(file, file.startsWith(globalVariable.getInstance().GetProjectDir() + "VID_") && file.endsWith(".3gp"));
		app.run(500);
		// After a short extra run there are still exactly two stop replies, one per take, both
		// with an empty file name.
		assertEquals(2, count("sensor <- 1029 stop request"));
		assertEquals(2, count(": result 0, file \"\""));
	}

	@Test
	public void aPictureOrVideoThePhoneCantTakeIsReportedAndTheCameraCloses() throws Exception
	{
		sensorIntro();
		enable();
		// With no camera info the phone has no camera, so both requests must fail.
		ShadowCamera.clearCameraInfo();
		pc.command("sensor picture");
		assertTrue(printed("sensor <- 1027 picture request 1: result 5"));
		assertTrue(app.runUntil(15000, () -> !(app.dialog() instanceof dlgCamera)));
		pc.command("sensor video");
		// A picture fails with result 5 and a video with result 2; no stop reply follows either.
		assertTrue(printed("sensor <- 1028 video request 2: result 2"));
		assertTrue(app.runUntil(15000, () -> !(app.dialog() instanceof dlgCamera)));
		app.run(1000);
		assertEquals(0, count("sensor <- 1029"));
	}

	private boolean cameraDialogShown()
	{
		return org.robolectric.shadows.ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof dlgCamera);
	}

	private String path(String reply)
	{
		for (String l : pc.lines()) {
			// Finds the first PC line for that reply code and returns its quoted file; the greedy
			// group takes everything up to the last quote.
			Matcher m = Pattern.compile("sensor <- " + reply + " .*file \"(.*)\"").matcher(l);
			if (m.find()) {
				return m.group(1);
			}
		}
		// An empty result makes the startsWith checks of the caller fail.
		return "";
	}

	@Test
	public void busySeatIsTakenOverWhenTheUserAgreesToReplace() throws Exception
	{
		// With busy=2 the PC reports the sensor seat as taken, which makes the app ask whether to
		// replace that user.
		sensorIntro("busy=2");
		app.click("sensorintro_btnEnable");
		assertTrue(printed("16642 port " + pc.port(2) + " busy"));
		assertTrue(app.runUntil(15000, () -> app.screen().contains("Replace that user?")));
		app.answer(DialogInterface.BUTTON_POSITIVE);
		// Agreeing sends a 3840 replace request for function 2; the PC answers 20225 and then
		// accepts the phone.
		assertTrue(printed("5050 <- 3840 replace the user of function 2; -> 20225"));
		assertTrue(printed("sensor: phone connected on " + pc.port(2)));
		assertTrue(app.runUntil(15000, () -> label("sensorintro_btnEnable").equals("Disable")));
	}
}
