package com.galnovex.emm.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Images by path: a file, a "file://" url or an asset ("/android_asset/..."); null when missing.
 */
public class YYBitmapUtil {

	public static Bitmap getBitmap(Context context, String path) {
		if (path == null || path.length() == 0) {
			return null;
		}
		if (path.startsWith("file://")) {
			path = path.substring("file://".length());
		}
		if (path.startsWith("/android_asset/")) {
			try {
				InputStream in = context.getAssets().open(path.substring("/android_asset/".length()));
				try {
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				return null;
			}
		}
		return BitmapFactory.decodeFile(path);
	}
}
