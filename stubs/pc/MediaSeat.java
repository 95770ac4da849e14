// Stand-in PC program (stub, not part of the app): the media seat, a media server over a folder and its renderers.
package pc;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import com.teltario.wifi.go.main.packet.WGPktHeaderEx;
import com.teltario.wifi.go.wi_media.packet.WGMediaLayer;
import com.teltario.wifi.go.wi_media.packet.WGPktErrorMsg;
import com.teltario.wifi.go.wi_media.packet.WGPktMediaInfo;
import com.teltario.wifi.go.wi_media.packet.WGPktMediaStatus;
import com.teltario.wifi.go.wi_media.packet.WGPktPlaylistInfo;
import com.teltario.wifi.go.wi_media.packet.WGPktRenderInfo;

/**
 * The media function (bit 1). Its library is the folder in the setting media.folder: each folder
 * that holds files of a type is a playlist of that type (music, video, photo, by extension). Its
 * renderers are the names in media.renderers ("none": no renderer). Each renderer plays: it keeps
 * the item, mode, position, volume, mute and repeat/shuffle bits, and the seat pushes its status
 * once a second to the phone that chose it. Playing does not decode: an item lasts one second per
 * 16000 bytes of its file (128 kbit/s), photos none. An empty or unreadable file can't be played.
 */
public class MediaSeat extends Seat
{
	static final String[] TYPES = {"", "music", "video", "photo"};
	static final String[][] EXTENSIONS = {{},
		{"mp3", "wav", "wma", "aac", "m4a", "flac", "ogg"},
		{"mp4", "avi", "mkv", "wmv", "mov", "mpg", "mpeg"},
		{"jpg", "jpeg", "png", "gif", "bmp"}};
	/** The layers a video is offered in; other items have one. */
	static final String[] LAYERS = {"Original", "1280x720", "640x360"};

	private final Map<String, Player> players = new LinkedHashMap<>();
	private final List<Phone> phones = new CopyOnWriteArrayList<>();
	private final Random random = new Random();

	/** A file of the library. */
	static final class Item
	{
		int type;
		String guid, name, playlist;
		File file;
		int seconds;
	}

	/** A renderer and what it plays. */
	final class Player
	{
		final String guid, name;
		Item item;
		List<Item> list = new ArrayList<>();
		int mode = 3, setting, volume = 30, mute = 2, layer;
		long base, since;

		Player(String guid, String name)
		{
			this.guid = guid;
			this.name = name;
		}

		long position()
		{
			return mode == 1 ? base + System.currentTimeMillis() - since : base;
		}

		void start(Item it, long ms)
		{
			item = it;
			mode = 1;
			base = ms;
			since = System.currentTimeMillis();
		}

		/** At the end of an item: the next one as repeat and shuffle say, else stop. */
		void atEnd()
		{
			if (mode == 1 && item.seconds > 0 && position() >= item.seconds * 1000L) {
				Item next = near(1);
				if (next == null || setting == 0 && list.indexOf(next) <= list.indexOf(item)) {
					mode = 3;
					base = 0;
				} else {
					start(next, 0);
				}
			}
		}

		void step(int by)
		{
			Item next = near(by);
			if (next != null) {
				start(next, 0);
			}
		}

		/** The playable item by places on from this one, round the list (forward under shuffle: any), or null. */
		private Item near(int by)
		{
			int n = list.size();
			int i = list.indexOf(item);
			for (int k = 1; k <= n; k++) {
				Item it = list.get((setting & 2) != 0 && by > 0 ? random.nextInt(n) : ((i + by * k) % n + n) % n);
				if (playable(it)) {
					return it;
				}
			}
			return null;
		}
	}

	/** A phone on the seat port. */
	final class Phone
	{
		final OutputStream out;
		volatile Player player;

		Phone(OutputStream out)
		{
			this.out = out;
		}
	}

	@Override
	public int function()
	{
		return 1;
	}

	@Override
	public String name()
	{
		return "media";
	}

	@Override
	protected void serve(Socket s) throws IOException
	{
		Phone phone = new Phone(s.getOutputStream());
		phones.add(phone);
		pc.daemon("media status", () -> {
			while (!s.isClosed()) {
				try {
					Thread.sleep(1000);
					if (phone.player != null) {
						status(phone);
					}
				} catch (IOException | InterruptedException e) {
					return;
				}
			}
		});
		try {
			byte[] pkt;
			while ((pkt = Frames.read(s.getInputStream())) != null) {
				handle(phone, pkt);
			}
		} finally {
			phones.remove(phone);
		}
	}

