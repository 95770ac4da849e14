/*
 * Drives the app's cloud screen end to end under Robolectric. Each test goes from the start screen
 * through the menu into the cloud screen, with pc serving two drive folders the test builds in a
 * temporary folder, and then checks both the screen and the disk. cloudScreen builds the drives
 * and sets the fields that later asserts compare with. shown turns the screen dump into a compact
 * "path: names" string, and assertShown waits until that string matches. The commands the phone
 * sends are checked through the lines pc logs, so a test can prove whether a request was sent.
 */
package com.teltario.wifi.go;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.teltario.wifi.go.main.globalVariable.globalVariable;

/** Cloud files from the start against the stand-in's cloud seat, over drives the test makes on disk. */
@RunWith(RobolectricTestRunner.class)
public class CloudTest extends AppHost.Case
{
	/**
	 * A fresh folder per test holds the drives and the backup, so no test sees another's files.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Set by cloudScreen, so any test that reads them must call it first.
	 */
	private File driveA, driveB, backup;
	/**
	 * The bytes written to Drive A's a.txt, kept so that rename, move, download and sync can check
	 * each copy byte for byte.
	 */
	private byte[] a;

	/** From the start to the cloud screen, with drive A (docs/inner.txt, a.txt) and an empty drive B. */
	private void cloudScreen() throws Exception
	{
		// The cloud.folder setting points pc at this folder, and its subfolders show up as the
		// drive tabs Drive A and Drive B.
		File cloud = tmp.newFolder("cloud");
		driveA = new File(cloud, "Drive A");
		driveB = new File(cloud, "Drive B");
		// The backup folder sits outside the cloud folder and is not created here; only sync is
		// expected to fill it.
		backup = new File(tmp.getRoot(), "backup");
		write(new File(driveA, "docs/inner.txt"), 3);
		a = write(new File(driveA, "a.txt"), 700000);
		// Drive B is made but left empty, so the tabs test can check a drive with no rows.
		driveB.mkdirs();
		start("name=Office", "cloud.folder=" + cloud, "cloud.backup=" + backup).toMenu();
		app.click("menu_btnCloud");
		app.click("cloudintro_btnEnter");
		// The 20 second wait covers connecting and the first listing; the assert fails if the
		// cloud screen never opens.
		assertTrue(app.runUntil(20000, () -> app.current() instanceof CloudActivity));
		// The root of Drive A has an empty path, then docs before a.txt.
		assertShown(": docs a.txt");
	}

	/** The path the pane in front shows, then its rows ([x] when ticked), once the wait is over. */
	private String shown()
	{
		// Lets queued work run briefly so the rows reflect the latest listing.
		app.run(100);
		StringBuilder sb = new StringBuilder();
		for (String l : app.screen().split("\n")) {
			// Matches the path line of the main pane and of the ce_ and fs_ panes; the text after
			// ": " is the path, which is empty at a drive's root.
			if (l.matches("cloud_(ce_|fs_)?tvCurPath: .*")) {
				sb.append(l.substring(l.indexOf(": ") + 2));
			} else if (l.startsWith("tv_FileName: ")) {
				// 13 is the length of "tv_FileName: ". The first name gets ": " to split it from
				// the path and later names get a space, so path docs with one row inner.txt gives
				// "docs: inner.txt".
				sb.append(sb.indexOf(":") < 0 ? ": " : " ").append(l.substring(13));
			} else if (l.startsWith("cbx_FileSelect: [x]")) {
				// A ticked row adds [x] right after its name, e.g. "docs[x]".
				sb.append("[x]");
			}
		}
		// The colon is added even when there are no rows, so an empty root reads ":" and an empty
		// docs folder reads "docs:".
		return sb.indexOf(":") < 0 ? sb + ":" : sb.toString();
	}

	private void assertShown(String expected)
	{
		// The wait's result is ignored; the assert below uses the whole screen dump as its message
		// when the rows never match.
		app.runUntil(20000, () -> app.dialog() == null && shown().equals(expected));
		assertEquals(app.screen(), expected, shown());
	}

