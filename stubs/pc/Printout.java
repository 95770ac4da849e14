// Stand-in helper (stub, not part of the app): the lines that a stand-in program prints, kept so that
// its callers can wait for them. The PC and the sender stand-ins both print through it.
package pc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Printout
{
	private final List<String> log = new CopyOnWriteArrayList<>();

	public void print(String line)
	{
		log.add(line);
		System.out.println(line);
	}

	public List<String> lines()
	{
		return log;
	}

	/** Waits until a printed line contains the text; tells whether one did. */
	public boolean waitFor(String text, long ms)
	{
		long end = System.currentTimeMillis() + ms;
		do {
			for (String l : log) {
				if (l.contains(text)) {
					return true;
				}
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		} while (System.currentTimeMillis() < end);
		return false;
	}
}
