// Stand-in for the native library "receiver" (stub, not part of the app): a Robolectric shadow of the
// natives of ReceiverJniWrapper that the app calls. Init listens on TCP for the stand-in sender
// (stubs/sender); its frames become the wrapper's own callbacks, as the real library makes them, and
// each input native writes one text line back to the sender. A sender whose OS flag Init got as '0'
// is refused.
package receiver;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

import com.telverel.util.ReceiverJniWrapper;

/**
 * One sender at a time. Greeting line to the sender: the receiver's name, its size and the four
 * sender-OS support flags that Init got. The sender is a Windows PC: with the Windows flag '0' it gets one
 * refusal line and is closed, without a login. Frames from the sender: width, height and length as
 * big-endian ints, then that many JPEG bytes. The sender logs in as a Windows PC in mouse mode.
 */
@Implements(ReceiverJniWrapper.class)
public class ShadowReceiverJniWrapper
{
	/** The port a sender connects to: the setting receiver.port, 7000 when unset. */
	public static int port()
	{
		return Integer.getInteger("receiver.port", 7000);
	}

	static final int INPUT_MOUSE = 20;
	static final int OS_WINDOWS = 10;
	static final int APP_MIRROROP = 10;
	static final int CODEC_JPEG = 4;

	private static final List<ShadowReceiverJniWrapper> OPEN = new CopyOnWriteArrayList<>();

	@RealObject
	private ReceiverJniWrapper wrapper;
	private ServerSocket server;
	private volatile Session session;
	private volatile ByteBuffer jpgBuffer;
	private int width;
	private int height;
	private String greeting;
	private char supportWindows;
	private int nextKey = 1;

	@Implementation
	protected int Init(int width, int height, String friendlyName, char supportAndroid, char supportIOS,
			char supportWindows, char supportBlackBerry, boolean supportURL)
	{
		Release();
		this.width = width;
		this.height = height;
		this.supportWindows = supportWindows;
		greeting = "receiver \"" + friendlyName + "\" " + width + "x" + height + " android=" + supportAndroid
				+ " ios=" + supportIOS + " windows=" + supportWindows + " blackberry=" + supportBlackBerry;
		try {
			server = new ServerSocket();
			server.setReuseAddress(true);
			server.bind(new InetSocketAddress(port()));
		} catch (IOException e) {
			daemon("receiver init", wrapper::onReceiverInitFail);
			return -1;
		}
		OPEN.add(this);
		ServerSocket listening = server;
		daemon("receiver listener", () -> {
			wrapper.onReceiverReady();
			while (!listening.isClosed()) {
				try {
					Socket s = listening.accept();
					if (session != null) {
						s.getOutputStream().write("busy\n".getBytes(StandardCharsets.UTF_8));
						s.close();
						continue;
					}
					session = new Session(s, nextKey++);
					daemon("receiver session", session::run);
				} catch (IOException e) {
					// closed
				}
			}
		});
		return 0;
	}

	@Implementation
	protected int Release()
	{
		OPEN.remove(this);
		if (server != null) {
			try {
				server.close();
			} catch (IOException e) {
				// closing anyway
			}
			server = null;
		}
		ForceSenderLogoutAll();
		return 0;
	}

	@Implementation
	protected int ForceSenderLogoutAll()
	{
		Session s = session;
		if (s != null) {
			s.end();
		}
		return 0;
	}

	@Implementation
	protected int StopPlayImageAll()
	{
		Session s = session;
		if (s != null) {
			s.stop();
		}
		return 0;
	}

	@Implementation
	protected int IsAnyonePlayImage()
	{
		Session s = session;
		return s != null && s.playing ? 1 : 0;
	}

	@Implementation
	protected int InitJpgDirectBuffer(ByteBuffer buf)
	{
		jpgBuffer = buf;
		return 0;
	}

	@Implementation
	protected int MouseMove(float posX, float posY, boolean leftEdge, boolean rightEdge)
	{
		return send("mouse move " + Math.round(posX) + " " + Math.round(posY));
	}

	@Implementation
	protected int LeftButtonPressBegan()
	{
		return send("left press");
	}

	@Implementation
	protected int RightButtonPressBegan()
	{
		return send("right press");
	}

	@Implementation
	protected int TouchEnd()
	{
		return send("touch end");
	}

	@Implementation
	protected int WheelUpBegan()
	{
		return send("wheel up");
	}

	@Implementation
	protected int WheelDownBegan()
	{
		return send("wheel down");
	}

