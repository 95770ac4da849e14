/*
 * Checks the start screen, device list, password, auto-connect, NFC and connection-loss paths of
 * the app against pc, from the launcher on. Tests that need saved settings write them through
 * configBank before AppHost.start, so the app reads them as if an earlier run had left them. They
 * also start pc first when the scan must find it. Helpers wait on the screen dump or on pc's log
 * lines with long timeouts, because scanning and connecting run on the app's own schedule. The
 * last test drives WGSktCollection directly against a plain ServerSocket to check how the socket
 * layer handles an empty packet and a reset.
 */
package com.teltario.wifi.go;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.widget.CheckBox;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.teltario.wifi.go.main.configBank.configBank;
import com.teltario.wifi.go.main.packet.WGPktDevInfo;
import com.teltario.wifi.go.main.socket.WGSktCollection;

import lib.com.asus.socket.NIOSocket.NIONotifyInfo;
import lib.com.asus.socket.NIOSocket.NIOSktClient;
import pc.Frames;
import pc.PcStandIn;

/** The start and device screens' jobs, from the launcher, against the stand-in PC program. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest extends AppHost.Case
{
	/**
	 * Names and addresses are char arrays, and their lengths live in separate fields that readers
	 * use instead of the array length.
	 */
	private static WGPktDevInfo dev(String name, String ip)
	{
		WGPktDevInfo d = new WGPktDevInfo();
		d.wszDevName = name.toCharArray();
		d.iDevNameLen = name.length();
		d.wszIP = ip.toCharArray();
		d.iIPLen = ip.length();
		return d;
	}

	/** What an earlier run of the app left saved. */
	private static configBank saved()
	{
		// Initialize runs on every call, so configBank has the application context before any read
		// or write.
		configBank.getInstance().Initialize(RuntimeEnvironment.getApplication());
		return configBank.getInstance();
	}

	private String savedNames()
	{
		// The array is sized by the saved count, and each slot gets an empty record for
		// getSavedServer to fill.
		WGPktDevInfo[] devs = new WGPktDevInfo[saved().getSavedServerNum()];
		String names = "";
		for (int i = 0; i < devs.length; i++) {
			devs[i] = new WGPktDevInfo();
		}
		saved().getSavedServer(devs);
		for (WGPktDevInfo d : devs) {
			names += " " + String.valueOf(d.wszDevName, 0, d.iDevNameLen) + "@" + String.valueOf(d.wszIP, 0, d.iIPLen);
		}
		return names.trim();
	}

	/** Enter; with nothing to connect to it scans, until the wait closes. */
	private void enter()
	{
		app.click("splash_btnEnter");
		// The scan runs under a wait dialog, and the assert fails if the dialog is still up after
		// 30 seconds.
		assertTrue(app.runUntil(30000, () -> app.dialog() == null));
	}

	private boolean shows(String text)
	{
		return app.runUntil(30000, () -> app.screen().contains(text));
	}

	/** Lets the app run until the stand-in has printed the text. */
	private boolean pcSaid(String text)
	{
		// Matches anywhere in a line, because pc's lines also carry the reply.
		return app.runUntil(30000, () -> pc.lines().stream().anyMatch(l -> l.contains(text)));
	}

	private void menu()
	{
		assertTrue(app.screen(), app.runUntil(30000, () -> app.current() instanceof MenuActivity));
	}

	private void password(String pw, boolean remember)
	{
		assertTrue(app.screen(), shows("pw_editPW"));
		app.type("pw_editPW", pw);
		// A click toggles the box, so it is clicked only when its state differs from the one
		// wanted.
		if (((CheckBox) app.view("pw_cboxRemember")).isChecked() != remember) {
			app.click("pw_cboxRemember");
		}
		app.click("pw_btnOk");
	}

	@Test
	public void enterScansTheStandInOnlineAndASavedPcThatDoesNotAnswerOffline() throws Exception
	{
		pc = PcStandIn.start("name=Office");
		saved().setSavedServer(new WGPktDevInfo[] {dev("Old PC", "192.0.2.1")});
		app = AppHost.start();
		enter();
		String s = app.screen();
		assertTrue(s, s.contains("tv_DevName: Office (Online)\ntv_DevIP: (127.0.0.1)"));
		assertTrue(s, s.contains("tv_DevName: Old PC (Not found)\ntv_DevIP: (192.0.2.1)"));
		// pc logs its discovery answer sent to port 5070 at the phone's address.
		assertTrue(pcSaid("udp -> 127.0.0.1:5070 discovery answer"));
	}

	@Test
	public void addByIpConnectsAndOpensTheMenu() throws Exception
	{
		start("name=Office");
		enter();
		// Adding by IP connects straight to the typed address, without picking a scanned row.
		app.click("main_btnAdd").type("connect_editIP", "127.0.0.1").click("connect_btnOk");
		menu();
		assertTrue(pcSaid("5050 <- 513 client"));
		// The typed address is saved as the last input IP.
		assertEquals("127.0.0.1", saved().getLastInputIP());
	}

	@Test
	public void wrongPasswordIsRefusedAndARememberedOneIsFilledInNextTime() throws Exception
	{
		start("name=Office", "password=secret");
		enter();
		app.clickItem("main_listDevice", 0);
		password("guess", false);
		// A wrong password keeps the app on the device screen and shows an error dialog.
		assertTrue(app.screen(), shows("Invalid password."));
		assertTrue(app.current() instanceof MainActivity);
		app.answer(DialogInterface.BUTTON_POSITIVE);

		app.clickItem("main_listDevice", 0);
		// The right password with Remember ticked; after going back, the field opens filled and
		// the box ticked.
		password("secret", true);
		menu();
		app.back();
		app.clickItem("main_listDevice", 0);
		assertTrue(app.screen(), shows("pw_editPW: edit \"secret\"\npw_cboxRemember: [x]"));
	}

	@Test
	public void aRefusedPasswordIsNeverRememberedAndUntickingClearsTheStoredOne() throws Exception
	{
		start("name=Office", "password=secret");
		enter();
		app.clickItem("main_listDevice", 0);
		// Remember is ticked, but the password is wrong, so nothing may be stored.
		password("guess", true);
		assertTrue(shows("Invalid password."));
		app.answer(DialogInterface.BUTTON_POSITIVE);
		app.clickItem("main_listDevice", 0);
		password("secret", false);
		menu();
		assertEquals("", saved().getRememberMePW("Office"));

		// A stored password is planted, and logging in with Remember unticked must clear it.
		saved().setRememberMePW("Office", "secret");
		app.back();
		app.clickItem("main_listDevice", 0);
		password("secret", false);
		menu();
		assertEquals("", saved().getRememberMePW("Office"));
	}

	@Test
	public void autoConnectEntersTheLastPcWithItsRememberedPassword() throws Exception
	{
		pc = PcStandIn.start("name=Office", "password=secret");
		// The last device and its password are saved before the app starts, which is where
		// auto-connect reads them.
		saved().setLastConnectDevice(new WGPktDevInfo[] {dev("Office", "127.0.0.1")});
		saved().setRememberMePW("Office", "secret");
		app = AppHost.start();
		// Ticking auto-connect opens a dialog, which is accepted here before Enter.
		app.click("splash_cboxAutoConnect").answer(DialogInterface.BUTTON_POSITIVE);
		app.click("splash_btnEnter");
		menu();
		// The remembered password was sent and accepted, and the password screen never appeared.
		assertTrue(pcSaid("5050 <- 259 password; -> 16643 valid"));
	}

	@Test
	public void wakeOnLanChecksThePcAndReportsItAwake() throws Exception
	{
		start("name=Office");
		enter();
		// A long press opens the device's action list, where row 0 is Wake on LAN, row 1 Shut down
		// and row 2 Delete, as the tests below use them.
		app.longClickItem("main_listDevice", 0);
		assertTrue(app.screen(), shows("Wake on LAN"));
		app.clickItem("cbx_list", 0);
		// The wait message shows at once, before the check finishes.
		assertTrue(app.screen(), app.screen().contains("Please wait"));
		assertTrue(app.screen(), shows("The PC is awake."));
	}

	@Test
	public void wakeOnLanForAPcThatGaveNoMacStillChecksThePc() throws Exception
	{
		// mac= gives pc an empty MAC, yet the app still checks whether the PC is up and reports it
		// awake.
		start("name=Office", "mac=");
		enter();
		app.longClickItem("main_listDevice", 0);
		app.clickItem("cbx_list", 0);
		assertTrue(app.screen(), shows("The PC is awake."));
	}

	@Test
	public void deleteRemovesThePcFromTheListAndFromHistory() throws Exception
	{
		pc = PcStandIn.start("name=Office");
		saved().setSavedServer(new WGPktDevInfo[] {dev("Office", "127.0.0.1")});
		app = AppHost.start();
		enter();
		assertTrue(app.screen(), shows("Office (Online)"));
		app.longClickItem("main_listDevice", 0);
		app.clickItem("cbx_list", 2);
		// The row has up to 5 s to disappear, and the saved list must be empty too.
		assertTrue(app.screen(), app.runUntil(5000, () -> !app.screen().contains("Office")));
		assertEquals(0, saved().getSavedServerNum());
	}

	@Test
	public void shutDownAfterConfirmingSends271() throws Exception
	{
		start("name=Office");
		enter();
		app.longClickItem("main_listDevice", 0);
		assertTrue(app.screen(), shows("Shut down"));
		app.clickItem("cbx_list", 1);
		assertTrue(app.screen(), shows("Are you sure you want to shutdown?"));
		app.answer(DialogInterface.BUTTON_POSITIVE);
		// The shutdown command reached pc, and the app stays on the device screen.
		assertTrue(pcSaid("5050 <- 271 shut down"));
		assertTrue(app.current() instanceof MainActivity);
	}

	@Test
	public void helpShowsTheConnectHelp()
	{
		app = AppHost.start();
		enter();
		app.click("main_btnConnectHelp");
		assertTrue(app.screen(), app.screen().contains("csketch_btnOk"));
		app.click("csketch_btnOk");
		assertTrue(app.dialog() == null);
	}

	@Test
	public void nfcTagOpensTheFunctionItNamesOnThePcItNames() throws Exception
	{
		pc = PcStandIn.start("name=Office", "password=secret");
		// Robolectric reports no NFC feature unless told to, so it is turned on for the app to
		// read the tag.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		Intent tag = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED);
		tag.setType("text/asus");
		// The record's MIME type matches the intent's type, and its payload is the argument string
		// that the asserts below see acted on.
		NdefRecord rec = new NdefRecord(NdefRecord.TNF_MIME_MEDIA, "text/asus".getBytes(), new byte[0],
				"-o 32 -i 10.1.1.5:127.0.0.1 -p secret".getBytes());
		tag.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {new NdefMessage(rec)});
		app = AppHost.start(tag);
		// The password given after -p is sent and accepted without touching any screen.
		assertTrue(pcSaid("5050 <- 259 password; -> 16643 valid"));
		// the remote desktop's intro opens and asks the PC for its seat
		assertTrue(pcSaid("5050 <- 258 seats of function 32"));
	}

	@Test
	public void pcEndedShowsDisconnectedAndOkReturnsToTheDeviceScreen() throws Exception
	{
		start("name=Office");
		enter();
		app.clickItem("main_listDevice", 0);
		menu();
		// Stopping pc drops the connection from the PC's side.
		pc.stop();
		assertTrue(app.screen(), shows("The connection to the PC was lost."));
		app.answer(DialogInterface.BUTTON_POSITIVE);
		// OK returns to the device screen with no dialog left, and the Add button shows.
		assertTrue(app.screen(), app.runUntil(10000, () -> app.current() instanceof MainActivity && app.dialog() == null));
		assertTrue(app.current().findViewById(R.id.main_btnAdd).isShown());
	}

	@Test
	public void pingsUnansweredForHalfAMinuteShowDisconnected() throws Exception
	{
		start("name=Office");
		enter();
		app.clickItem("main_listDevice", 0);
		menu();
		// A ping is first seen answered, so the later loss comes from the pings stopping.
		assertTrue(pcSaid("5050 <- 4094 ping; -> 20478"));
		// ping=false makes pc stop answering; the app gets up to 70 s to notice, and it shows the
		// loss while still on the menu.
		pc.set("ping=false");
		assertTrue(app.screen(), app.runUntil(70000, () -> app.screen().contains("The connection to the PC was lost.")));
		assertTrue(app.current() instanceof MenuActivity);
	}

	@Test
	public void backOnTheMenuDisconnects() throws Exception
	{
		start("name=Office");
		enter();
		app.clickItem("main_listDevice", 0);
		menu();
		app.back();
		assertTrue(app.current() instanceof MainActivity);
		// pc holds no session once the phone has disconnected.
		assertTrue(app.runUntil(10000, () -> pc.session() == null));
		assertTrue(app.screen(), app.dialog() == null);
	}

	@Test
	public void historyKeepsEachPcConnectedTo() throws Exception
	{
		start("name=Office");
		enter();
		app.click("main_btnAdd").type("connect_editIP", "127.0.0.1").click("connect_btnOk");
		menu();
		app.back();
		pc.set("name=Lab");
		app.click("main_btnAdd").type("connect_editIP", "127.0.0.2").click("connect_btnOk");
		menu();
		// History keeps both PCs in the order they were connected.
		assertEquals("Office@127.0.0.1 Lab@127.0.0.2", savedNames());
	}

	@Test
	public void theSocketReadsOnPastAnEmptyPacketAndReportsAConnectionThePcResets() throws Exception
	{
		// Port 0 lets the system pick a free port.
		try (ServerSocket server = new ServerSocket(0)) {
			int port = server.getLocalPort();
			List<NIONotifyInfo> notes = new ArrayList<>();
			WGSktCollection.getInstance().CreateSkt(port, 2048);
			// Every notification is collected for the checks below.
			WGSktCollection.getInstance().AddObserver(port, (o, arg) -> notes.add((NIONotifyInfo) arg));
			WGSktCollection.getInstance().Connect(port, "127.0.0.1");
			// This AppHost is used only for runUntil.
			AppHost host = new AppHost();
			try (Socket pcSide = server.accept()) {
				// Four zero bytes, the empty packet the test is named for, go out unframed ahead
				// of a framed 3-byte packet.
				pcSide.getOutputStream().write(new byte[4]);
				Frames.write(pcSide.getOutputStream(), new byte[] {1, 2, 3});
				assertTrue(host.runUntil(10000, () -> notes.stream().anyMatch(n -> n.btNotifyType == 1)));
				// The first data note (type 1) holds the 3 bytes, so the empty packet neither
				// stopped reading nor produced a data note of its own first.
				assertEquals(3, notes.stream().filter(n -> n.btNotifyType == 1).findFirst().get().pbtData.length);

				// A zero linger time makes close reset the connection instead of ending it
				// cleanly, and the phone must report that as disconnected.
				pcSide.setSoLinger(true, 0);
			}
			assertTrue(host.runUntil(10000, () -> notes.stream().anyMatch(n -> n.btNotifyCode == NIOSktClient.RESULT_DISCONNECTED)));
		} finally {
			// WGSktCollection is shared through getInstance, so its sockets are removed even when
			// an assert fails.
			WGSktCollection.getInstance().DestroyAllSkts();
		}
	}
}
