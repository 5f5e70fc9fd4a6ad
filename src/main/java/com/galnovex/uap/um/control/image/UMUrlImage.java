package com.galnovex.uap.um.control.image;

import android.content.Context;

import com.galnovex.uap.um.control.UMImage;

/**
 * An image control whose bound value is the address of its picture ("src").
 */
public class UMUrlImage extends UMImage {
	public UMUrlImage(Context context) {
		super(context);
	}
}
