// Stand-in PC program (stub, not part of the app): the keyboard/mouse seat; it prints what the phone sends.
package pc;

import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import com.teltario.wifi.go.main.packet.WGPktCmd;
import com.teltario.wifi.go.main.packet.WGPktHeader;
import com.teltario.wifi.go.wi_keyboard_mouse.packet.WGKMValueInfo;

/**
 * Function 16: the phone connects to the seat port and sends one packet per frame, keys 1793,
 * text 1794, mouse button 1809, move 1810, region 1811 and wheel 1812. Each is printed decoded,
 * as "km <- CMD what values". Nothing is sent back.
 */
public class KeyboardMouseSeat extends Seat
{
	private static final String[] ACTIONS = {"", "click", "down", "up"};

	@Override
	public int function()
	{
		return WGPktCmd.WIFIGO_FUNC_KEYBOARD_MOUSE;
	}

	@Override
	public String name()
	{
		return "km";
	}

	@Override
	protected void serve(Socket s) throws IOException
	{
		byte[] pkt;
		while ((pkt = Frames.read(s.getInputStream())) != null) {
			WGPktHeader hdr = new WGPktHeader();
			hdr.Deserialize(pkt);
			int cmd = hdr.nCmdID & 0xFFFF;
			if (cmd == 1794) {
				ByteBuffer b = ByteBuffer.wrap(pkt, 16, pkt.length - 16).order(ByteOrder.LITTLE_ENDIAN);
				int len = Math.max(0, Math.min(b.getInt(), 256));
				StringBuilder text = new StringBuilder();
				for (int i = 0; i < len; i++) {
					text.append(b.getChar());
				}
				pc.print("km <- 1794 text \"" + text + "\"");
				continue;
			}
			WGKMValueInfo v = new WGKMValueInfo();
			v.Deserialize(pkt);
			String what;
			switch (cmd) {
			case 1793: what = "key " + v.iValue1; break;
			case 1809: what = "button " + v.iValue1 + " " + (v.iValue2 > 0 && v.iValue2 < 4 ? ACTIONS[v.iValue2] : v.iValue2); break;
			case 1810: what = "move " + v.iValue1 + " " + v.iValue2; break;
			case 1811: what = "region " + v.iValue1; break;
			case 1812: what = "wheel " + v.iValue1; break;
			default: what = "(not handled)";
			}
			pc.print("km <- " + cmd + " " + what);
		}
	}
}