	@Test
	public void theMenuOpensTheCloudScreenWithATabPerDriveAndBackLeavesTheSeat() throws Exception
	{
		cloudScreen();
		String screen = app.screen();
		// Drive A's tab is ticked on entry and Drive B's is not, one tab per drive folder.
		assertTrue(screen, screen.contains("[x] Drive A\n[ ] Drive B\n"));
		// The exact log line shows the phone asked pc for the backup path and got the folder from
		// the cloud.backup setting.
		assertTrue(pc.lines().contains("cloud <- 2315 backup path; -> 18699 " + backup));
		// At a drive's root there is no folder to go back to, so Back is off.
		assertFalse(app.view("cloud_btnBack").isEnabled());
		// The system back key, unlike cloud_btnBack, leaves the cloud screen, and pc logs that the
		// phone left.
		app.back();
		assertTrue(app.runUntil(15000, () -> app.current() instanceof CloudIntroActivity));
		assertTrue(printed("cloud: phone left"));
	}

	@Test
	public void withNoDriveThePcAsksToLogInFirst() throws Exception
	{
		// The cloud folder is empty, so pc has no drive to offer.
		start("cloud.folder=" + tmp.newFolder("empty")).toMenu();
		app.click("menu_btnCloud");
		app.click("cloudintro_btnEnter");
		assertTrue(app.runUntil(20000, () -> app.screen().contains("Please log in to Cloud GO! on the PC first.")));
		app.answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(app.current() instanceof CloudIntroActivity);
		// The phone never joined, so pc logs no connection.
		assertFalse(pc.lines().toString().contains("cloud: phone connected"));
	}

	@Test
	public void tabsSwitchDrivesAndAnEmptyDriveShowsNoRows() throws Exception
	{
		cloudScreen();
		// Tab 1 is Drive B; pc logs a listing of its root that returns no items.
		app.tab("cloud_radiogCloud", 1);
		assertTrue(printed("cloud <- 2306 browse Drive B:/; -> 18690 0 item(s)"));
		assertShown(":");
		app.tab("cloud_radiogCloud", 0);
		assertShown(": docs a.txt");
	}

	@Test
	public void opensAFolderAndBackReturnsToTheRoot() throws Exception
	{
		cloudScreen();
		// Row 0 is the docs folder.
		app.clickItem("cloud_listCloudItem", 0);
		assertShown("docs: inner.txt");
		assertTrue(app.view("cloud_btnBack").isEnabled());
		app.click("cloud_btnBack");
		assertShown(": docs a.txt");
		assertFalse(app.view("cloud_btnBack").isEnabled());
	}

	@Test
	public void refreshShowsWhatChangedOnThePc() throws Exception
	{
		cloudScreen();
		// The file is added on disk behind the app, so only a refresh can show it.
		write(new File(driveA, "b.txt"), 1);
		app.click("cloud_btnRefresh");
		assertShown(": docs a.txt b.txt");
	}

	@Test
	public void createFolderMakesItAndAnExistingNameIsRefused() throws Exception
	{
		cloudScreen();
		app.clickItem("cloud_listCloudItem", 0);
		assertShown("docs: inner.txt");
		app.click("cloud_btnCreate");
		app.type("create_folder_editName", "new");
		app.click("create_folder_btnOk");
		assertShown("docs: new inner.txt");
		assertTrue(new File(driveA, "docs/new").isDirectory());

		app.click("cloud_btnCreate");
		// NEW differs from the existing new only in case, yet it is refused as a name that exists.
		app.type("create_folder_editName", "NEW");
		app.click("create_folder_btnOk");
		assertTrue(app.screen().contains("A folder with this name already exists."));
		app.answer(DialogInterface.BUTTON_POSITIVE);
		// Only the first create reached pc, so the refusal is made on the phone before any request
		// goes out.
		assertEquals(1, pc.lines().stream().filter(l -> l.startsWith("cloud <- 2308")).count());
	}

	@Test
	public void renameRenamesTheTickedItem() throws Exception
	{
		cloudScreen();
		// Row 1 is a.txt.
		app.tick("cloud_listCloudItem", 1);
		app.click("cloud_btnRename");
		// The name field opens already holding the ticked item's name.
		assertEquals("a.txt", app.<TextView>view("create_folder_editName").getText().toString());
		app.type("create_folder_editName", "b.txt");
		app.click("create_folder_btnOk");
		assertShown(": docs b.txt");
		// The renamed file keeps its bytes, and the old name is gone.
		assertArrayEquals(a, Files.readAllBytes(new File(driveA, "b.txt").toPath()));
		assertFalse(new File(driveA, "a.txt").exists());
	}

