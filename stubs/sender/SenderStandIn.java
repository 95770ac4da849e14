// Stand-in sender (stub, not part of the app): plays the PC program that projects its screen to the
// remote-desktop receiver. It connects to the receiver's port, sends an image file as a frame, and
// prints each input line the receiver sends back.
package sender;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import javax.imageio.ImageIO;

import pc.Printout;

/**
 * Settings are key=value words (defaults in brackets): image, the picture file to show (JPEG is sent
 * as it is, other formats are turned into JPEG); host [127.0.0.1] and port [7000], the receiver's;
 * interval [1000], the milliseconds after which the frame is sent again, as a screen is. Until the
 * receiver listens it tries again every half second, and again after the receiver closes. A frame
 * is width, height and length as big-endian ints, then the JPEG bytes. Typed "quit" ends it.
 */
public class SenderStandIn extends Printout
{
	private final Properties settings = new Properties();
	private volatile boolean running = true;
	private volatile Socket socket;
	private byte[] jpg;
	private int width;
	private int height;

	public static void main(String[] args) throws IOException
	{
		SenderStandIn s = start(args);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			if (line.trim().equals("quit")) {
				s.stop();
				return;
			}
		}
		while (s.running) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				s.stop();
			}
		}
	}

	public static SenderStandIn start(String... args) throws IOException
	{
		SenderStandIn s = new SenderStandIn();
		s.settings.setProperty("host", "127.0.0.1");
		s.settings.setProperty("port", "7000");
		s.settings.setProperty("interval", "1000");
		for (String kv : args) {
			int eq = kv.indexOf('=');
			s.settings.setProperty(kv.substring(0, eq).trim(), kv.substring(eq + 1).trim());
		}
		s.load(new File(s.settings.getProperty("image", "")));
		Thread t = new Thread(s::run, "sender");
		t.setDaemon(true);
		t.start();
		return s;
	}

	private void load(File f) throws IOException
	{
		BufferedImage img = ImageIO.read(f);
		if (img == null) {
			throw new IOException("not an image: " + f);
		}
		width = img.getWidth();
		height = img.getHeight();
		byte[] bytes = Files.readAllBytes(f.toPath());
		if (bytes.length > 1 && (bytes[0] & 0xFF) == 0xFF && (bytes[1] & 0xFF) == 0xD8) {
			jpg = bytes;
			return;
		}
		BufferedImage rgb = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		rgb.getGraphics().drawImage(img, 0, 0, null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(rgb, "jpg", out);
		jpg = out.toByteArray();
	}

	public void stop()
	{
		running = false;
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			// closing anyway
		}
	}

	private void run()
	{
		String host = settings.getProperty("host");
		int port = Integer.parseInt(settings.getProperty("port"));
		long interval = Long.parseLong(settings.getProperty("interval"));
		while (running) {
			try (Socket s = new Socket()) {
				s.connect(new InetSocketAddress(host, port), 1000);
				socket = s;
				print("sender: connected to " + host + ":" + port);
				Thread reader = new Thread(() -> read(s), "sender reader");
				reader.setDaemon(true);
				reader.start();
				DataOutputStream out = new DataOutputStream(s.getOutputStream());
				while (running && reader.isAlive()) {
					out.writeInt(width);
					out.writeInt(height);
					out.writeInt(jpg.length);
					out.write(jpg);
					out.flush();
					reader.join(interval);
				}
			} catch (IOException e) {
				// not listening yet, or gone
			} catch (InterruptedException e) {
				return;
			}
			if (socket != null && running) {
				print("sender: the receiver closed the connection");
			}
			socket = null;
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private void read(Socket s)
	{
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			String line;
			while ((line = in.readLine()) != null) {
				print("sender <- " + line);
			}
		} catch (IOException e) {
			// closed
		}
	}
}
