// Stand-in PC program (stub, not part of the app): the cloud seat, cloud drives as folders on disk.
package pc;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import com.teltario.wifi.go.main.packet.WGFuncStatus;
import com.teltario.wifi.go.main.packet.WGPktCmd;
import com.teltario.wifi.go.wi_cloud.packet.WGPktCloudActionInfo;
import com.teltario.wifi.go.wi_cloud.packet.WGPktCloudDevInfo;
import com.teltario.wifi.go.wi_cloud.packet.WGPktCloudDevList;
import com.teltario.wifi.go.wi_cloud.packet.WGPktCloudItemInfo;
import com.teltario.wifi.go.wi_file.packet.WGPktHeaderFile;

/**
 * The cloud function (bit 128). Each folder in the setting cloud.folder (at most five, by name) is
 * one cloud drive, logged in, named after the folder; an item's ID is its path in the drive ("/"
 * is the root). Browse lists a folder's children; create folder, rename, delete and move act on
 * the disk; download sends the file to the phone as a file job; upload takes the phone's file job
 * into a folder of its own and 0x0907 moves each file into the drive's folder (a name that is
 * taken gets "(n)"); sync copies the items into the chosen drives' roots and, with the backup box,
 * into the backup path cloud.backup. Each action is answered with its ID + 0x4000 and iResult1 (0
 * done, 1 failed). With no drive the seat table tells the phone to log in on the PC first.
 */
public class CloudSeat extends Seat
{
	/** The backup path when cloud.backup is not set. */
	static final String BACKUP = "target/pc-cloud-backup";

	@Override
	public int function()
	{
		return WGPktCmd.WIFIGO_FUNC_CLOUD;
	}

	@Override
	public String name()
	{
		return "cloud";
	}

	@Override
	protected void status(WGFuncStatus st)
	{
		if (drives().isEmpty()) {
			st.ucReserve[0] = 2;
		}
	}

	/** The drives: the folders in cloud.folder, by name, at most five. */
	private List<File> drives()
	{
		String folder = pc.setting("cloud.folder");
		File[] dirs = folder.isEmpty() ? null : new File(folder).listFiles(File::isDirectory);
		if (dirs == null) {
			return new ArrayList<>();
		}
		Arrays.sort(dirs);
		return new ArrayList<>(Arrays.asList(dirs).subList(0, Math.min(5, dirs.length)));
	}

	private File backup()
	{
		String b = pc.setting("cloud.backup");
		return new File(b.isEmpty() ? BACKUP : b).getAbsoluteFile();
	}

	/** The file of an item ID on a drive, or null when there is no such drive. */
	private File item(int drive, String id)
	{
		List<File> d = drives();
		return drive < 0 || drive >= d.size() ? null : new File(d.get(drive), id);
	}

	private String where(int drive, String id)
	{
		List<File> d = drives();
		return (drive >= 0 && drive < d.size() ? d.get(drive).getName() : "drive " + drive) + ":" + id;
	}

	@Override
	protected void serve(Socket s) throws IOException
	{
		OutputStream out = s.getOutputStream();
		FileJob job = new FileJob(pc, name(), out);
		File inbox = Files.createTempDirectory("pc-cloud-upload").toFile();
		try {
			byte[] pkt;
			while ((pkt = Frames.read(s.getInputStream())) != null) {
				if (!job.reply(pkt) && !job.receive(pkt, inbox)) {
					act(pkt, out, job, inbox);
				}
			}
		} finally {
			job.close();
			delete(inbox);
		}
	}

