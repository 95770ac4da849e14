// Stand-in PC program (stub, not part of the app): the file-job protocol on one connection, either side.
package pc;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.teltario.wifi.go.main.packet.WGPktCmd;
import com.teltario.wifi.go.wi_file.packet.WGPktFileData;
import com.teltario.wifi.go.wi_file.packet.WGPktFileDataResp;
import com.teltario.wifi.go.wi_file.packet.WGPktFileInfo;
import com.teltario.wifi.go.wi_file.packet.WGPktFileJobInfo;
import com.teltario.wifi.go.wi_file.packet.WGPktFileList;
import com.teltario.wifi.go.wi_file.packet.WGPktHeaderFile;

/**
 * The app's file jobs on one connection, with its own wi_file packets. As receiver, receive() answers
 * the sender's job (0x4601), file lists (0x4604), files (0x4602) and blocks (0x4603) with 0x0601,
 * 0x0604, 0x0602 and a 0x0603 for each block whose progress is 0..10000, and writes each file under a
 * folder at its path relative to the job's root; a file that is there already is kept and the new
 * one saved as "name(n).ext". As sender, send() sends files the same way, waiting for each reply
 * that reply() is handed, and ends the job with 0x4605. Each step is printed after the seat's name.
 */
public class FileJob
{
	/** How long the sender waits for a reply. */
	static final long WAIT_MS = 30000;

	private final PcStandIn pc;
	private final String name;
	private final OutputStream out;
	private final BlockingQueue<byte[]> replies = new LinkedBlockingQueue<>();
	private final Map<String, Incoming> incoming = new HashMap<>();

	/** The file a job is receiving. */
	private static final class Incoming
	{
		File file;
		RandomAccessFile data;
	}

	public FileJob(PcStandIn pc, String name, OutputStream out)
	{
		this.pc = pc;
		this.name = name;
		this.out = out;
	}

