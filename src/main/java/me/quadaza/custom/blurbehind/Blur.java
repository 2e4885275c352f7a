package me.quadaza.custom.blurbehind;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap with three passes of a box blur in each direction, which comes close to a
 * gaussian blur. The source bitmap is left as it is.
 */
final class Blur {

	private static final int PASSES = 3;

	private Blur() {
	}

	/**
	 * @param radius blur radius in pixels; below 1 the copy is returned unblurred
	 * @return a new mutable ARGB_8888 bitmap
	 */
	static Bitmap apply(Bitmap source, int radius) {
		Bitmap out = source.copy(Bitmap.Config.ARGB_8888, true);
		if (radius < 1) {
			return out;
		}
		int w = out.getWidth();
		int h = out.getHeight();
		int[] pixels = new int[w * h];
		int[] transposed = new int[w * h];
		out.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int pass = 0; pass < PASSES; pass++) {
			// rows of the image, then rows of the transposed image (its columns)
			blurRowsTransposed(pixels, transposed, w, h, radius);
			blurRowsTransposed(transposed, pixels, h, w, radius);
		}
		out.setPixels(pixels, 0, w, 0, 0, w, h);
		return out;
	}

	/**
	 * Box-blurs each row of src (w x h) and writes the result transposed into dst (h x w).
	 * Pixels beyond the edges repeat the edge pixel.
	 */
	private static void blurRowsTransposed(int[] src, int[] dst, int w, int h, int r) {
		int div = 2 * r + 1;
		for (int y = 0; y < h; y++) {
			int row = y * w;
			int a = 0, red = 0, g = 0, b = 0;
			for (int i = -r; i <= r; i++) {
				int p = src[row + Math.min(Math.max(i, 0), w - 1)];
				a += p >>> 24;
				red += (p >> 16) & 0xff;
				g += (p >> 8) & 0xff;
				b += p & 0xff;
			}
			for (int x = 0; x < w; x++) {
				dst[x * h + y] = ((a / div) << 24) | ((red / div) << 16) | ((g / div) << 8) | (b / div);
				int out = src[row + Math.max(x - r, 0)];
				int in = src[row + Math.min(x + r + 1, w - 1)];
				a += (in >>> 24) - (out >>> 24);
				red += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
				g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
				b += (in & 0xff) - (out & 0xff);
			}
		}
	}
}
