package com.galnovex.emm.util.image;

import android.content.Context;
import android.graphics.Bitmap;

public class YYBitmapUtil {
	public static Bitmap getBitmap(Context arg0, String arg1) {
		return null;
	}
}
