package com.galnovex.uap.um.control.image;

import android.graphics.Bitmap;

/**
 * Receives an image that was loaded off the main thread.
 */
public interface ImageLoaderCallback {
	void callback(Bitmap bitmap);
}
