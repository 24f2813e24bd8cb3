package com.jalrefen.napuledeliveryitalia.appmanager.printlib.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

public class Utils {

	/**
	 * Turns a bitmap into an ESC/POS "GS v 0" raster bit image: 1D 76 30 00, the width in bytes
	 * (xL xH), the height in dots (yL yH), then each row left to right, 8 pixels a byte, the most
	 * significant bit first. A dark pixel (luminance below 128) is 1 and prints; transparent
	 * pixels count as white. A row's unused low bits in the last byte stay 0.
	 */
	public static byte[] decodeBitmap(Bitmap bmp) {
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		int bytesPerRow = (width + 7) / 8;

		byte[] data = new byte[8 + bytesPerRow * height];
		data[0] = 0x1D;
		data[1] = 0x76;
		data[2] = 0x30;
		data[3] = 0x00;
		data[4] = (byte) (bytesPerRow & 0xFF);
		data[5] = (byte) ((bytesPerRow >> 8) & 0xFF);
		data[6] = (byte) (height & 0xFF);
		data[7] = (byte) ((height >> 8) & 0xFF);

		int[] row = new int[width];
		int k = 8;
		for (int y = 0; y < height; y++) {
			bmp.getPixels(row, 0, width, 0, y, width, 1);
			for (int x = 0; x < width; x++) {
				int pixel = row[x];
				if (Color.alpha(pixel) < 128)
					continue;
				int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
				if (luminance < 128)
					data[k + x / 8] |= (byte) (0x80 >> (x % 8));
			}
			k += bytesPerRow;
		}
		return data;
	}
}
