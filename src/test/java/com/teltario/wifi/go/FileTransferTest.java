/*
 * Checks the app's file transfer in both directions, the pad receiver and shot-and-send, mostly
 * from the start screen against pc's file ports. menu and fileScreen take the app through start
 * and the menu into a screen, with pc's received folder set to a fresh temporary folder. shown and
 * tick read and work the file list by the row names on screen, and label reads a button's text.
 * The last tests skip the screens: phoneReceiver connects the app's file-to-pad socket to a
 * ServerSocket the test owns. guid, reply, file and block then build and swap packets one at a
 * time, so each test plays the PC's side of a receive job.
 */
package com.teltario.wifi.go;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.teltario.wifi.go.main.globalVariable.globalVariable;
import com.teltario.wifi.go.main.packet.WGPktCmd;
import com.teltario.wifi.go.main.socket.WGSktCollection;
import com.teltario.wifi.go.wi_file.packet.WGPktFileData;
import com.teltario.wifi.go.wi_file.packet.WGPktFileDataResp;
import com.teltario.wifi.go.wi_file.packet.WGPktFileInfo;
import com.teltario.wifi.go.wi_file.packet.WGPktFileJobInfo;
import com.teltario.wifi.go.wi_file.packet.WGPktFileList;
import com.teltario.wifi.go.wi_file.packet.WGPktHeaderFile;

import lib.com.asus.button.repeateTextButton;
import lib.com.asus.socket.NIOSocket.NIONotifyInfo;
import pc.Frames;

