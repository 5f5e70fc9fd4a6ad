package com.galnovex.uap.um.control.imageview;

import android.content.Context;
import android.util.AttributeSet;

import uk.co.lanravex.ImageAttacher;
import uk.co.lanravex.d;

/**
 * An image of the image flipper that can be zoomed by pinch and double tap (the app's zoomable
 * image view).
 */
public class PhotoView extends d {
	public PhotoView(Context context) {
		super(context);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPhotoTapListener(ImageAttacher.OnPhotoTapListener listener) {
		getAttacher().setOnPhotoTapListener(listener);
	}
}