	private void act(byte[] pkt, OutputStream out, FileJob job, File inbox) throws IOException
	{
		int cmd = ByteBuffer.wrap(pkt).order(ByteOrder.LITTLE_ENDIAN).getInt(0);
		if (cmd == WGPktCmd.SCMDID_CLOUD_QUERY_DEVICE) {
			List<File> d = drives();
			WGPktCloudDevList list = new WGPktCloudDevList();
			list.iCmdID = WGPktCmd.CCMDID_CLOUD_RESP_QUERY_DEVICE;
			list.iDevNum = d.size();
			for (int i = 0; i < d.size(); i++) {
				WGPktCloudDevInfo dev = list.p_CloudDevInfo[i];
				dev.iStatus = 1;
				dev.iID = i;
				dev.iRootIDLen = put(dev.wszRootID, "/");
				dev.iNameLen = put(dev.wszName, d.get(i).getName());
			}
			Frames.write(out, list.serialize());
			pc.print("cloud <- 2305 drives; -> 18689 " + d.size() + " drive(s)" + names(d));
			return;
		}
		if (cmd == WGPktCmd.SCMDID_CLOUD_GET_BACKUP_PATH) {
			WGPktCloudItemInfo path = new WGPktCloudItemInfo();
			path.iCmdID = WGPktCmd.CCMDID_CLOUD_RESULT_GET_BACKUP_PATH;
			path.iIDLen = put(path.wszID, backup().getPath());
			Frames.write(out, path.serialize());
			pc.print("cloud <- 2315 backup path; -> 18699 " + backup().getPath());
			return;
		}
		if (cmd == WGPktCmd.SCMDID_CLOUD_CANCEL_ALLJOB) {
			pc.print("cloud <- 2312 cancel all jobs");
			return;
		}
		WGPktCloudActionInfo a = new WGPktCloudActionInfo();
		a.Deserialize(pkt);
		int dev = a.iSrcCloudID;
		String id = String.valueOf(a.wszSrcItemID, 0, a.iSrcItemIDLen);
		String title = String.valueOf(a.wszTitle, 0, a.iTitleLen);
		String target = String.valueOf(a.wszTargetItemID, 0, a.iTargetItemIDLen);
		File f = item(dev, id);
		boolean ok;
		String what;
		switch (cmd) {
		case WGPktCmd.SCMDID_CLOUD_BROWSE:
			browse(out, dev, id, f);
			return;
		case WGPktCmd.SCMDID_CLOUD_CREATE:
			what = "create folder " + where(dev, child(id, title));
			ok = f != null && f.isDirectory() && new File(f, title).mkdir();
			break;
		case WGPktCmd.SCMDID_CLOUD_RENAME:
			what = "rename " + where(dev, id) + " to " + title;
			ok = f != null && f.exists() && !new File(f.getParentFile(), title).exists() && f.renameTo(new File(f.getParentFile(), title));
			break;
		case WGPktCmd.SCMDID_CLOUD_DELETE:
			what = "delete " + where(dev, id);
			ok = f != null && f.exists() && delete(f);
			break;
		case WGPktCmd.SCMDID_CLOUD_MOVETO: {
			File to = item(dev, target);
			what = "move " + where(dev, id) + " into " + target;
			ok = f != null && f.exists() && to != null && to.isDirectory() && !new File(to, f.getName()).exists()
					&& f.renameTo(new File(to, f.getName()));
			break;
		}
		case WGPktCmd.SCMDID_CLOUD_SYNC:
			what = "sync " + where(dev, id) + " to";
			ok = f != null && f.isFile();
			for (int i = 0; i < 31 && ok; i++) {
				if ((a.iTargetCloudID & 1 << i) != 0) {
					what += " " + where(i, "/");
					ok = item(i, "/") != null && copy(f, item(i, "/"));
				}
			}
			if (a.ucReserve[0] == 1 && ok) {
				what += " and the backup " + backup();
				ok = (backup().isDirectory() || backup().mkdirs()) && copy(f, backup());
			}
			break;
		case WGPktCmd.SCMDID_CLOUD_UPLOAD: {
			File staged = new File(inbox, title.replace('\\', '/'));
			File to = item(a.iTargetCloudID, target);
			what = "upload " + title + " into " + where(a.iTargetCloudID, target);
			ok = staged.isFile() && to != null && to.isDirectory();
			if (ok) {
				File dest = new File(to, staged.getName());
				for (int n = 1; dest.exists(); n++) {
					dest = FileJob.retained(new File(to, staged.getName()), n);
				}
				try {
					Files.move(staged.toPath(), dest.toPath());
					what += " as " + dest.getName();
				} catch (IOException e) {
					ok = false;
				}
			}
			break;
		}
		case WGPktCmd.SCMDID_CLOUD_DOWNLOAD:
			if (f != null && f.isFile()) {
				pc.daemon("cloud download", () -> {
					boolean sent;
					try {
						sent = job.send(f.getParentFile(), List.of(f));
					} catch (IOException | InterruptedException e) {
						pc.print("cloud: download failed: " + e.getMessage());
						sent = false;
					}
					try {
						result(out, cmd, sent, "download " + where(dev, id));
					} catch (IOException e) {
						pc.print("cloud: " + e.getMessage());
					}
				});
				return;
			}
			what = "download " + where(dev, id);
			ok = false;
			break;
		default:
			pc.print("cloud <- " + cmd + " (not handled)");
			return;
		}
		result(out, cmd, ok, what);
	}