/** File transfer, both ways, and shot-and-send, from the start against the stand-in's file seats. */
@RunWith(RobolectricTestRunner.class)
public class FileTransferTest extends AppHost.Case
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Set by menu; pc stores the files the phone sends here.
	 */
	private File received;

	/** From the start: Enter scans, the stand-in's row connects, the menu button opens its screen. */
	private void menu(String button, String... settings) throws Exception
	{
		received = tmp.newFolder("received");
		// List.of gives a fixed list, so it is copied before the folder setting is put first.
		List<String> all = new ArrayList<>(List.of(settings));
		all.add(0, "file.folder=" + received);
		start(all.toArray(new String[0])).toMenu();
		app.click(button);
	}

	/** The file screen, entered from File transfer. */
	private void fileScreen() throws Exception
	{
		menu("menu_btnFile");
		app.click("fileintro_btnEnter");
		assertTrue(app.runUntil(20000, () -> app.current() instanceof FileActivity));
		// The phone must have joined pc on pc.port(8).
		assertTrue(pc.lines().contains("file: phone connected on " + pc.port(8)));
	}

	private static byte[] read(File f) throws Exception
	{
		return Files.readAllBytes(f.toPath());
	}

	private static String project()
	{
		return globalVariable.getInstance().GetProjectDir();
	}

	/** The folder the file screen shows and the names of its rows, as on screen. */
	private String shown()
	{
		// Lets pending work run first so the rows are current.
		app.run(100);
		StringBuilder sb = new StringBuilder(((TextView) app.view("file_tvCurPath")).getText());
		for (String l : app.screen().split("\n")) {
			if (l.startsWith("tv_FileName: ") || l.startsWith("cbx_FileSelect: [x]")) {
				// 13 skips "tv_FileName: ", and a ticked row adds [x] right after its name, e.g.
				// "root a.txt[x] b.txt".
				sb.append(l.startsWith("tv") ? " " + l.substring(13) : "[x]");
			}
		}
		return sb.toString();
	}

	/** Taps the tick box of the row with that name. */
	private void tick(String name)
	{
		// Only the rows the list has laid out are searched, and fail names the missing row.
		ListView l = AppHost.list(app.view("file_listFile"));
		for (int i = 0; i < l.getChildCount(); i++) {
			View row = l.getChildAt(i);
			if (((TextView) row.findViewById(R.id.tv_FileName)).getText().toString().equals(name)) {
				View box = row.findViewById(R.id.cbx_FileSelect);
				// The box gets a touch down and then a touch up, as a finger would give, rather
				// than a click.
				AppHost.touch(box, MotionEvent.ACTION_DOWN);
				AppHost.touch(box, MotionEvent.ACTION_UP);
				// Lets the tick take effect before the next step reads the screen.
				app.run(100);
				return;
			}
		}
		fail("no row " + name);
	}

	private String label(String id)
	{
		// The label is read from the button's strBtnText field by reflection.
		return (String) AppHost.field(app.<repeateTextButton>view(id), "strBtnText");
	}

	@Test
	public void browsesTheProjectFolderAndDcimIntoFoldersAndBack() throws Exception
	{
		String dcim = globalVariable.getInstance().GetCameraDir();
		write(new File(project(), "docs/inner.txt"), 3);
		write(new File(project(), "a.txt"), 3);
		write(new File(dcim, "Camera/IMG_1.jpg"), 3);
		write(new File(dcim, "d.jpg"), 3);
		fileScreen();
		String root = new File(project()).getPath();
		// Folders come before files, e.g. docs before a.txt.
		assertEquals(root + " docs a.txt", shown());
		app.clickItem("file_listFile", 0);
		assertEquals(root + "/docs inner.txt", shown());
		app.click("file_btnBack");
		assertEquals(root + " docs a.txt", shown());

		// The camera radio switches the list to the folder from GetCameraDir.
		app.click("file_radioCamera");
		assertEquals(dcim + " Camera d.jpg", shown());
		app.clickItem("file_listFile", 0);
		assertEquals(dcim + "/Camera IMG_1.jpg", shown());
		app.click("file_btnBack");
		assertEquals(dcim + " Camera d.jpg", shown());
		// A second Back at the camera root leaves the file screen, and pc logs the phone leaving.
		app.click("file_btnBack");
		assertTrue(app.runUntil(15000, () -> app.current() instanceof FileIntroActivity));
		assertTrue(printed("file: phone left"));
	}

	@Test
	public void ticksFilesOneByOneSelectsAllClearsAllAndSendsOnlyTheTicked() throws Exception
	{
		write(new File(project(), "docs/inner.txt"), 3);
		for (String n : new String[] {"a.txt", "b.txt", "c.txt"}) {
			write(new File(project(), n), 3);
		}
		fileScreen();
		String root = new File(project()).getPath();
		tick("a.txt");
		tick("c.txt");
		// Only a.txt and c.txt are ticked; the docs folder row stays unticked.
		assertEquals(root + " docs a.txt[x] b.txt c.txt[x]", shown());
		app.click("file_btnSelectAll");
		assertEquals(root + " docs a.txt[x] b.txt[x] c.txt[x]", shown());
		app.click("file_btnClearAll");
		assertEquals(root + " docs a.txt b.txt c.txt", shown());
		// After Clear all only b.txt is ticked, so the list sent holds one entry, 0+1 of 1, marked
		// new.
		tick("b.txt");
		app.click("file_btnSend");
		assertTrue(printed("file <- 17924 file list 0+1 of 1: /b.txt new"));
	}

	@Test
	public void sendShowsFromToNamesAndProgressThenTheFilesStandOnThePcWithEqualBytes() throws Exception
	{
		// 10 blocks of 65280 bytes plus 47200 make 700000, so a.bin ends with a short eleventh
		// block.
		byte[] big = write(new File(project(), "a.bin"), 10 * 65280 + 47200);
		byte[] small = write(new File(project(), "b.txt"), 10);
		fileScreen();
		app.click("file_btnSelectAll");
		app.click("file_btnSend");
		assertTrue(app.runUntil(30000, () -> app.screen().contains("file_dlg_tvMessage: The transfer is complete.")));
		String screen = app.screen();
		// 700000 + 10 = 700010 bytes, divided by 1024 and rounded down, gives 683 KB.
		assertTrue(screen, screen.contains("file_dlg_tvTitle: Sending 2 file(s), 683 KB in total\n"));
		assertTrue(screen, screen.contains("file_dlg_tvValueFrom: robolectric\nfile_dlg_tvValuePathFrom: " + new File(project()).getPath() + "\n"));
		assertTrue(screen, screen.contains("file_dlg_tvValueTo: WiFi GO PC\nfile_dlg_tvValuePathTo: " + received + "\n"));
		assertTrue(screen, screen.contains("file_dlg_tvValueName: a.bin\n"));
		assertTrue(screen, screen.contains("file_dlg_btnOk: button \"OK\""));
		// The bar counts in 10000ths and ends full.
		assertEquals(10000, app.<ProgressBar>view("file_dlg_progSendFile").getProgress());
		assertArrayEquals(big, read(new File(received, "a.bin")));
		assertArrayEquals(small, read(new File(received, "b.txt")));

		// Runs of ten blocks: only a run's last block, and a file's last, carry a progress and are acked.
		assertEquals(9, count("no progress: not acked"));
		// a.bin's blocks 0 to 8 are the nine that go unacked. Block 9 covers 587520 to 652800, and
		// 652800 / 700000 × 10000 = 9325.7, sent as 9325, so progress is rounded down. Block 10,
		// and b.txt's only block, end their files.
		assertTrue(pc.lines().contains("file <- 17923 block 587520+65280 of 700000, progress 9325; -> 1539 result 0"));
		// The last block ends at 652800 + 47200 = 700000 and carries the full 10000.
		assertTrue(pc.lines().stream().anyMatch(l -> l.startsWith("file <- 17923 block 652800+47200 of 700000, progress 10000; -> 1539 result 0; file complete")));
		app.click("file_dlg_btnOk");
		assertEquals(null, app.dialog());
	}

	@Test
	public void aFileThatIsOnThePcAlreadyIsKeptAndTheNewOneSavedAsNameN() throws Exception
	{
		byte[] now = write(new File(project(), "a.txt"), 5);
		fileScreen();
		// The older copies are written only after fileScreen, because that call creates the
		// received folder.
		Files.write(new File(received, "a.txt").toPath(), "old".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(received, "a(1).txt").toPath(), "older".getBytes(StandardCharsets.UTF_8));
		app.click("file_btnSelectAll");
		app.click("file_btnSend");
		// pc finds a.txt taken and offers index 2, the first free one, since a(1).txt is taken
		// too.
		assertTrue(printed("file <- 17924 file list 0+1 of 1: /a.txt exists, free (2)"));
		assertTrue(printed("file <- 17922 file /a.txt, 5 bytes, the old one kept"));
		assertTrue(app.runUntil(30000, () -> app.screen().contains("The transfer is complete.")));
		// The new bytes land in a(2).txt, and both older files stay untouched.
		assertArrayEquals(now, read(new File(received, "a(2).txt")));
		assertEquals("old", new String(read(new File(received, "a.txt")), StandardCharsets.UTF_8));
		assertEquals("older", new String(read(new File(received, "a(1).txt")), StandardCharsets.UTF_8));
	}

	@Test
	public void cancelStopsTheJob() throws Exception
	{
		// 16 << 20 = 16777216 bytes, and at 65280 bytes a block the whole file would need 258
		// blocks (257 full plus 256 bytes).
		write(new File(project(), "big.bin"), 16 << 20);
		fileScreen();
		app.click("file_btnSelectAll");
		app.click("file_btnSend");
		// Cancel waits for the first block to go out, so the job is under way.
		assertTrue(printed("file <- 17923 block 0+65280 of 16777216"));
		app.click("file_dlg_btnCancel");
		assertEquals(null, app.dialog());
		// One second lets any blocks already in flight arrive, and after two more seconds the
		// count must not have moved.
		app.run(1000);
		int blocks = count("file <- 17923");
		app.run(2000);
		assertEquals(blocks, count("file <- 17923"));
		assertEquals(0, count("file complete"));
		// Fewer than 257 blocks and no finished file show that the job stopped part way.
		assertTrue(blocks < 257);
		// The list still shows big.bin, with its tick cleared.
		assertEquals(new File(project()).getPath() + " big.bin", shown());
	}

	@Test
	public void enableReceivesPushedFilesIntoTheProjectFolderAndDisableLeavesTheSeat() throws Exception
	{
		File push = tmp.newFolder("push");
		// One file sits in a subfolder, to check that the folder layout is kept on the phone.
		byte[] a = write(new File(push, "a.bin"), 700000);
		byte[] b = write(new File(push, "sub/b.txt"), 10);
		menu("menu_btnFile");
		// Enable joins pc on pc.port(4), and the button reads Disable once it has.
		app.click("fileintro_btnEnable");
		assertTrue(printed("pad: phone connected on " + pc.port(4)));
		assertTrue(app.runUntil(15000, () -> label("fileintro_btnEnable").equals("Disable")));
		// pc.command makes pc push the folder's files, which the phone stores in the project
		// folder.
		pc.command("pad push " + push);
		assertTrue(printed("pad: pushed 2 file(s)"));
		assertArrayEquals(a, read(new File(project(), "a.bin")));
		assertArrayEquals(b, read(new File(project(), "sub/b.txt")));
		// A second click disables the receiver, pc logs the phone leaving, and the label returns
		// to Enable.
		app.click("fileintro_btnEnable");
		assertTrue(printed("pad: phone left"));
		assertEquals("Enable", label("fileintro_btnEnable"));
	}

	@Test
	public void shotSendEnableListsAPushedJpg() throws Exception
	{
		File push = tmp.newFolder("shots");
		// A jpg and a txt are pushed; both arrive, but only the jpg may be listed.
		byte[] jpg = write(new File(push, "photo.jpg"), 3000);
		write(new File(push, "note.txt"), 3);
		menu("menu_btnShotSend");
		assertTrue(app.current() instanceof ShotSendIntroActivity);
		app.click("shotsendintro_btnEnable");
		assertTrue(printed("shot: phone connected on " + pc.port(64)));
		assertTrue(app.runUntil(15000, () -> label("shotsendintro_btnEnable").equals("Disable")));
		pc.command("shot push " + push);
		assertTrue(printed("shot: pushed 2 file(s)"));
		// Pushed shots go to GetShotSendDir, not to the project folder.
		String dir = globalVariable.getInstance().GetShotSendDir();
		assertArrayEquals(jpg, read(new File(dir, "photo.jpg")));
		app.click("shotsendintro_btnEnter");
		assertTrue(app.runUntil(15000, () -> app.current() instanceof ShotSendActivity));
		assertTrue(app.runUntil(15000, () -> app.screen().contains("tv_ShotSendFileName: photo.jpg")));
		assertFalse(app.screen().contains("note.txt"));
	}

	@Test
	public void shotSendSeatThatIsBusyIsTakenOverWhenTheUserAgreesToReplace() throws Exception
	{
		// busy=64 makes pc report the port for 64 as taken, so enabling asks whether to replace
		// that port's user.
		menu("menu_btnShotSend", "busy=64");
		app.click("shotsendintro_btnEnable");
		assertTrue(printed("16642 port " + pc.port(64) + " busy"));
		assertTrue(app.runUntil(15000, () -> app.screen().contains("Replace that user?")));
		// Accepting sends a replace request for function 64, and then the phone joins as usual.
		app.answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(printed("5050 <- 3840 replace the user of function 64; -> 20225"));
		assertTrue(printed("shot: phone connected on " + pc.port(64)));
		assertTrue(app.runUntil(15000, () -> label("shotsendintro_btnEnable").equals("Disable")));
	}

	// The phone as receiver, driven packet by packet from the PC's end of its file socket.

	private Socket phone;

	private Socket phoneReceiver(ServerSocket server) throws Exception
	{
		AppHost.useSensorsAndCamera();
		int port = server.getLocalPort();
		boolean[] connected = {false};
		// The test's port is set as the file-to-pad port before the socket is made on it.
		WGSktCollection.getInstance().iFileToPadPort = port;
		WGSktCollection.getInstance().CreateSkt(port, 65536);
		// A note with code 17 sets connected; the flag is an array so the lambda can change it.
		WGSktCollection.getInstance().AddObserver(port, (o, arg) -> connected[0] |= ((NIONotifyInfo) arg).btNotifyCode == 17);
		WGSktCollection.getInstance().Connect(port, "127.0.0.1");
		phone = server.accept();
		// A 15 s read timeout turns a missing reply into a failed test instead of a hang.
		phone.setSoTimeout(15000);
		assertTrue(new AppHost().runUntil(15000, () -> connected[0]));
		// Opens a one-file job, which the phone must accept with result 0 before any file or data
		// packet.
		WGPktFileJobInfo job = guid(new WGPktFileJobInfo(), WGPktCmd.CCMDID_FILE_CHECK_JOB);
		job.lAllFileNum = 1;
		assertEquals(0, reply(job, new WGPktFileJobInfo(), WGPktCmd.SCMDID_FILE_RESP_JOB).iResult1);
		return phone;
	}

	private static <T extends WGPktHeaderFile> T guid(T p, int cmd)
	{
		p.iCmdID = cmd;
		p.wszGUID = "job-1".toCharArray();
		p.iGUIDLen = 5;
		return p;
	}

	private <T extends WGPktHeaderFile> T reply(WGPktHeaderFile sent, T r, int cmd) throws Exception
	{
		// Sends one framed packet and blocks until one framed reply arrives, which must carry the
		// expected command.
		Frames.write(phone.getOutputStream(), sent.serialize());
		r.Deserialize(Frames.read(phone.getInputStream()));
		assertEquals(cmd, r.iCmdID);
		return r;
	}

	private static WGPktFileInfo file(String rel, int size)
	{
		WGPktFileInfo f = guid(new WGPktFileInfo(), WGPktCmd.CCMDID_FILE_CHECK_FILE);
		// The PC-side root C:\pc is 5 characters long, which iFileRootDirLen marks, and the phone
		// keeps the rest, so \x.bin is written as x.bin in the project folder.
		String path = "C:\\pc" + rel;
		f.wszFilePath = path.toCharArray();
		f.iFilePathLen = path.length();
		f.iFileRootDirLen = 5;
		// Only the low word of the size is set, since the files here are tiny.
		f.iFileSizeLow = size;
		return f;
	}

	private static WGPktFileData block(int pos, byte[] data, int size, int progress)
	{
		WGPktFileData d = guid(new WGPktFileData(), WGPktCmd.CCMDID_FILE_SEND_DATA);
		d.iFilePosLow = pos;
		d.iFileSizeLow = size;
		d.iFileDataLen = data.length;
		// The data goes into the packet's own buffer, and its length goes in iFileDataLen.
		System.arraycopy(data, 0, d.ucFileData, 0, data.length);
		d.lProgress = progress;
		return d;
	}

	@Test
	public void phoneReceiverAcksOnlyBlocksWithAProgressOf0To10000() throws Exception
	{
		try (ServerSocket server = new ServerSocket(0); Socket s = phoneReceiver(server)) {
			// The job's one file, 3 bytes long, is accepted.
			assertEquals(0, reply(file("\\x.bin", 3), new WGPktFileInfo(), WGPktCmd.SCMDID_FILE_RESP_FILE).iResult1);
			OutputStream out = s.getOutputStream();
			// Progress -1 and 10001 lie outside 0 to 10000, so these blocks are sent without
			// waiting for a reply.
			Frames.write(out, block(0, new byte[] {1}, 3, -1).serialize());
			Frames.write(out, block(1, new byte[] {2}, 3, 10001).serialize());
			// Only the third block, with progress 5000, is acked, and the ack echoes its position
			// and progress.
			WGPktFileDataResp ack = reply(block(2, new byte[] {3}, 3, 5000), new WGPktFileDataResp(), WGPktCmd.SCMDID_FILE_RESP_DATA);
			assertEquals(2, ack.iFilePosLow);
			assertEquals(5000, ack.lProgress);
			assertEquals(0, ack.iResult1);
			// All three bytes were written, so the blocks with progress out of range are stored
			// even though they are not acked.
			assertArrayEquals(new byte[] {1, 2, 3}, read(new File(project(), "x.bin")));
			InputStream in = s.getInputStream();
			// A half-second read must time out, because any reply to the two earlier blocks would
			// arrive here.
			s.setSoTimeout(500);
			try {
				fail("one reply too many: " + Frames.read(in).length + " bytes");
			} catch (java.net.SocketTimeoutException e) {
				// no more replies
			}
		} finally {
			WGSktCollection.getInstance().DestroyAllSkts();
		}
	}

	@Test
	public void phoneReceiverKeepsAFileThatIsThereAndSavesTheNewOneAsNameN() throws Exception
	{
		// a.txt and a(1).txt exist, so the next free name is a(2).txt.
		Files.write(new File(project(), "a.txt").toPath(), new byte[] {7});
		Files.write(new File(project(), "a(1).txt").toPath(), new byte[] {8});
		try (ServerSocket server = new ServerSocket(0); Socket s = phoneReceiver(server)) {
			WGPktFileList list = guid(new WGPktFileList(), WGPktCmd.CCMDID_FILE_CHECK_FILE_EXIST);
			list.iTotalNum = 2;
			list.iThisNum = 2;
			list.fileList[0] = file("\\a.txt", 1);
			list.fileList[1] = file("\\new.txt", 1);
			// The phone answers per entry: a.txt exists and index 2 is offered, while new.txt does
			// not exist.
			WGPktFileList r = reply(list, new WGPktFileList(), WGPktCmd.SCMDID_FILE_RESP_FILE_EXIST);
			assertEquals(1, r.fileList[0].iFileExist);
			assertEquals(2, r.fileList[0].iFileRetainIndex);
			assertEquals(0, r.fileList[1].iFileExist);

			WGPktFileInfo a = file("\\a.txt", 1);
			// COPY_AND_RETAIN with index 2 keeps the old files and writes the new one as a(2).txt.
			a.iFileCopyType = WGPktCmd.FILECOPY_COPY_AND_RETAIN;
			a.iFileRetainIndex = 2;
			assertEquals(0, reply(a, new WGPktFileInfo(), WGPktCmd.SCMDID_FILE_RESP_FILE).iResult1);
			// Waiting for the ack makes sure the block is written before the files are read.
			reply(block(0, new byte[] {9}, 1, 10000), new WGPktFileDataResp(), WGPktCmd.SCMDID_FILE_RESP_DATA);
			assertArrayEquals(new byte[] {9}, read(new File(project(), "a(2).txt")));
			assertArrayEquals(new byte[] {7}, read(new File(project(), "a.txt")));
			assertArrayEquals(new byte[] {8}, read(new File(project(), "a(1).txt")));
		} finally {
			WGSktCollection.getInstance().DestroyAllSkts();
		}
	}
}
