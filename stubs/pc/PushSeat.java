// Stand-in PC program (stub, not part of the app): a seat that pushes files to the phone.
package pc;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.teltario.wifi.go.main.packet.WGPktCmd;

/**
 * File transfer to the phone (function 4, "pad") and shot-and-send (function 64, "shot"): the
 * command "pad push FOLDER" (or "shot push FOLDER") sends the files under that folder (or that one
 * file) to the phone on the seat as one file job, and the setting pad.push (shot.push) names a folder to send once the
 * phone joins.
 */
public class PushSeat extends Seat
{
	private final int function;
	private final String name;
	private volatile FileJob job;

	PushSeat(int function, String name)
	{
		this.function = function;
		this.name = name;
	}

	static PushSeat pad()
	{
		return new PushSeat(WGPktCmd.WIFIGO_FUNC_FILE_TO_PAD, "pad");
	}

	static PushSeat shot()
	{
		return new PushSeat(WGPktCmd.WIFIGO_FUNC_SHOT_SEND, "shot");
	}

	@Override
	public int function()
	{
		return function;
	}

	@Override
	public String name()
	{
		return name;
	}

	@Override
	protected void serve(Socket s) throws IOException
	{
		FileJob mine = new FileJob(pc, name, s.getOutputStream());
		job = mine;
		if (!pc.setting(name + ".push").isEmpty()) {
			command(new String[] {"push", pc.setting(name + ".push")});
		}
		byte[] pkt;
		while ((pkt = Frames.read(s.getInputStream())) != null) {
			if (!mine.reply(pkt)) {
				pc.print(name + " <- a packet that is no file job's");
			}
		}
		if (job == mine) {
			job = null;
		}
	}

	@Override
	protected void command(String[] words) throws IOException
	{
		if (words.length != 2 || !words[0].equals("push")) {
			super.command(words);
			return;
		}
		FileJob to = job;
		if (to == null) {
			pc.print(name + ": no phone on the seat");
			return;
		}
		File given = new File(words[1]).getAbsoluteFile();
		File root = given.isFile() ? given.getParentFile() : given;
		List<File> files;
		try (Stream<Path> walk = Files.walk(given.toPath())) {
			files = walk.filter(Files::isRegularFile).sorted().map(Path::toFile).collect(Collectors.toList());
		}
		pc.daemon(name + " push", () -> {
			try {
				pc.print(name + ": " + (to.send(root, files) ? "pushed " + files.size() + " file(s)" : "push stopped"));
			} catch (IOException | InterruptedException e) {
				pc.print(name + ": push failed: " + e.getMessage());
			}
		});
	}
}
