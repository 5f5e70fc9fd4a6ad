package com.galnovex.uap.um.control.zxingtwodcode;

import android.graphics.Bitmap;

/**
 * Told when the code scanner has read a code: its format name, its text and the scanned image.
 */
public interface OnDecodeCompletionListener {
	void onDecodeCompletion(String barcodeFormat, String barcode, Bitmap bitmap);
}
