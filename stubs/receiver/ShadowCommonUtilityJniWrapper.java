// Stand-in for the native library "commonutility" (stub, not part of the app): a Robolectric shadow
// whose SetPixels copies a block of raw pixels into the Bitmap.
package receiver;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.telverel.util.CommonUtilityJniWrapper;

@Implements(CommonUtilityJniWrapper.class)
public class ShadowCommonUtilityJniWrapper
{
	/**
	 * Copies a w by h block of pixels, laid out as in the bitmap's memory (R, G, B, A for
	 * ARGB_8888, little-endian RGB 565 for RGB_565), to x, y in the bitmap, clipped to it.
	 */
	@Implementation
	protected static int SetPixels(Bitmap bitmap, byte[] byteColors, int x, int y, int w, int h)
	{
		boolean argb = bitmap.getConfig() == Bitmap.Config.ARGB_8888;
		int bpp = argb ? 4 : 2;
		int cw = Math.min(w, bitmap.getWidth() - x);
		int ch = Math.min(h, bitmap.getHeight() - y);
		if (cw <= 0 || ch <= 0) {
			return -1;
		}
		int[] px = new int[cw * ch];
		for (int row = 0; row < ch; row++) {
			for (int col = 0; col < cw; col++) {
				int at = (row * w + col) * bpp;
				if (argb) {
					px[row * cw + col] = (byteColors[at + 3] & 0xFF) << 24 | (byteColors[at] & 0xFF) << 16
							| (byteColors[at + 1] & 0xFF) << 8 | (byteColors[at + 2] & 0xFF);
				} else {
					int v = (byteColors[at] & 0xFF) | (byteColors[at + 1] & 0xFF) << 8;
					int r = (v >> 11) & 0x1F;
					int g = (v >> 5) & 0x3F;
					int b = v & 0x1F;
					px[row * cw + col] = 0xFF000000 | (r << 3 | r >> 2) << 16 | (g << 2 | g >> 4) << 8 | (b << 3 | b >> 2);
				}
			}
		}
		bitmap.setPixels(px, 0, cw, x, y, cw, ch);
		return 0;
	}
}
