// Stand-in PC program (stub, not part of the app): the motion sensor and phone camera seat.
package pc;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.Socket;

import com.teltario.wifi.go.main.packet.WGPktCmd;
import com.teltario.wifi.go.main.packet.WGPktHeader;
import com.teltario.wifi.go.wi_move.packet.WGPktPhoneCtrlInfo;
import com.teltario.wifi.go.wi_move.packet.WGSensorActions;
import com.teltario.wifi.go.wi_move.packet.WGSensorValue;

/**
 * Prints the sensor values (769) and camera replies (1027-1029) the phone sends on the seat port,
 * and the sensitivity (514) it sends on 5050; answers 515 with the four action names of the setting
 * sensor.actions (up, down, left, right, separated by commas). Typed commands send the phone camera requests and the end of the session:
 * "sensor picture" (17411), "sensor video" (17412), "sensor stop" (17413), "sensor end" (20224).
 * The setting sensor.camera names such commands, separated by commas, to send two seconds apart
 * once the phone joins.
 */
public class SensorSeat extends Seat
{
	/** The action names for up, down, left and right when sensor.actions is not set. */
	static final String ACTIONS = "Volume up,Volume down,Previous,Next";

	private volatile OutputStream phone;
	private int requests = 0;

	@Override
	public int function()
	{
		return WGPktCmd.WIFIGO_FUNC_SENSOR;
	}

	@Override
	public String name()
	{
		return "sensor";
	}

	@Override
	protected void serve(Socket s) throws IOException
	{
		InputStream in = s.getInputStream();
		phone = s.getOutputStream();
		String[] camera = pc.setting("sensor.camera").split(",");
		if (!camera[0].trim().isEmpty()) {
			pc.daemon("sensor camera", () -> {
				for (String c : camera) {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						return;
					}
					pc.command("sensor " + c.trim());
				}
			});
		}
		byte[] pkt;
		while ((pkt = Frames.read(in)) != null) {
			WGPktHeader hdr = new WGPktHeader();
			hdr.Deserialize(pkt);
			if (hdr.nCmdID == WGPktCmd.SCMDID_SEND_SENSOR_VALUE) {
				WGSensorValue v = new WGSensorValue();
				v.Deserialize(pkt);
				StringBuilder sb = new StringBuilder("sensor <- 769 " + sensor(v.ucIndex) + ":");
				for (int i = 0; i < v.ucValid && i < 8; i++) {
					sb.append(' ').append(value(v.piValueInt[i], v.piValuePoint[i], v.iDivisor));
				}
				pc.print(sb.toString());
			} else if (hdr.nCmdID >= 1027 && hdr.nCmdID <= 1029) {
				WGPktPhoneCtrlInfo r = new WGPktPhoneCtrlInfo();
				r.Deserialize(pkt);
				pc.print("sensor <- " + hdr.nCmdID + " " + new String[] {"picture", "video", "stop"}[hdr.nCmdID - 1027]
						+ " request " + String.valueOf(r.wszReqID, 0, r.iReqIDLen) + ": result " + r.iResult
						+ ", file \"" + String.valueOf(r.wszFileName, 0, r.iFileNameLen) + "\"");
			} else {
				pc.print("sensor <- " + hdr.nCmdID + " (not handled)");
			}
		}
		phone = null;
	}

	/** A value as the phone sends it: abs(int part) with bit 31 the sign, the fraction times the divisor. */
	static String value(int intPart, int point, int divisor)
	{
		double m = (intPart & 0x7FFFFFFF) + (double) point / divisor;
		return BigDecimal.valueOf(intPart < 0 ? -m : m).stripTrailingZeros().toPlainString();
	}

	private static String sensor(int type)
	{
		return type == 1 ? "accelerometer" : type == 4 ? "gyroscope" : type == 8 ? "proximity" : "sensor " + type;
	}

	@Override
	protected boolean control(WGPktHeader hdr, byte[] pkt, PcStandIn.Session session) throws IOException
	{
		if (hdr.nCmdID == WGPktCmd.SCMDID_SET_SENSOR_SENSITIVE) {
			pc.print("5050 <- 514 sensor sensitivity " + hdr.iResult
					+ (hdr.iResult == 2 ? " (high)" : hdr.iResult == 4 ? " (medium)" : hdr.iResult == 6 ? " (low)" : ""));
			return true;
		}
		if (hdr.nCmdID == WGPktCmd.SCMDID_GET_SENSOR_ACTIONS) {
			String setting = pc.setting("sensor.actions");
			String[] names = (setting.isEmpty() ? ACTIONS : setting).split(",", 4);
			WGSensorActions a = new WGSensorActions();
			a.nCmdID = WGPktCmd.CCMDID_RESP_SENSOR_ACTIONS;
			a.iActionUpLen = put(a.wszActionUp, names, 0);
			a.iActionDownLen = put(a.wszActionDown, names, 1);
			a.iActionLeftLen = put(a.wszActionLeft, names, 2);
			a.iActionRightLen = put(a.wszActionRight, names, 3);
			session.send(a.serialize());
			pc.print("5050 <- 515 sensor actions; -> 16898 " + String.join(", ", names));
			return true;
		}
		return false;
	}

	private static int put(char[] slot, String[] names, int i)
	{
		String s = i < names.length ? names[i].trim() : "";
		s.getChars(0, Math.min(s.length(), slot.length), slot, 0);
		return Math.min(s.length(), slot.length);
	}

	@Override
	protected void command(String[] words) throws IOException
	{
		String[] known = {"picture", "video", "stop", "end"};
		int i = words.length == 1 ? java.util.Arrays.asList(known).indexOf(words[0]) : -1;
		OutputStream out = phone;
		if (i < 0) {
			super.command(words);
			return;
		}
		if (out == null) {
			pc.print("sensor: no phone on the seat");
			return;
		}
		if (i == 3) {
			Frames.write(out, PcStandIn.header(WGPktCmd.CCMDID_TERMINATE_FUNC, 0));
			pc.print("sensor -> 20224 end of the sensor session");
			return;
		}
		WGPktPhoneCtrlInfo r = new WGPktPhoneCtrlInfo();
		r.nCmdID = (short) (WGPktCmd.CCMDID_CAMERA_TAKE_PICTURE + i);
		String id = String.valueOf(++requests);
		r.iReqIDLen = id.length();
		id.getChars(0, id.length(), r.wszReqID, 0);
		String ip = pc.setting("address");
		r.iDestIPLen = ip.length();
		ip.getChars(0, ip.length(), r.wszDestIP, 0);
		Frames.write(out, r.serialize());
		pc.print("sensor -> " + r.nCmdID + " " + new String[] {"take a picture", "start a video", "stop the video"}[i]
				+ " (request " + id + ")");
	}
}
