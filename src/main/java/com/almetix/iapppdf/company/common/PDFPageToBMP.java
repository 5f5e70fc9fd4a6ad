/*
 * Converts an Android Bitmap into the bytes of an uncompressed 32-bit BMP file held in memory.
 * createBMPBuffer scales the image to 576 pixels wide and reads its pixels as ARGB ints. It writes
 * them as pixel bytes, then puts a 14-byte file header and a 40-byte info header in front. The
 * three arrays are joined in that order, so the 54 added to the file size and the data offset in
 * the file header both equal the two headers' combined length.
 */
package com.almetix.iapppdf.company.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

public class PDFPageToBMP {
	/**
	 * The ints are written least-significant byte first, as BMP requires. A positive height marks
	 * the rows as stored bottom-up, which is the order addBMP_RGB_888 produces.
	 */
	private byte[] addBMPImageInfosHeader(int w, int h) {
		byte[] buffer = {

		/* Windows BitMap Info Header Size */
		0x28, 0x00, 0x00, 0x00,

		/* Width, Height */
		(byte) (w >> 0), (byte) (w >> 8), (byte) (w >> 16), (byte) (w >> 24),
				(byte) (h >> 0), (byte) (h >> 8), (byte) (h >> 16),
				(byte) (h >> 24),

				/* Planes, BitCount */
				0x01, 0x00, 32, 0x00,

				/* Compression IMG_RGB */
				0x00, 0x00, 0x00, 0x00,

				/* Size IMAGE */
				0x00, 0x00, 0x00, 0x00,

				/* XPixPM YPixPM */
				0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,

				/* Colors used */
				0x00, 0x00, 0x00, 0x00,

				/* Important colors */
				0x00, 0x00, 0x00, 0x00 };

		return buffer;
	}

	/**
	 * size is the whole file length: the caller passes the pixel byte count plus 54.
	 */
	private byte[] addBMPImageHeader(int size) {
		byte[] buffer = {

		/* File Type */
		0x42, 0x4D,

		/* Size field, filled with the given size */
		(byte) (size >> 0), (byte) (size >> 8), (byte) (size >> 16),
				(byte) (size >> 24),

				/* Reserved */
				0x00, 0x00, 0x00, 0x00,

				/* BitMap Data Offset */
				0x36, 0x00, 0x00, 0x00
		/* End */
		};

		return buffer;
	}

	private Bitmap getScaledImage(Bitmap figure) {
		Matrix matrix = new Matrix();
		float bitmapWidth = figure.getWidth();
		float bitmapHeight = figure.getHeight();
		float resultWidth = 576;
		// The scale is set by width alone, so the aspect ratio is kept. For example, a 1152x800
		// source gives 0.5 and becomes 576x400; a fractional height is truncated by the int cast.
		float scalePercent = resultWidth / bitmapWidth;
		matrix.postScale(scalePercent, scalePercent);
		Bitmap resizeBmp = Bitmap.createBitmap(576,
				(int) (bitmapHeight * scalePercent),
				Bitmap.Config.ARGB_8888);
		Bitmap tmpBitmap = Bitmap.createBitmap(figure, 0, 0, figure.getWidth(), figure.getHeight(), matrix, true);

		// Drawing the scaled copy onto an exact 576-wide ARGB_8888 canvas fixes the output width
		// and pixel format, whatever rounding createBitmap applied.
		Canvas canvasTmp = new Canvas(resizeBmp);
		canvasTmp.drawBitmap(tmpBitmap, 0, 0, null);
		tmpBitmap.recycle();
		return resizeBmp;
	}

	private byte[] addBMP_RGB_888(int b[], int w, int h) {
		int k, i, j;
		k = b.length;
		System.out.println(b.length);
		byte[] temp = new byte[w * h * 4];
		
		int pos = 0;
		
		/* Rows are written bottom-up, each pixel as B, G, R, A bytes */
		for (i = k - 1; i >= w - 1; i -= w) {
			for (j = i - w + 1; j <= i; j++) {
				temp[pos] = (byte) (b[j] >> 0);
				temp[pos + 1] = (byte) (b[j] >> 8);
				temp[pos + 2] = (byte) (b[j] >> 16);
				temp[pos + 3] = (byte) (b[j] >> 24);

				pos = pos + 4;
			}
		}
		return temp;
	}

	public byte[] createBMPBuffer(Bitmap bitmap) {
		// The parameter is replaced by the scaled copy. Only that copy is recycled below, so the
		// caller's bitmap is left untouched.
		bitmap = getScaledImage(bitmap);
		int w, h;
		w = bitmap.getWidth();
		h = bitmap.getHeight();

		int pixels[] = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		byte[] imagedata = addBMP_RGB_888(pixels, w, h);
		byte[] heades = addBMPImageHeader(imagedata.length + 54);
		byte[] imageinfos = addBMPImageInfosHeader(w, h);

		byte[] bmpdata = new byte[heades.length + imageinfos.length
				+ imagedata.length];

		System.arraycopy(heades, 0, bmpdata, 0, heades.length);
		System.arraycopy(imageinfos, 0, bmpdata, heades.length,
				imageinfos.length);
		System.arraycopy(imagedata, 0, bmpdata, heades.length
				+ imageinfos.length, imagedata.length);

		bitmap.recycle();

		return bmpdata;

	}
}
