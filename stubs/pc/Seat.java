// Stand-in PC program (stub, not part of the app): one function's seat.
package pc;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import com.teltario.wifi.go.main.packet.WGFuncStatus;
import com.teltario.wifi.go.main.packet.WGPktHeader;

/**
 * A function the stand-in serves: it listens on its seat port and serves each connection on a
 * thread of its own. Subclasses may also take control-channel commands and typed commands.
 */
public abstract class Seat
{
	protected PcStandIn pc;
	private ServerSocket server;

	/** The function bit (WGPktCmd.WIFIGO_FUNC_*) that 258 asks for. */
	public abstract int function();

	/** The word that starts this seat's typed commands. */
	public abstract String name();

	/** Serves one connection on the seat port until it ends. */
	protected abstract void serve(Socket s) throws IOException;

	/** A control-channel (5050) packet the seat answers itself; true when it took it. */
	protected boolean control(WGPktHeader hdr, byte[] pkt, PcStandIn.Session session) throws IOException
	{
		return false;
	}

	/** Fills in what the seat adds to its 16642 seat table, such as reserve bytes. */
	protected void status(WGFuncStatus st)
	{
	}

	/** A typed command that starts with name(), without that word. */
	protected void command(String[] words) throws IOException
	{
		pc.print(name() + ": unknown command");
	}

	void open(PcStandIn owner, int port) throws IOException
	{
		pc = owner;
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new java.net.InetSocketAddress(port));
		pc.daemon(name() + " seat", () -> {
			while (!server.isClosed()) {
				Socket s;
				try {
					s = server.accept();
				} catch (IOException e) {
					return;
				}
				pc.print(name() + ": phone connected on " + port);
				pc.daemon(name() + " connection", () -> {
					try (Socket c = s) {
						serve(c);
					} catch (IOException e) {
						pc.print(name() + ": " + e.getMessage());
					}
					pc.print(name() + ": phone left");
				});
			}
		});
	}

	void close()
	{
		try {
			server.close();
		} catch (IOException | NullPointerException e) {
			// already closed
		}
	}
}
