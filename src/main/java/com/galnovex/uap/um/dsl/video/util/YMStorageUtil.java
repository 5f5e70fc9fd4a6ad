package com.galnovex.uap.um.dsl.video.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where recorded media are kept.
 */
public class YMStorageUtil {

	public static boolean isSdcardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** The app's folder for recordings (made when missing). */
	public static File getAudioPath(Context context) {
		File base = context.getExternalFilesDir(null);
		if (base == null) {
			base = context.getFilesDir();
		}
		File dir = new File(base, "record");
		dir.mkdirs();
		return dir;
	}
}