	@Implementation
	protected int SendTouchEvent(char finger, short posX, short posY, char deviceTyp)
	{
		String[] actions = {"?", "down", "move", "up"};
		return send("touch " + (int) finger + " " + (posX & 0xFFFF) + " " + (posY & 0xFFFF) + " "
				+ (deviceTyp < actions.length ? actions[deviceTyp] : String.valueOf((int) deviceTyp)));
	}

	@Implementation
	protected int KeyboardDown(short keyStates)
	{
		return send("key down " + keyStates);
	}

	@Implementation
	protected int KeyboardUp(short keyStates)
	{
		return send("key up " + keyStates);
	}

	@Implementation
	protected int SendStringInput(byte[] appInfo, String inputString)
	{
		return send("text " + new String(appInfo, StandardCharsets.UTF_16LE));
	}

	@Implementation
	protected int BringSidebar(int hintEdgeEdge)
	{
		return send("sidebar " + hintEdgeEdge);
	}

	private int send(String line)
	{
		Session s = session;
		return s != null && s.write(line) ? 0 : -1;
	}

	/** After each test: whatever is still open closes, without callbacks into that test's app. */
	@Resetter
	public static void reset()
	{
		for (ShadowReceiverJniWrapper lib : OPEN) {
			OPEN.remove(lib);
			Session s = lib.session;
			if (s != null) {
				synchronized (s) {
					s.ended = true;
				}
				s.close();
			}
			try {
				lib.server.close();
			} catch (IOException | NullPointerException e) {
				// closing anyway
			}
		}
	}

	private static void daemon(String name, Runnable r)
	{
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	/** A connected sender. */
	private class Session
	{
		final Socket socket;
		final OutputStream out;
		final int key;
		volatile boolean playing;
		boolean stopped;
		boolean ended;

		Session(Socket s, int key) throws IOException
		{
			socket = s;
			out = s.getOutputStream();
			this.key = key;
		}

		void run()
		{
			try {
				write(greeting);
				if (supportWindows != '1') {
					write("refused: this receiver takes no Windows sender");
					close();
					session = null;
					return;
				}
				wrapper.onLogin(INPUT_MOUSE, OS_WINDOWS, APP_MIRROROP);
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (true) {
					int w = in.readInt();
					int h = in.readInt();
					byte[] jpg = new byte[in.readInt()];
					in.readFully(jpg);
					frame(w, h, jpg);
				}
			} catch (IOException | RuntimeException e) {
				// the sender left
			}
			end();
		}

		/** Shows one frame: a new size first resets the frame buffer, the first frame starts the play. */
		synchronized void frame(int w, int h, byte[] jpg)
		{
			if (ended || stopped || w <= 0 || h <= 0) {
				return;
			}
			if (w != width || h != height) {
				width = w;
				height = h;
				wrapper.ChangeFrameBuf(w, h, CODEC_JPEG);
			}
			if (!playing) {
				playing = true;
				wrapper.onStartPlayImage(INPUT_MOUSE, key);
			}
			ByteBuffer buf = jpgBuffer;
			if (buf == null || buf.capacity() < jpg.length) {
				write("frame dropped: " + jpg.length + " bytes do not fit the receiver's buffer");
				return;
			}
			buf.clear();
			buf.put(jpg);
			buf.rewind();
			wrapper.DecodeJpg(0, 0, w - 1, h - 1, jpg.length, true, CODEC_JPEG);
			wrapper.RenderJpg(0, 0, w - 1, h - 1, jpg.length, true, CODEC_JPEG);
		}

		/** StopPlayImageAll: the sender's frames are no longer shown; the receiver goes to standby. */
		synchronized void stop()
		{
			if (ended || stopped) {
				return;
			}
			stopped = true;
			write("stop");
			if (playing) {
				playing = false;
				wrapper.onStopPlayImage(key);
			}
			wrapper.DisplayStandbyScreen();
		}

		/** The sender leaves or is logged out: play stops, standby shows, logout. */
		synchronized void end()
		{
			if (ended) {
				return;
			}
			ended = true;
			close();
			if (playing) {
				playing = false;
				wrapper.onStopPlayImage(key);
			}
			wrapper.DisplayStandbyScreen();
			wrapper.onLogout();
			session = null;
		}

		void close()
		{
			try {
				socket.close();
			} catch (IOException e) {
				// closing anyway
			}
		}

		boolean write(String line)
		{
			try {
				synchronized (out) {
					out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
					out.flush();
				}
				return true;
			} catch (IOException e) {
				return false;
			}
		}
	}
}
