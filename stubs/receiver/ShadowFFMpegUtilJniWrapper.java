// Stand-in for the native decoder library "ffmpegutil" (stub, not part of the app): a Robolectric
// shadow that decodes the JPEG of DecodeJpeg for real, with the JDK's ImageIO.
package receiver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.telverel.util.FFMpegUtilJniWrapper;

@Implements(FFMpegUtilJniWrapper.class)
public class ShadowFFMpegUtilJniWrapper
{
	/**
	 * Decodes the JPEG in the first length bytes of input into out, width by height pixels, row by
	 * row: format 1 as 4 bytes a pixel (R, G, B, A, the ARGB_8888 bitmap's memory), format 0 as 2
	 * (RGB 565, little-endian). Returns 0, or -1 when the bytes are no image.
	 */
	@Implementation
	protected static int DecodeJpeg(ByteBuffer input, int length, int width, int height, byte[] out, int format)
	{
		byte[] jpg = new byte[length];
		for (int i = 0; i < length; i++) {
			jpg[i] = input.get(i);
		}
		BufferedImage img;
		try {
			img = ImageIO.read(new ByteArrayInputStream(jpg));
		} catch (IOException e) {
			img = null;
		}
		if (img == null) {
			return -1;
		}
		int bpp = format == 1 ? 4 : 2;
		for (int y = 0; y < Math.min(height, img.getHeight()); y++) {
			for (int x = 0; x < Math.min(width, img.getWidth()); x++) {
				int rgb = img.getRGB(x, y);
				int r = (rgb >> 16) & 0xFF;
				int g = (rgb >> 8) & 0xFF;
				int b = rgb & 0xFF;
				int at = (y * width + x) * bpp;
				if (at + bpp > out.length) {
					return 0;
				}
				if (bpp == 4) {
					out[at] = (byte) r;
					out[at + 1] = (byte) g;
					out[at + 2] = (byte) b;
					out[at + 3] = (byte) 0xFF;
				} else {
					int v = ((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3);
					out[at] = (byte) v;
					out[at + 1] = (byte) (v >> 8);
				}
			}
		}
		return 0;
	}
}
