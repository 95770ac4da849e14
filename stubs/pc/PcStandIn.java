// Stand-in PC program (stub, not part of the app): the program on the PC that the app finds and drives.
package pc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import com.teltario.wifi.go.main.packet.WGFuncStatus;
import com.teltario.wifi.go.main.packet.WGPktCmd;
import com.teltario.wifi.go.main.packet.WGPktDevInfo;
import com.teltario.wifi.go.main.packet.WGPktHeader;
import com.teltario.wifi.go.main.packet.WGPktPWInfo;

import lib.com.asus.socket.NIOSocket.NIODiscoverIPInfo;

/**
 * The control channel on TCP 5050 (server info, password, client info, pings, seat tables, kick,
 * shut down), the discovery answer, and the function seats in SEATS. Settings come as key=value
 * words on the command line; lines typed on standard input are commands ("set key=value",
 * "quit", or a seat's name and its words). It prints a line for each command it gets and what it
 * answers.
 */
public class PcStandIn extends Printout
{
	/** The seats this stand-in serves, one per function. */
	static final List<Supplier<Seat>> SEATS = new ArrayList<>();

	static {
		SEATS.add(SensorSeat::new);
		SEATS.add(KeyboardMouseSeat::new);
		SEATS.add(FileSeat::new);
		SEATS.add(PushSeat::pad);
		SEATS.add(PushSeat::shot);
		SEATS.add(MediaSeat::new);
		SEATS.add(RemoteDesktopSeat::new);
		SEATS.add(CloudSeat::new);
	}

	static final String[] DEFAULTS = {
		"name=WiFi GO PC",
		"password=",
		"mac=00:1a:2b:3c:4d:5e",
		"address=127.0.0.1",
		"discovery.target=127.0.0.1:" + WGPktCmd.PORT_UDP,
		"seat.base=6000",
		"ping=true",
		"busy=",
		"version=2.0",
	};

	private final Properties settings = new Properties();
	private final List<Seat> seats = new ArrayList<>();
	private final List<Session> sessions = new CopyOnWriteArrayList<>();
	private final List<Object> busy = new CopyOnWriteArrayList<>();
	private ServerSocket control;
	private volatile boolean running = true;
	private boolean standalone = false;

	/** A phone's connection on the control port. */
	public final class Session
	{
		final Socket socket;
		final OutputStream out;

		Session(Socket s) throws IOException
		{
			socket = s;
			out = s.getOutputStream();
		}

		public void send(byte[] packet) throws IOException
		{
			Frames.write(out, packet);
		}
	}

