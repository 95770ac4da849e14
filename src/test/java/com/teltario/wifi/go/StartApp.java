/*
 * Runs as a JUnit test so that the app can be started by hand inside Robolectric: it reads the
 * step list from the steps system property, maps each word to an AppHost action, and after every
 * step runs 500 ms and saves a numbered screenshot. Steps run in order against one AppHost, so
 * every step sees the state the earlier ones left.
 */
package com.teltario.wifi.go;

import android.content.DialogInterface;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: runs the app in its host, then the steps given in -Dsteps, separated by ';':
 * click ID, hold ID MS, longclick ID, type ID TEXT, item ID N, longitem ID N, answer ok|cancel,
 * back, wait MS, sensor TYPE V,V,.. (an event of the device's sensor of that Sensor.TYPE_*), drag ID
 * DX DY, slide ID N, menu TITLE (an options-menu item), key NAME (a device key, KEYCODE_NAME), ime ID
 * TEXT (text from the soft keyboard), doubleclick ID, tick ID N (the tick box of row N of a list),
 * tab ID N (child N of that view, such as a tab added in code). After the start and each step it prints the
 * screen and saves target/screen-N.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
	@Test
	public void start()
	{
		AppHost app = AppHost.start();
		show(app, 0, "start");
		int n = 0;
		// With no steps property, "" splits into one empty step, which is skipped, so only the
		// start screen is shown.
		for (String step : System.getProperty("steps", "").split(";")) {
			// The limit of 3 keeps the rest of the step whole in w[2], so "type ID TEXT" can hold
			// spaces.
			String[] w = step.trim().split("\\s+", 3);
			switch (w[0]) {
			// Empty steps, such as a trailing ';', are skipped without running or numbering a
			// screenshot.
			case "": continue;
			case "click": app.click(w[1]); break;
			case "hold": app.hold(w[1], Long.parseLong(w[2])); break;
			case "longclick": app.longClick(w[1]); break;
			case "type": app.type(w[1], w.length > 2 ? w[2] : ""); break;
			case "item": app.clickItem(w[1], Integer.parseInt(w[2])); break;
			case "longitem": app.longClickItem(w[1], Integer.parseInt(w[2])); break;
			case "answer": app.answer(w[1].equals("ok") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE); break;
			case "back": app.back(); break;
			case "wait": app.run(Long.parseLong(w[1])); break;
			case "sensor": app.sensor(Integer.parseInt(w[1]), floats(w[2])); break;
			// Because of the split limit, w[2] holds both "DX DY", which is split again here.
			case "drag": app.drag(w[1], Float.parseFloat(w[2].split("\\s+")[0]), Float.parseFloat(w[2].split("\\s+")[1])); break;
			case "slide": app.slide(w[1], Integer.parseInt(w[2])); break;
			// The title is read from the raw step after "menu", because the split would have cut a
			// title with spaces into two words.
			case "menu": app.menu(step.trim().substring(5).trim()); break;
			case "key": app.key(KeyEvent.keyCodeFromString("KEYCODE_" + w[1].toUpperCase())); break;
			case "ime": app.ime(w[1], w.length > 2 ? w[2] : ""); break;
			case "doubleclick": app.doubleClick(w[1]); break;
			case "tick": app.tick(w[1], Integer.parseInt(w[2])); break;
			case "tab": app.tab(w[1], Integer.parseInt(w[2])); break;
			default: throw new IllegalArgumentException("unknown step: " + step);
			}
			// Gives the app 500 ms to act before the screen is printed.
			app.run(500);
			// n counts only steps that ran, so screenshot numbers stay consecutive from 1.
			show(app, ++n, step.trim());
		}
	}

	private static float[] floats(String csv)
	{
		// A value such as "0.25,1.5,9.75" gives a three-element array; a bad number throws
		// NumberFormatException and stops the run.
		String[] v = csv.split(",");
		float[] f = new float[v.length];
		for (int i = 0; i < v.length; i++) {
			f[i] = Float.parseFloat(v[i]);
		}
		return f;
	}

	private static void show(AppHost app, int n, String step)
	{
		System.out.println("== " + step);
		System.out.print(app.screen());
		System.out.println("(screenshot " + app.screenshot("screen-" + n) + ")");
	}
}
