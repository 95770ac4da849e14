/*
 * Call setRunning(true) before start(). After setRunning(false) the loop finishes the pass in
 * progress and the thread ends.
 */
package com.telverel.receiver;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * Draws the panel onto its surface while running: each pass locks a canvas, lets the panel draw
 * (it waits there for the next frame) and posts it.
 */
public class TutorialThread extends Thread
{
	private SurfaceHolder _surfaceHolder;
	private MOPPanel _panel;
	/**
	 * Volatile, so that a change made from another thread, such as the UI thread, is seen by the
	 * loop.
	 */
	private volatile boolean _run = false;

	public TutorialThread(SurfaceHolder surfaceHolder, MOPPanel panel)
	{
		_surfaceHolder = surfaceHolder;
		_panel = panel;
	}

	public void setRunning(boolean run)
	{
		_run = run;
	}

	@Override
	public void run()
	{
		while (_run)
		{
			Canvas c = null;
			try
			{
				c = _surfaceHolder.lockCanvas();
				synchronized (_surfaceHolder)
				{
					_panel.onDraw(c);
				}
			}
			finally
			{
				// Posting happens in finally, so a locked canvas is unlocked and posted even if
				// onDraw throws.
				if (c != null)
				{
					_surfaceHolder.unlockCanvasAndPost(c);
				}
			}
		}
	}
}
