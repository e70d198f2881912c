/*
 * Encodes text with ZXing's QRCodeWriter into a bit matrix and copies it into an ARGB bitmap of
 * the requested size.
 */
package org.brinovio.master.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws text as a black-on-white QR code.
 */
public class EpQRCodeGenerate {

	/**
	 * The QR code of the UTF-8 content at the given size, or null if it can't be encoded.
	 */
	public static Bitmap createQRImage(String content, int width, int height) {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		// The UTF-8 hint lets non-ASCII text be encoded.
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		try {
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Pixels are stored row by row, so at width 200 the module at x = 3, y = 2
					// goes to index 403.
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		} catch (WriterException e) {
			e.printStackTrace();
			// An encoding failure returns null, so callers must check the result.
			return null;
		}
	}
}