	/** Takes a packet of a sender (0x4601-0x4605) and writes into folder; false when it is none of them. */
	public synchronized boolean receive(byte[] pkt, File folder) throws IOException
	{
		WGPktHeaderFile h = new WGPktHeaderFile();
		h.Deserialize(pkt);
		String guid = text(h.wszGUID, h.iGUIDLen);
		switch (h.iCmdID) {
		case WGPktCmd.CCMDID_FILE_CHECK_JOB: {
			WGPktFileJobInfo job = new WGPktFileJobInfo();
			job.Deserialize(pkt);
			job.iCmdID = WGPktCmd.SCMDID_FILE_RESP_JOB;
			job.iResult1 = folder.isDirectory() || folder.mkdirs() ? WGPktCmd.FILERES_OK : WGPktCmd.FILERES_NO_SDCARD;
			job.iTargetNameLen = put(job.wszTargetName, pc.setting("name"));
			job.iTargetRootDirLen = put(job.wszTargetRootDir, folder.getAbsolutePath());
			Frames.write(out, job.serialize());
			print("<- 17921 job " + guid + ": " + job.lAllFileNum + " file(s), " + size(job.lAllFileSizeHigh, job.lAllFileSizeLow)
					+ " bytes from " + text(job.wszRootDir, job.iRootDirLen) + "; -> 1537 result " + job.iResult1 + ", into "
					+ folder.getAbsolutePath());
			return true;
		}
		case WGPktCmd.CCMDID_FILE_CHECK_FILE_EXIST: {
			WGPktFileList list = new WGPktFileList();
			list.Deserialize(pkt);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < list.iThisNum && i < WGPktCmd.MAXNUM_FILE_LIST; i++) {
				WGPktFileInfo f = list.fileList[i];
				File target = target(folder, f);
				f.iFileExist = target.exists() ? 1 : 0;
				f.iFileRetainIndex = 0;
				while (f.iFileExist == 1 && retained(target, ++f.iFileRetainIndex).exists()) {
					// the smallest free "(n)"
				}
				sb.append(i == 0 ? " " : ", ").append(relative(f)).append(f.iFileExist == 0 ? " new" : " exists, free (" + f.iFileRetainIndex + ")");
			}
			list.iCmdID = WGPktCmd.SCMDID_FILE_RESP_FILE_EXIST;
			Frames.write(out, list.serialize());
			print("<- 17924 file list " + list.iThisIndex + "+" + list.iThisNum + " of " + list.iTotalNum + ":" + sb + "; -> 1540");
			return true;
		}
		case WGPktCmd.CCMDID_FILE_CHECK_FILE: {
			WGPktFileInfo f = new WGPktFileInfo();
			f.Deserialize(pkt);
			close(guid);
			Incoming in = new Incoming();
			in.file = target(folder, f);
			boolean retain = f.iFileCopyType == WGPktCmd.FILECOPY_COPY_AND_RETAIN && f.iFileRetainIndex >= 1;
			if (retain) {
				in.file = retained(in.file, f.iFileRetainIndex);
			}
			f.iResult1 = WGPktCmd.FILERES_OK;
			try {
				in.file.getParentFile().mkdirs();
				in.data = new RandomAccessFile(in.file, "rw");
				in.data.setLength(0);
				incoming.put(guid, in);
			} catch (IOException e) {
				f.iResult1 = WGPktCmd.FILERES_TRANSFER_ERROR;
			}
			f.iCmdID = WGPktCmd.SCMDID_FILE_RESP_FILE;
			Frames.write(out, f.serialize());
			print("<- 17922 file " + relative(f) + ", " + size(f.iFileSizeHigh, f.iFileSizeLow) + " bytes" + (retain ? ", the old one kept" : "")
					+ "; -> 1538 result " + f.iResult1 + ", " + in.file.getPath());
			return true;
		}
		case WGPktCmd.CCMDID_FILE_SEND_DATA: {
			WGPktFileData d = new WGPktFileData();
			d.Deserialize(pkt);
			Incoming in = incoming.get(guid);
			long size = size(d.iFileSizeHigh, d.iFileSizeLow);
			long pos = size(d.iFilePosHigh, d.iFilePosLow);
			int result = WGPktCmd.FILERES_OK;
			boolean done = false;
			try {
				in.data.seek(pos);
				in.data.write(d.ucFileData, 0, d.iFileDataLen);
				if (pos + d.iFileDataLen >= size) {
					close(guid);
					done = true;
				}
			} catch (IOException | RuntimeException e) {
				result = WGPktCmd.FILERES_TRANSFER_ERROR;
			}
			boolean ack = d.lProgress >= 0 && d.lProgress <= 10000;
			if (ack) {
				WGPktFileDataResp r = new WGPktFileDataResp();
				r.CopyFromFileData(d);
				r.iCmdID = WGPktCmd.SCMDID_FILE_RESP_DATA;
				r.iResult1 = result;
				Frames.write(out, r.serialize());
			}
			print("<- 17923 block " + pos + "+" + d.iFileDataLen + " of " + size
					+ (ack ? ", progress " + d.lProgress + "; -> 1539 result " + result : ", no progress: not acked")
					+ (done ? "; file complete: " + in.file.getPath() : ""));
			return true;
		}
		case WGPktCmd.CCMDID_FILE_CLOSE_JOB:
			close(guid);
			print("<- 17925 end of job " + guid);
			return true;
		default:
			return false;
		}
	}

	/** Hands a reply (0x0601-0x0604) to send(); false when it is none of them. */
	public boolean reply(byte[] pkt)
	{
		WGPktHeaderFile h = new WGPktHeaderFile();
		h.Deserialize(pkt);
		if (h.iCmdID < WGPktCmd.SCMDID_FILE_RESP_JOB || h.iCmdID > WGPktCmd.SCMDID_FILE_RESP_FILE_EXIST) {
			return false;
		}
		replies.add(pkt);
		return true;
	}

	/**
	 * Sends the files, each under root, as one job: blocks of up to 65280 bytes in runs of up to ten,
	 * of which only the last (or the file's last) carries the progress and waits for its 0x0603.
	 * Tells whether the job ran to its end.
	 */
	public boolean send(File root, List<File> files) throws IOException, InterruptedException
	{
		String guid = UUID.randomUUID().toString();
		replies.clear();
		long total = 0;
		for (File f : files) {
			total += f.length();
		}
		WGPktFileJobInfo job = new WGPktFileJobInfo();
		job.iCmdID = WGPktCmd.CCMDID_FILE_CHECK_JOB;
		job.iGUIDLen = put(job.wszGUID, guid);
		job.lAllFileNum = files.size();
		job.lAllFileSizeHigh = (int) (total >>> 32);
		job.lAllFileSizeLow = (int) total;
		job.iIPLen = put(job.wszIP, pc.setting("address"));
		job.iRootDirLen = put(job.wszRootDir, root.getPath());
		Frames.write(out, job.serialize());
		WGPktFileJobInfo jr = new WGPktFileJobInfo();
		jr.Deserialize(reply(WGPktCmd.SCMDID_FILE_RESP_JOB));
		print("-> 17921 job " + guid + ": " + files.size() + " file(s), " + total + " bytes from " + root.getPath() + "; <- 1537 result "
				+ jr.iResult1 + ", to \"" + text(jr.wszTargetName, jr.iTargetNameLen) + "\" " + text(jr.wszTargetRootDir, jr.iTargetRootDirLen));
		if (jr.iResult1 != WGPktCmd.FILERES_OK) {
			return false;
		}

		WGPktFileInfo[] infos = new WGPktFileInfo[files.size()];
		for (int i = 0; i < infos.length; i++) {
			File f = files.get(i);
			infos[i] = new WGPktFileInfo();
			infos[i].iGUIDLen = put(infos[i].wszGUID, guid);
			infos[i].iFileSizeHigh = (int) (f.length() >>> 32);
			infos[i].iFileSizeLow = (int) f.length();
			infos[i].iFileRootDirLen = root.getPath().length();
			infos[i].iFilePathLen = put(infos[i].wszFilePath, f.getPath());
		}
		for (int first = 0; first < infos.length; first += WGPktCmd.MAXNUM_FILE_LIST) {
			WGPktFileList list = new WGPktFileList();
			list.iCmdID = WGPktCmd.CCMDID_FILE_CHECK_FILE_EXIST;
			list.iGUIDLen = put(list.wszGUID, guid);
			list.iTotalNum = infos.length;
			list.iThisIndex = first;
			list.iThisNum = Math.min(WGPktCmd.MAXNUM_FILE_LIST, infos.length - first);
			for (int i = 0; i < list.iThisNum; i++) {
				list.fileList[i] = infos[first + i];
			}
			Frames.write(out, list.serialize());
			WGPktFileList lr = new WGPktFileList();
			lr.Deserialize(reply(WGPktCmd.SCMDID_FILE_RESP_FILE_EXIST));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < lr.iThisNum && first + i < infos.length; i++) {
				WGPktFileInfo f = infos[first + i];
				if (lr.fileList[i].iFileExist == 1) {
					f.iFileExist = 1;
					f.iFileCopyType = WGPktCmd.FILECOPY_COPY_AND_RETAIN;
					f.iFileRetainIndex = lr.fileList[i].iFileRetainIndex;
				}
				sb.append(i == 0 ? " " : ", ").append(relative(f)).append(f.iFileExist == 0 ? " new" : " exists, keep it and save (" + f.iFileRetainIndex + ")");
			}
			print("-> 17924 file list " + first + "+" + list.iThisNum + " of " + infos.length + "; <- 1540" + sb);
		}

		long sent = 0;
		for (int i = 0; i < infos.length; i++) {
			WGPktFileInfo f = infos[i];
			f.iCmdID = WGPktCmd.CCMDID_FILE_CHECK_FILE;
			Frames.write(out, f.serialize());
			WGPktFileInfo fr = new WGPktFileInfo();
			fr.Deserialize(reply(WGPktCmd.SCMDID_FILE_RESP_FILE));
			print("-> 17922 file " + relative(f) + "; <- 1538 result " + fr.iResult1);
			if (fr.iResult1 != WGPktCmd.FILERES_OK) {
				return false;
			}
			long size = files.get(i).length();
			try (InputStream in = new FileInputStream(files.get(i))) {
				long pos = 0;
				int block = 0;
				do {
					WGPktFileData d = new WGPktFileData();
					d.iCmdID = WGPktCmd.CCMDID_FILE_SEND_DATA;
					d.iGUIDLen = put(d.wszGUID, guid);
					d.iFileSizeHigh = f.iFileSizeHigh;
					d.iFileSizeLow = f.iFileSizeLow;
					d.iFilePosHigh = (int) (pos >>> 32);
					d.iFilePosLow = (int) pos;
					d.iFileDataLen = (int) Math.min(WGPktCmd.WIFILE_FILE_BLOCK, size - pos);
					for (int got = 0, n; got < d.iFileDataLen; got += n) {
						n = in.read(d.ucFileData, got, d.iFileDataLen - got);
						if (n < 0) {
							throw new IOException(files.get(i) + " got shorter");
						}
					}
					pos += d.iFileDataLen;
					sent += d.iFileDataLen;
					boolean last = pos == size || ++block % WGPktCmd.WIFILE_ONE_RUN_BLOCKS_TO_PAD == 0;
					d.lProgress = !last ? -1 : total == 0 ? 10000 : (int) (sent * 10000 / total);
					Frames.write(out, d.serialize());
					if (last) {
						WGPktFileDataResp r = new WGPktFileDataResp();
						r.Deserialize(reply(WGPktCmd.SCMDID_FILE_RESP_DATA));
						print("-> 17923 blocks up to " + pos + " of " + size + ", progress " + d.lProgress + "; <- 1539 result " + r.iResult1);
						if (r.iResult1 != WGPktCmd.FILERES_OK) {
							return false;
						}
					}
				} while (pos < size);
			}
		}
		WGPktHeaderFile end = new WGPktHeaderFile();
		end.iCmdID = WGPktCmd.CCMDID_FILE_CLOSE_JOB;
		end.iGUIDLen = put(end.wszGUID, guid);
		Frames.write(out, end.serialize());
		print("-> 17925 end of job " + guid);
		return true;
	}

	/** Closes the files still open, when the connection ends. */
	public synchronized void close()
	{
		for (String guid : incoming.keySet().toArray(new String[0])) {
			close(guid);
		}
	}

	private void close(String guid)
	{
		Incoming in = incoming.remove(guid);
		if (in != null) {
			try {
				in.data.close();
			} catch (IOException e) {
				// closing anyway
			}
		}
	}

	private byte[] reply(int cmd) throws IOException, InterruptedException
	{
		byte[] pkt = replies.poll(WAIT_MS, TimeUnit.MILLISECONDS);
		if (pkt == null) {
			throw new IOException("no reply " + cmd + " from the phone");
		}
		WGPktHeaderFile h = new WGPktHeaderFile();
		h.Deserialize(pkt);
		if (h.iCmdID != cmd) {
			throw new IOException("reply " + h.iCmdID + " where " + cmd + " was due");
		}
		return pkt;
	}

	/** Where a file of the job goes: its path past the job's root, under folder. */
	private static File target(File folder, WGPktFileInfo f)
	{
		return new File(folder, relative(f).replace('\\', '/'));
	}

	private static String relative(WGPktFileInfo f)
	{
		return String.valueOf(f.wszFilePath, f.iFileRootDirLen, f.iFilePathLen - f.iFileRootDirLen);
	}

	/** "name(n).ext", or "name(n)" without an extension. */
	static File retained(File f, int n)
	{
		String s = f.getName();
		int dot = s.lastIndexOf('.');
		return new File(f.getParentFile(), dot > 0 ? s.substring(0, dot) + "(" + n + ")" + s.substring(dot) : s + "(" + n + ")");
	}

	private static long size(int high, int low)
	{
		return ((long) high << 32) + (low & 0xFFFFFFFFL);
	}

	private static String text(char[] chars, int len)
	{
		return String.valueOf(chars, 0, Math.max(0, Math.min(len, chars.length)));
	}

	private static int put(char[] slot, String s)
	{
		int n = Math.min(s.length(), slot.length);
		s.getChars(0, n, slot, 0);
		return n;
	}

	private void print(String line)
	{
		pc.print(name + " " + line);
	}
}
