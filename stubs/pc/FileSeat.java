// Stand-in PC program (stub, not part of the app): the seat that receives the phone's files.
package pc;

import java.io.File;
import java.io.IOException;
import java.net.Socket;

import com.teltario.wifi.go.main.packet.WGPktCmd;

/**
 * File transfer to the PC (function 8): takes the phone's file jobs and writes each file under the
 * setting file.folder at its path relative to the job's root.
 */
public class FileSeat extends Seat
{
	/** The receive folder when file.folder is not set. */
	static final String FOLDER = "target/pc-files";

	@Override
	public int function()
	{
		return WGPktCmd.WIFIGO_FUNC_FILE_TO_PC;
	}

	@Override
	public String name()
	{
		return "file";
	}

	@Override
	protected void serve(Socket s) throws IOException
	{
		FileJob job = new FileJob(pc, name(), s.getOutputStream());
		try {
			byte[] pkt;
			while ((pkt = Frames.read(s.getInputStream())) != null) {
				String folder = pc.setting("file.folder");
				if (!job.receive(pkt, new File(folder.isEmpty() ? FOLDER : folder))) {
					pc.print(name() + " <- a packet that is no file job's");
				}
			}
		} finally {
			job.close();
		}
	}
}
