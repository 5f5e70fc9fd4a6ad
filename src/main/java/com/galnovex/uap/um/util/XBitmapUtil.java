package com.galnovex.uap.um.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A copy of an image of the page (see {@link BitmapUtil#getBitmap}) that can be drawn on.
 */
public class XBitmapUtil {

	public static Bitmap getBitmap(Context context, String path) {
		Bitmap bitmap = BitmapUtil.getBitmap(path, context);
		return bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, true);
	}
}
