// Stand-in PC program (stub, not part of the app): the remote-desktop seat (function 32).
package pc;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

import com.teltario.wifi.go.main.packet.WGFuncStatus;
import com.teltario.wifi.go.main.packet.WGPktCmd;
import com.teltario.wifi.go.main.packet.WGPktHeader;
import com.teltario.wifi.go.main.packet.WGPktHeaderEx;

/**
 * Its seat table offers the extended desktop unless the setting extended is false. On the seat
 * port it takes 2049 (the receiver is ready) and 2052 (switch screens), each with the mode in the
 * first reserve byte, and prints them. Typed "desktop exit" sends 20224, which ends the session.
 */
public class RemoteDesktopSeat extends Seat
{
	private volatile OutputStream phone;

	@Override
	public int function()
	{
		return WGPktCmd.WIFIGO_FUNC_REMOTE_DESKTOP;
	}

	@Override
	public String name()
	{
		return "desktop";
	}

	@Override
	protected void status(WGFuncStatus st)
	{
		if (!pc.setting("extended").equals("false")) {
			st.ucReserve[0] = 1;
			pc.print("desktop: extended desktop offered");
		}
	}

	@Override
	protected void serve(Socket s) throws IOException
	{
		phone = s.getOutputStream();
		byte[] pkt;
		while ((pkt = Frames.read(s.getInputStream())) != null) {
			WGPktHeader hdr = new WGPktHeader();
			hdr.Deserialize(pkt);
			String mode = hdr.ucReserve[0] == 1 ? "extended desktop" : "main screen";
			if (hdr.nCmdID == 2049) {
				pc.print("desktop <- 2049 receiver ready, " + mode);
			} else if (hdr.nCmdID == 2052) {
				pc.print("desktop <- 2052 switch to " + mode);
			} else {
				pc.print("desktop <- " + hdr.nCmdID + " (not handled)");
			}
		}
	}

	@Override
	protected void command(String[] words) throws IOException
	{
		OutputStream out = phone;
		if (words.length == 1 && words[0].equals("exit") && out != null) {
			WGPktHeaderEx exit = new WGPktHeaderEx();
			exit.iCmdID = 20224;
			Frames.write(out, exit.serialize());
			pc.print("desktop -> 20224 exit");
		} else {
			super.command(words);
		}
	}
}
