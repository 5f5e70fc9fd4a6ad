package com.galnovex.uap.um.util;

import android.graphics.Bitmap;

public class XBitmapUtil {
	public static Bitmap getBitmap(UMActivity arg0, String arg1) {
		return null;
	}
}