	public static void main(String[] args) throws IOException
	{
		PcStandIn pc = start(args);
		pc.standalone = true;
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while (pc.running && (line = in.readLine()) != null) {
			pc.command(line);
		}
		while (pc.running) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				pc.stop();
			}
		}
	}

	public static PcStandIn start(String... args) throws IOException
	{
		PcStandIn pc = new PcStandIn();
		for (String kv : DEFAULTS) {
			pc.set(kv);
		}
		for (String kv : args) {
			pc.set(kv);
		}
		pc.open();
		return pc;
	}

	private void open() throws IOException
	{
		for (String f : setting("busy").split(",")) {
			if (!f.trim().isEmpty()) {
				busy.add(Integer.parseInt(f.trim()));
			}
		}
		control = new ServerSocket();
		control.setReuseAddress(true);
		control.bind(new InetSocketAddress(WGPktCmd.PORT_MAIN));
		for (Supplier<Seat> s : SEATS) {
			Seat seat = s.get();
			seat.open(this, port(seat.function()));
			seats.add(seat);
		}
		daemon("control", () -> {
			while (running) {
				try {
					Socket s = control.accept();
					daemon("control connection", () -> serveControl(s));
				} catch (IOException e) {
					return;
				}
			}
		});
		daemon("discovery", this::discovery);
		print("PC stand-in \"" + setting("name") + "\" on TCP " + WGPktCmd.PORT_MAIN + ", seats from " + setting("seat.base"));
	}

	public void stop()
	{
		running = false;
		try {
			control.close();
		} catch (IOException e) {
			// closing anyway
		}
		for (Session s : sessions) {
			try {
				s.socket.close();
			} catch (IOException e) {
				// closing anyway
			}
		}
		for (Seat seat : seats) {
			seat.close();
		}
	}

	public void set(String kv)
	{
		int eq = kv.indexOf('=');
		settings.setProperty(kv.substring(0, eq).trim(), kv.substring(eq + 1).trim());
	}

	public String setting(String key)
	{
		return settings.getProperty(key, "");
	}

	/** The seat port of a function: the seat base plus the function's bit number. */
	public int port(int function)
	{
		return Integer.parseInt(setting("seat.base")) + Integer.numberOfTrailingZeros(function);
	}

	/** The phone connected last on the control port. */
	public Session session()
	{
		return sessions.isEmpty() ? null : sessions.get(sessions.size() - 1);
	}

	public void command(String line)
	{
		String[] w = line.trim().split("\\s+");
		try {
			if (w[0].isEmpty()) {
				return;
			} else if (w[0].equals("quit")) {
				stop();
			} else if (w[0].equals("set") && w.length > 1) {
				set(w[1]);
				print("set " + w[1]);
			} else {
				for (Seat seat : seats) {
					if (seat.name().equals(w[0])) {
						seat.command(Arrays.copyOfRange(w, 1, w.length));
						return;
					}
				}
				print("unknown command: " + line);
			}
		} catch (IOException | RuntimeException e) {
			print(line + ": " + e);
		}
	}

	void daemon(String name, Runnable r)
	{
		Thread t = new Thread(r, "pc " + name);
		t.setDaemon(true);
		t.start();
	}

	private void serveControl(Socket s)
	{
		Session session;
		try {
			session = new Session(s);
		} catch (IOException e) {
			return;
		}
		sessions.add(session);
		try (Socket c = s) {
			byte[] pkt;
			while ((pkt = Frames.read(c.getInputStream())) != null) {
				answer(pkt, session);
			}
		} catch (IOException e) {
			// the phone went away
		}
		sessions.remove(session);
	}

	private void answer(byte[] pkt, Session session) throws IOException
	{
		WGPktHeader hdr = new WGPktHeader();
		hdr.Deserialize(pkt);
		for (Seat seat : seats) {
			if (seat.control(hdr, pkt, session)) {
				return;
			}
		}
		switch (hdr.nCmdID) {
		case WGPktCmd.SCMDID_QUERY_SERVER_INFO: {
			WGPktDevInfo dev = deviceInfo(session.socket.getLocalAddress().getHostAddress());
			dev.iResult = setting("password").isEmpty() ? 61441 : 61440;
			session.send(dev.serialize());
			print("5050 <- 257 server info; -> 16641 \"" + setting("name") + "\" " + session.socket.getLocalAddress().getHostAddress()
					+ (dev.iResult == 61440 ? ", password needed" : ""));
			break;
		}
		case 259: {
			WGPktPWInfo pw = new WGPktPWInfo();
			pw.Deserialize(pkt);
			boolean ok = String.valueOf(pw.wszPassword, 0, pw.iPasswordLen).equals(setting("password"));
			session.send(header(16643, ok ? 61442 : 61443));
			print("5050 <- 259 password; -> 16643 " + (ok ? "valid" : "invalid"));
			break;
		}
		case 513: {
			WGPktDevInfo phone = new WGPktDevInfo();
			phone.Deserialize(pkt);
			session.send(header(16897, 0));
			print("5050 <- 513 client \"" + String.valueOf(phone.wszDevName, 0, phone.iDevNameLen) + "\"; -> 16897");
			break;
		}
		case 4094:
			if (Boolean.parseBoolean(setting("ping"))) {
				session.send(header(20478, 0));
				print("5050 <- 4094 ping; -> 20478");
			} else {
				print("5050 <- 4094 ping; not answered");
			}
			break;
		case WGPktCmd.SCMDID_QUERY_FUNC_STATUS: {
			WGFuncStatus st = new WGFuncStatus();
			st.nCmdID = WGPktCmd.CCMDID_RESP_FUNC_STATUS;
			st.iResult = hdr.iResult;
			if (serves(hdr.iResult)) {
				st.iMaxClients = 1;
				st.iPortBase = port(hdr.iResult);
				st.ucSeats[0] = (byte) (busy.contains(hdr.iResult) ? 1 : 0);
				for (Seat seat : seats) {
					if (seat.function() == hdr.iResult) {
						seat.status(st);
					}
				}
			}
			session.send(st.serialize());
			print("5050 <- 258 seats of function " + hdr.iResult + "; -> 16642 " + (st.iMaxClients == 0 ? "not served"
					: "port " + st.iPortBase + (st.ucSeats[0] != 0 ? " busy" : " free")));
			break;
		}
		case 3840:
			busy.remove(Integer.valueOf(hdr.iResult));
			session.send(header(20225, hdr.iResult));
			print("5050 <- 3840 replace the user of function " + hdr.iResult + "; -> 20225");
			break;
		case 271:
			print("5050 <- 271 shut down");
			stop();
			if (standalone) {
				System.exit(0);
			}
			break;
		default:
			print("5050 <- " + hdr.nCmdID + " (not handled)");
		}
	}

	private boolean serves(int function)
	{
		for (Seat seat : seats) {
			if (seat.function() == function) {
				return true;
			}
		}
		return false;
	}

	public static byte[] header(int cmd, int result)
	{
		WGPktHeader h = new WGPktHeader();
		h.nCmdID = (short) cmd;
		h.iResult = result;
		return h.serialize();
	}

	private WGPktDevInfo deviceInfo(String ip)
	{
		WGPktDevInfo dev = new WGPktDevInfo();
		dev.nCmdID = (short) 16641;
		int functions = 0;
		for (Seat seat : seats) {
			functions |= seat.function();
		}
		dev.ucReserve[0] = (byte) functions;
		dev.ucReserve[3] = (byte) (Integer.parseInt(setting("version").split("\\.")[0]) << 4 | Integer.parseInt(setting("version").split("\\.")[1]));
		dev.iDevType = 0x81;
		dev.iMacLen = put(dev.wszMac, setting("mac"));
		dev.iIPLen = put(dev.wszIP, ip);
		dev.iDevNameLen = put(dev.wszDevName, setting("name"));
		return dev;
	}

	private static int put(char[] slot, String s)
	{
		s.getChars(0, s.length(), slot, 0);
		return s.length();
	}

	/**
	 * The stand-in can't share the app's UDP port on one machine, so it looks once a second whether
	 * a scan is listening there and then sends it the discovery answer, once per scan.
	 */
	private void discovery()
	{
		boolean answered = false;
		try (DatagramSocket udp = new DatagramSocket()) {
			while (running) {
				String[] target = setting("discovery.target").split(":");
				int port = Integer.parseInt(target[1]);
				if (!listening(port)) {
					answered = false;
				} else if (!answered) {
					NIODiscoverIPInfo info = new NIODiscoverIPInfo(port, WGPktCmd.strClientKey, WGPktCmd.strServerKey);
					info.wszIP = setting("address").toCharArray();
					info.iIPLen = info.wszIP.length;
					byte[] b = info.serialize();
					udp.send(new DatagramPacket(b, b.length, InetAddress.getByName(target[0]), port));
					print("udp -> " + setting("discovery.target") + " discovery answer " + setting("address"));
					answered = true;
				}
				Thread.sleep(1000);
			}
		} catch (IOException | InterruptedException e) {
			print("discovery stopped: " + e);
		}
	}

	/** Whether a UDP socket on this machine is bound to the port (from /proc/net/udp and udp6). */
	private static boolean listening(int port)
	{
		String hex = String.format(":%04X ", port);
		for (String f : new String[] {"/proc/net/udp", "/proc/net/udp6"}) {
			try {
				for (String l : Files.readAllLines(Paths.get(f))) {
					String[] cols = l.trim().split("\\s+");
					if (cols.length > 1 && (cols[1] + " ").endsWith(hex)) {
						return true;
					}
				}
			} catch (IOException e) {
				// no such table
			}
		}
		return false;
	}
}