	/** Typed commands: "media leave" sends 20224 to the phones on the seat. */
	@Override
	protected void command(String[] words) throws IOException
	{
		if (words.length > 0 && words[0].equals("leave")) {
			for (Phone p : phones) {
				send(p, header(20224));
			}
			pc.print("media -> 20224 leave, to " + phones.size() + " phone(s)");
		} else {
			super.command(words);
		}
	}

	private void handle(Phone phone, byte[] pkt) throws IOException
	{
		WGPktHeaderEx hdr = new WGPktHeaderEx();
		hdr.Deserialize(pkt);
		int cmd = hdr.iCmdID;
		Player p = phone.player;
		switch (cmd) {
		case 1297: {
			List<Player> all = players();
			int i = 0;
			for (Player r : all) {
				WGPktRenderInfo info = new WGPktRenderInfo();
				info.iCmdID = 17681;
				info.iCurrent = ++i;
				info.iTotal = all.size();
				info.iGUIDLen = put(info.wszGUID, r.guid);
				info.iNameLen = put(info.wszName, r.name);
				info.iSelected = r == p ? 1 : 0;
				send(phone, info.serialize());
			}
			pc.print("media <- 1297 renderers; -> 17681 x" + all.size());
			return;
		}
		case 1298: {
			WGPktRenderInfo info = new WGPktRenderInfo();
			info.Deserialize(pkt);
			String guid = String.valueOf(info.wszGUID, 0, info.iGUIDLen);
			phone.player = null;
			for (Player r : players()) {
				if (r.guid.equals(guid)) {
					phone.player = r;
				}
			}
			pc.print("media <- 1298 renderer " + (phone.player == null ? "unknown " + guid : "\"" + phone.player.name + "\""));
			break;
		}
		case 1329:
		case 1330:
		case 1331: {
			int type = cmd - 1328;
			Map<String, List<Item>> lists = library(type);
			List<String> names = lists.isEmpty() ? Arrays.asList("No " + TYPES[type]) : new ArrayList<>(lists.keySet());
			int i = 0;
			for (String name : names) {
				WGPktPlaylistInfo info = new WGPktPlaylistInfo();
				info.iCmdID = 17728 + type;
				info.iCurrent = ++i;
				info.iTotal = lists.size();
				info.iMediaType = type;
				info.iNameLen = put(info.wszName, name);
				send(phone, info.serialize());
			}
			pc.print("media <- " + cmd + " " + TYPES[type] + " playlists; -> " + (17728 + type) + " " + names);
			return;
		}
		case 1313:
		case 1314:
		case 1315: {
			WGPktPlaylistInfo info = new WGPktPlaylistInfo();
			info.Deserialize(pkt);
			int type = cmd - 1312;
			String name = String.valueOf(info.wszName, 0, info.iNameLen);
			List<Item> items = library(type).getOrDefault(name, new ArrayList<>());
			int chunks = sendList(phone, 17704 + type, items);
			pc.print("media <- " + cmd + " " + TYPES[type] + " list \"" + name + "\"; -> " + (17704 + type) + " "
					+ items.size() + " items in " + chunks + " chunk(s)");
			return;
		}
		case 1316: {
			WGPktMediaInfo info = new WGPktMediaInfo();
			info.Deserialize(pkt);
			String guid = String.valueOf(info.wszGUID, 0, info.iGUIDLen);
			Item it = null;
			List<Item> list = null;
			for (List<Item> l : library(info.iMediaType).values()) {
				for (Item i : l) {
					if (i.guid.equals(guid)) {
						it = i;
						list = l;
					}
				}
			}
			WGMediaLayer layer = info.p_MediaLayer[Math.max(0, Math.min(2, info.iSelLayer))];
			String res = String.valueOf(layer.wszResolution, 0, layer.iResolutionLen);
			String why = p == null ? "no renderer chosen" : it == null ? "no such item" : playable(it) ? null
					: it.file.canRead() ? "the file is empty" : "the file can't be read";
			if (why != null) {
				String text = "Can't play " + (it == null ? guid : it.name) + ": " + why;
				WGPktErrorMsg err = new WGPktErrorMsg();
				err.iCmdID = 17712;
				err.iMsgLen = put(err.wszMsg, text);
				send(phone, err.serialize());
				pc.print("media <- 1316 play " + guid + "; -> 17712 \"" + text + "\"");
				if (p != null) {
					synchronized (p) {
						p.mode = 3;
						p.base = 0;
					}
				}
				break;
			}
			synchronized (p) {
				p.list = list;
				p.layer = info.iSelLayer;
				p.start(it, 0);
			}
			pc.print("media <- 1316 play \"" + it.name + "\"" + (res.isEmpty() ? "" : " at " + res) + " on \"" + p.name + "\"");
			break;
		}
		case 1317:
		case 1318:
		case 1325:
		case 1326:
			if (p == null) {
				pc.print("media <- " + cmd + "; no renderer chosen");
				return;
			}
			synchronized (p) {
				if (cmd == 1318) {
					p.mode = 3;
					p.base = 0;
				} else if (p.item == null) {
					// nothing to play yet
				} else if (cmd == 1317 && p.mode == 1) {
					p.base = p.position();
					p.mode = 2;
				} else if (cmd == 1317) {
					p.start(p.item, p.mode == 2 ? p.base : 0);
				} else {
					p.step(cmd == 1325 ? 1 : -1);
				}
			}
			pc.print("media <- " + cmd + " " + (cmd == 1317 ? "play/pause" : cmd == 1318 ? "stop" : cmd == 1325 ? "next" : "previous")
					+ "; \"" + p.name + "\" " + state(p));
			break;
		case 1319:
		case 1320:
		case 1321:
		case 1322: {
			WGPktMediaStatus st = new WGPktMediaStatus();
			st.Deserialize(pkt);
			if (p == null) {
				pc.print("media <- " + cmd + "; no renderer chosen");
				return;
			}
			String what;
			synchronized (p) {
				if (cmd == 1319) {
					String to = String.valueOf(st.wszCurrentTrackPos, 0, st.iCurrentTrackPosLen);
					long ms = Math.min(seconds(to), p.item == null ? 0 : p.item.seconds) * 1000L;
					p.base = ms;
					p.since = System.currentTimeMillis();
					what = "seek to " + to;
				} else if (cmd == 1320) {
					p.mute = st.m_VolumeStatus.iMute == 1 ? 1 : 2;
					what = p.mute == 1 ? "mute" : "unmute";
				} else if (cmd == 1321) {
					p.volume = Math.max(0, Math.min(100, st.m_VolumeStatus.iValue));
					what = "volume " + p.volume;
				} else {
					p.setting = st.iMediaSetting & 3;
					what = "repeat " + ((p.setting & 1) != 0 ? "on" : "off") + ", shuffle " + ((p.setting & 2) != 0 ? "on" : "off");
				}
			}
			pc.print("media <- " + cmd + " " + what + "; \"" + p.name + "\" " + state(p));
			break;
		}
		case 1311:
			pc.print("media <- 1311 the phone leaves");
			return;
		default:
			pc.print("media <- " + cmd + " (not handled)");
			return;
		}
		if (phone.player != null) {
			status(phone);
		}
	}

