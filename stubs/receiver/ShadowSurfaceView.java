// Stand-in for the display's surfaces (stub, not part of the app): Robolectric's SurfaceView has a
// holder whose lockCanvas gives null; this one draws into a Bitmap the size of the view.
package receiver;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The surface is there while the view is shown with a size (the host tells the holder's callbacks
 * when it is created and destroyed). lockCanvas draws into it; unlockCanvasAndPost shows what was
 * drawn, and the view draws the last posted frame, so a screenshot of the window shows it.
 */
@Implements(SurfaceView.class)
public class ShadowSurfaceView extends org.robolectric.shadows.ShadowSurfaceView
{
	private final Holder holder = new Holder();

	@Override
	@Implementation
	protected SurfaceHolder getHolder()
	{
		return holder;
	}

	@Override
	public FakeSurfaceHolder getFakeSurfaceHolder()
	{
		return holder;
	}

	@Implementation
	protected void dispatchDraw(Canvas canvas)
	{
		reflector(SurfaceViewReflector.class, realView).dispatchDraw(canvas);
		synchronized (holder) {
			if (holder.posted != null && canvas != holder.locked) {
				// Drawing the posted frame into the view's own canvas is what this stub adds. On
				// Android the surface is a separate layer composited by the system, so drawing the
				// view does not paint the surface's content.
				canvas.drawBitmap(holder.posted, 0, 0, null);
			}
		}
	}

	/** A copy of the last frame posted to the surface, or null when none was. */
	public Bitmap frame()
	{
		synchronized (holder) {
			return holder.posted == null ? null : holder.posted.copy(Bitmap.Config.ARGB_8888, false);
		}
	}

	private class Holder extends FakeSurfaceHolder
	{
		private Bitmap surface;
		private Bitmap posted;
		private Canvas locked;
		private long lastLock;

		@Override
		public Canvas lockCanvas()
		{
			return lockCanvas(null);
		}

		/** As on Android, a lock without a surface gives null, at most once every 100 ms. */
		@Override
		public Canvas lockCanvas(Rect dirty)
		{
			View v = realView;
			int w = v.getWidth();
			int h = v.getHeight();
			if (!v.isAttachedToWindow() || !v.isShown() || w <= 0 || h <= 0) {
				long wait = lastLock + 100 - System.currentTimeMillis();
				if (wait > 0) {
					try {
						Thread.sleep(wait);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
				lastLock = System.currentTimeMillis();
				return null;
			}
			lastLock = System.currentTimeMillis();
			if (surface == null || surface.getWidth() != w || surface.getHeight() != h) {
				surface = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			}
			// The dirty rectangle is ignored, and the bitmap keeps earlier pixels, whereas Android
			// may clip the canvas to that rectangle.
			locked = new Canvas(surface);
			return locked;
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas)
		{
			if (canvas != locked) {
				throw new IllegalStateException("canvas not locked");
			}
			synchronized (this) {
				if (posted == null || posted.getWidth() != surface.getWidth() || posted.getHeight() != surface.getHeight()) {
					posted = Bitmap.createBitmap(surface.getWidth(), surface.getHeight(), Bitmap.Config.ARGB_8888);
				}
				new Canvas(posted).drawBitmap(surface, 0, 0, null);
				locked = null;
			}
			realView.postInvalidate();
		}

		@Override
		public Rect getSurfaceFrame()
		{
			return new Rect(0, 0, realView.getWidth(), realView.getHeight());
		}
	}

	@ForType(SurfaceView.class)
	interface SurfaceViewReflector
	{
		@Direct
		void dispatchDraw(Canvas canvas);
	}
}
