/*
 * Converts a bitmap into bands of printer bitmap commands, each 24 dots high and ending in a line
 * feed. Every pixel is reduced to print or blank by isDark.
 */
package com.pelrelia.common.bluetooth;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;

/**
 * 图片转打印机的 ESC * 33 (24点双密度) 位图指令
 */
public class PicFromPrintUtils {

	public static byte[] draw2PxPoint(Bitmap bmp) {
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		int[] pixels = new int[width * height];
		// Pixels are row-major, so the pixel at (x, y) sits at y * width + x.
		bmp.getPixels(pixels, 0, width, 0, 0, width, height);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// 每24行一条
		for (int top = 0; top < height; top += 24) {
			out.write(0x1b);
			out.write(0x2a);
			out.write(33);
			// Width is sent as low byte then high byte; 384 gives 0x80, then 0x01.
			out.write(width & 0xff);
			out.write((width >> 8) & 0xff);
			for (int x = 0; x < width; x++) {
				// 每列3个字节，高位在上
				for (int k = 0; k < 3; k++) {
					int b = 0;
					for (int bit = 0; bit < 8; bit++) {
						int y = top + k * 8 + bit;
						// Rows past the bottom stay blank. A height of 30 yields two bands, with
						// rows 30 to 47 left unset.
						if (y < height && isDark(pixels[y * width + x])) {
							// Bit 7 is the top dot of each 8-dot group, so bit 0 of the loop maps
							// to mask 0x80.
							b |= 0x80 >> bit;
						}
					}
					out.write(b);
				}
			}
			out.write(0x0a);
		}
		return out.toByteArray();
	}

	// 不透明且灰度低于128的点打印
	private static boolean isDark(int color) {
		// Uses weighted luminance. Pure red (255, 0, 0) gives 255 * 299 / 1000 = 76, which is
		// under 128 and so prints. Pixels with alpha below 128 never print.
		int gray = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
		return Color.alpha(color) >= 128 && gray < 128;
	}
}