	/** The renderers of the setting, kept with their state while their names stay. */
	private synchronized List<Player> players()
	{
		List<Player> all = new ArrayList<>();
		String names = pc.setting("media.renderers");
		if (names.isEmpty()) {
			names = "Living Room TV";
		}
		if (!names.equals("none")) {
			for (String n : names.split(",")) {
				String guid = "uuid:renderer-" + n.trim().toLowerCase(Locale.ROOT).replace(' ', '-');
				all.add(players.computeIfAbsent(guid, g -> new Player(g, n.trim())));
			}
		}
		return all;
	}

	/** The playlists of a type: each folder of media.folder (the folder itself too) with files of that type. */
	Map<String, List<Item>> library(int type)
	{
		Map<String, List<Item>> lists = new LinkedHashMap<>();
		String folder = pc.setting("media.folder");
		if (type >= 1 && type <= 3 && !folder.isEmpty()) {
			File root = new File(folder);
			collect(root, root, type, lists);
		}
		return lists;
	}

	private void collect(File root, File dir, int type, Map<String, List<Item>> lists)
	{
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files);
		String name = dir.equals(root) ? root.getAbsoluteFile().getName() : root.toPath().relativize(dir.toPath()).toString();
		for (File f : files) {
			String ext = f.getName().substring(f.getName().lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
			if (f.isFile() && f.getName().contains(".") && Arrays.asList(EXTENSIONS[type]).contains(ext)) {
				Item it = new Item();
				it.type = type;
				it.file = f;
				it.guid = root.toPath().relativize(f.toPath()).toString();
				it.name = f.getName();
				it.playlist = name;
				it.seconds = type == 3 ? 0 : (int) Math.max(1, f.length() / 16000);
				lists.computeIfAbsent(name, k -> new ArrayList<>()).add(it);
			}
		}
		for (File f : files) {
			if (f.isDirectory()) {
				collect(root, f, type, lists);
			}
		}
	}