	@Test
	public void deleteRemovesEachTickedItem() throws Exception
	{
		cloudScreen();
		app.tick("cloud_listCloudItem", 0);
		app.tick("cloud_listCloudItem", 1);
		// Both rows are ticked, as the [x] after each name shows.
		assertShown(": docs[x] a.txt[x]");
		app.click("cloud_btnDelete");
		assertShown(":");
		// Nothing is left in Drive A, including docs and the file inside it.
		assertEquals(0, driveA.list().length);
	}

	@Test
	public void moveToPutsTheTickedFileIntoTheFolderChosenInTheSelector() throws Exception
	{
		cloudScreen();
		app.tick("cloud_listCloudItem", 1);
		app.click("cloud_btnMoveto");
		assertShown(": docs");
		app.tick("cloud_fs_listCloudItem", 0);
		app.click("cloud_fs_btnOk");
		// Back in the list, a.txt is gone from the root.
		assertShown(": docs");
		// pc logs the move into /docs with result 0, and the bytes arrive unchanged.
		assertTrue(pc.lines().contains("cloud <- 2313 move Drive A:/a.txt into /docs; -> 18697 result 0"));
		assertArrayEquals(a, Files.readAllBytes(new File(driveA, "docs/a.txt").toPath()));
	}

	@Test
	public void uploadSendsLocalFilesIntoTheOpenFolder() throws Exception
	{
		// The local file is written into the app's project folder before the cloud screen opens,
		// so the upload picker can offer it.
		byte[] up = write(new File(globalVariable.getInstance().GetProjectDir(), "up.bin"), 200000);
		cloudScreen();
		app.clickItem("cloud_listCloudItem", 0);
		assertShown("docs: inner.txt");
		app.click("cloud_btnUpload");
		// Select all ticks every local file, and up.bin is the only one there.
		app.click("cloud_btnSelectAll");
		app.click("cloud_btnSend");
		assertTrue(printed("cloud <- 2311 upload up.bin into Drive A:/docs as up.bin; -> 18695 result 0"));
		// Waits for the progress dialog to close before reading the result on disk.
		assertTrue(app.runUntil(15000, () -> app.dialog() == null));
		assertArrayEquals(up, Files.readAllBytes(new File(driveA, "docs/up.bin").toPath()));
		// Back returns to the cloud screen, whose listing now includes the upload.
		app.back();
		assertShown("docs: inner.txt up.bin");
	}

	@Test
	public void downloadPutsTheFileInTheAppsCloudFolderWithEqualBytes() throws Exception
	{
		cloudScreen();
		app.tick("cloud_listCloudItem", 1);
		app.click("cloud_btnDownload");
		// The download lands in the app's own cloud folder from GetCloudDir, not in the project
		// folder.
		assertTrue(printed("cloud <- 2310 download Drive A:/a.txt; -> 18694 result 0"));
		assertShown(": docs a.txt");
		assertArrayEquals(a, Files.readAllBytes(new File(globalVariable.getInstance().GetCloudDir(), "a.txt").toPath()));
	}

	@Test
	public void syncCopiesTheFileToTheChosenDriveAndTheBackup() throws Exception
	{
		cloudScreen();
		app.tick("cloud_listCloudItem", 1);
		app.click("cloud_btnSync");
		// The sync dialog offers every drive except the one the file is on.
		assertTrue(app.screen().contains("tv_ItemName: Drive B\n"));
		assertFalse(app.screen().contains("tv_ItemName: Drive A"));
		// The dialog also shows, in brackets, the backup folder that pc reported.
		assertTrue(app.screen().contains("cloudsync_tvBackupPath: ( " + backup + " )"));
		app.clickItem("cloudsync_list", 0);
		// Ticking the backup box sends the file to the backup as well as to Drive B.
		app.click("cloudsync_cbxBackup");
		app.click("cloudsync_btnOk");
		assertTrue(printed("cloud <- 2307 sync Drive A:/a.txt to Drive B:/ and the backup " + backup + "; -> 18691 result 0"));
		// Sync copies the file, so a.txt stays in Drive A.
		assertShown(": docs a.txt");
		assertArrayEquals(a, Files.readAllBytes(new File(driveB, "a.txt").toPath()));
		assertArrayEquals(a, Files.readAllBytes(new File(backup, "a.txt").toPath()));
	}
}
