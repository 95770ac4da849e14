// Stand-in licence key server (stub, not part of the app): it always refuses. It speaks the framing
// of the app's KeyClient (head|length|payload|, payloads RC4-encrypted with the app's own RC4), hands
// out a session key and answers every register and deregister with "invalid".
package keyserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.telverel.receiver.RegisterActivity;
import com.telverel.util.KeyClient;

/**
 * Setting (a key=value word): port [8000]. The app finds it through its settings keyserver.host
 * and keyserver.port. It prints a line for each request and its answer.
 */
public class KeyServerStandIn
{
	private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private final KeyClient rc4 = new KeyClient("", "", "", "");
	private final SecureRandom random = new SecureRandom();
	private final List<String> log = new CopyOnWriteArrayList<>();
	private ServerSocket server;

	public static void main(String[] args) throws IOException
	{
		start(args);
		while (System.in.read() >= 0) {
			// runs until its input ends
		}
	}

	public static KeyServerStandIn start(String... args) throws IOException
	{
		int port = 8000;
		for (String kv : args) {
			if (kv.startsWith("port=")) {
				port = Integer.parseInt(kv.substring(5).trim());
			}
		}
		KeyServerStandIn ks = new KeyServerStandIn();
		ks.server = new ServerSocket();
		ks.server.setReuseAddress(true);
		ks.server.bind(new InetSocketAddress(port));
		Thread t = new Thread(() -> {
			while (!ks.server.isClosed()) {
				try (Socket s = ks.server.accept()) {
					ks.serve(s);
				} catch (IOException e) {
					// next one
				}
			}
		}, "key server");
		t.setDaemon(true);
		t.start();
		ks.print("key server stand-in on TCP " + port + ", refusing every key");
		return ks;
	}

	public void stop() throws IOException
	{
		server.close();
	}

	public List<String> lines()
	{
		return log;
	}

	private void print(String line)
	{
		log.add(line);
		System.out.println(line);
	}

	private void serve(Socket s) throws IOException
	{
		InputStream in = s.getInputStream();
		OutputStream out = s.getOutputStream();
		String session = null;
		String head;
		while ((head = field(in)) != null) {
			byte[] payload = new byte[Integer.parseInt(field(in))];
			for (int i = 0; i < payload.length; i++) {
				payload[i] = (byte) in.read();
			}
			in.read();
			if (head.equals("conn")) {
				if (!new String(rc4.RC4(payload, RegisterActivity.KEY_CLIENT_RC4_KEY), StandardCharsets.ISO_8859_1).equals("helloworld")) {
					print("key server <- conn with a wrong hello; closed");
					return;
				}
				session = sessionKey();
				send(out, "list", rc4.RC4(session.getBytes(StandardCharsets.ISO_8859_1), RegisterActivity.KEY_CLIENT_RC4_KEY));
				print("key server <- conn; -> list, a session key");
			} else if ((head.equals("private") || head.equals("deac")) && session != null) {
				String[] info = new String(rc4.RC4(payload, session), StandardCharsets.ISO_8859_1).split(",", 3);
				send(out, head, rc4.RC4("invalid".getBytes(StandardCharsets.ISO_8859_1), session));
				print("key server <- " + (head.equals("deac") ? "deregister" : "register") + " key " + info[0]
						+ (info.length == 3 ? " from " + info[1] + " (" + info[2] + ")" : "") + "; -> invalid");
			} else {
				print("key server <- " + head + "; closed");
				return;
			}
		}
	}

	/** The bytes up to the next '|', or null at the end. */
	private static String field(InputStream in) throws IOException
	{
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != '|') {
			if (c < 0) {
				return null;
			}
			b.write(c);
		}
		return b.toString(StandardCharsets.ISO_8859_1);
	}

	/** In one write: the client takes each read as one whole message. */
	private static void send(OutputStream out, String head, byte[] payload) throws IOException
	{
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write((head + "|" + payload.length + "|").getBytes(StandardCharsets.ISO_8859_1));
		b.write(payload);
		b.write('|');
		out.write(b.toByteArray());
		out.flush();
	}

	/**
	 * A key that passes the client's check (digits count their value, other characters their code,
	 * the sum a multiple of 88) and whose encrypted forms hold no '|', which the client splits on.
	 */
	private String sessionKey()
	{
		while (true) {
			StringBuilder k = new StringBuilder();
			int sum = 0;
			for (int i = 0; i < 16; i++) {
				char c = LETTERS.charAt(random.nextInt(LETTERS.length()));
				k.append(c);
				sum += Character.isDigit(c) ? c - '0' : c;
			}
			String key = k.toString();
			if (sum % 88 == 0 && !has(rc4.RC4(key.getBytes(StandardCharsets.ISO_8859_1), RegisterActivity.KEY_CLIENT_RC4_KEY))
					&& !has(rc4.RC4("invalid".getBytes(StandardCharsets.ISO_8859_1), key))) {
				return key;
			}
		}
	}

	private static boolean has(byte[] b)
	{
		for (byte x : b) {
			if (x == '|') {
				return true;
			}
		}
		return false;
	}
}