	/** A media list in chunks of at most 10 records; an empty list is one empty chunk. Tells the chunk count. */
	int sendList(Phone phone, int cmd, List<Item> items) throws IOException
	{
		int chunks = 0;
		int index = 0;
		do {
			int n = Math.min(10, items.size() - index);
			ByteBuffer b = ByteBuffer.allocate(36 + n * WGPktMediaInfo.iMediaInfoSize).order(ByteOrder.LITTLE_ENDIAN);
			WGPktHeaderEx h = new WGPktHeaderEx();
			h.iCmdID = cmd;
			h.iDataLen = b.capacity() - 24;
			b.put(h.serialize()).putInt(items.size()).putInt(index).putInt(n);
			for (int k = 0; k < n; k++) {
				b.put(record(items.get(index + k), index + k + 1, items.size()));
			}
			send(phone, b.array());
			index += n;
			chunks++;
		} while (index < items.size());
		return chunks;
	}

	private static byte[] record(Item it, int current, int total)
	{
		WGPktMediaInfo m = new WGPktMediaInfo();
		m.iCurrent = current;
		m.iTotal = total;
		m.iMediaType = it.type;
		m.iGUIDLen = put(m.wszGUID, it.guid);
		m.iNameLen = put(m.wszName, it.name);
		m.iAlbumLen = put(m.wszAlbum, it.playlist);
		m.iDurationLen = put(m.wszDuration, time(it.seconds));
		for (int i = 0; i < (it.type == 2 ? 3 : 1); i++) {
			m.p_MediaLayer[i].iFullPathLen = put(m.p_MediaLayer[i].wszFullpath, it.file.getAbsolutePath());
			m.p_MediaLayer[i].iResolutionLen = it.type == 2 ? put(m.p_MediaLayer[i].wszResolution, LAYERS[i]) : 0;
		}
		return m.serialize();
	}

	static boolean playable(Item it)
	{
		return it.file.canRead() && it.file.length() > 0;
	}

	/** Pushes 17703: the state of the phone's renderer. */
	private void status(Phone phone) throws IOException
	{
		Player p = phone.player;
		WGPktMediaStatus st = new WGPktMediaStatus();
		st.iCmdID = 17703;
		synchronized (p) {
			if (p.item != null) {
				p.atEnd();
				st.iResult2 = p.item.seconds > 0 ? 8 : 0;
				st.iMediaType = p.item.type;
				st.iGUIDLen = put(st.wszGUID, p.item.guid);
				st.iPlaylistNameLen = put(st.wszPlaylistName, p.item.playlist);
				st.iNameLen = put(st.wszName, p.item.name);
				st.iTotalTrackPosLen = put(st.wszTotalTrackPos, time(p.item.seconds));
				st.iCurrentTrackPosLen = put(st.wszCurrentTrackPos, time((int) (p.position() / 1000)));
				if (p.item.type == 2) {
					st.iCurrentResolutionLen = put(st.wszCurrentResolution, LAYERS[Math.max(0, Math.min(2, p.layer))]);
				}
			}
			st.iMediaMode = p.mode;
			st.iMediaSetting = p.setting;
			st.m_VolumeStatus.iMute = p.mute;
			st.m_VolumeStatus.iValue = p.volume;
		}
		send(phone, st.serialize());
	}

	private static String state(Player p)
	{
		return (p.mode == 1 ? "playing" : p.mode == 2 ? "paused" : "stopped") + (p.item == null ? "" : " \"" + p.item.name + "\" at "
				+ time((int) (p.position() / 1000)));
	}

	/** Seconds as HH:MM:SS. */
	static String time(int s)
	{
		return String.format(Locale.ROOT, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
	}

	/** HH:MM:SS[.fff] as seconds; anything else is 0. */
	static int seconds(String t)
	{
		String[] f = t.split(":");
		try {
			return f.length == 3 ? Integer.parseInt(f[0]) * 3600 + Integer.parseInt(f[1]) * 60 + (int) Float.parseFloat(f[2]) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static byte[] header(int cmd)
	{
		WGPktHeaderEx h = new WGPktHeaderEx();
		h.iCmdID = cmd;
		return h.serialize();
	}

	private static void send(Phone phone, byte[] pkt) throws IOException
	{
		Frames.write(phone.out, pkt);
	}

	private static int put(char[] slot, String s)
	{
		int n = Math.min(s.length(), slot.length);
		s.getChars(0, n, slot, 0);
		return n;
	}
}