	/** The children of a folder, one 0x4902 each, or one with iTotalNum 0 when there are none. */
	private void browse(OutputStream out, int dev, String id, File dir) throws IOException
	{
		File[] kids = dir == null ? null : dir.listFiles();
		if (kids == null) {
			kids = new File[0];
		}
		Arrays.sort(kids, Comparator.comparing(File::getName));
		SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT);
		for (int i = 0; i < Math.max(1, kids.length); i++) {
			WGPktCloudItemInfo it = new WGPktCloudItemInfo();
			it.iCmdID = WGPktCmd.CCMDID_CLOUD_ADD_ITEM;
			it.iCloudID = dev;
			it.iTotalNum = kids.length;
			if (kids.length > 0) {
				File k = kids[i];
				String name = k.getName();
				it.iCurIndex = i;
				it.iIDLen = put(it.wszID, child(id, name));
				it.iTitleLen = put(it.wszTitle, name);
				it.iDateLen = put(it.wszDate, date.format(new Date(k.lastModified())));
				it.iSizeLen = put(it.wszSize, k.isDirectory() ? "" : k.length() + " bytes");
				it.iTypeLen = put(it.wszType, k.isDirectory() ? "folder" : "file" + (name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')) : ""));
			}
			Frames.write(out, it.serialize());
		}
		StringBuilder sb = new StringBuilder();
		for (File k : kids) {
			sb.append(sb.length() == 0 ? ": " : ", ").append(k.getName()).append(k.isDirectory() ? "/" : "");
		}
		pc.print("cloud <- 2306 browse " + where(dev, id) + "; -> 18690 " + kids.length + " item(s)" + sb);
	}

	private void result(OutputStream out, int cmd, boolean ok, String what) throws IOException
	{
		WGPktHeaderFile r = new WGPktHeaderFile();
		r.iCmdID = cmd + 0x4000;
		r.iResult1 = ok ? 0 : 1;
		Frames.write(out, r.serialize());
		pc.print("cloud <- " + cmd + " " + what + "; -> " + r.iCmdID + " result " + r.iResult1);
	}

	private static String child(String id, String name)
	{
		return (id.endsWith("/") ? id : id + "/") + name;
	}

	/** Copies a file into a folder, over a file of that name. */
	private static boolean copy(File f, File dir)
	{
		try {
			Files.copy(f.toPath(), new File(dir, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static boolean delete(File f)
	{
		try (Stream<Path> walk = Files.walk(f.toPath())) {
			walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		} catch (IOException e) {
			return false;
		}
		return !f.exists();
	}

	private static String names(List<File> d)
	{
		StringBuilder sb = new StringBuilder();
		for (File f : d) {
			sb.append(sb.length() == 0 ? ": " : ", ").append(f.getName());
		}
		return sb.toString();
	}

	private static int put(char[] slot, String s)
	{
		int n = Math.min(s.length(), slot.length);
		s.getChars(0, n, slot, 0);
		return n;
	}
}
