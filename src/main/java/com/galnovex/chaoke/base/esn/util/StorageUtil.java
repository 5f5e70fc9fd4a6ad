/*
 * Resolves directories for logs, crash files and other app data. It prefers the app's external
 * files area and falls back to internal storage under a galnovex folder when external storage is
 * not usable. The path constants are computed once, when the class loads, through getStoragePath.
 * The three upesn paths sit directly under the shared external root and have no fallback.
 */
package com.galnovex.chaoke.base.esn.util;

import android.annotation.TargetApi;
import android.os.Environment;
import android.text.TextUtils;

import com.galnovex.chaoke.base.esn.ESNBaseApplication;

import java.io.File;

public class StorageUtil {

	public static final String GALNOVEX_DIR = "galnovex";
	/**
	 * Evaluated when the class loads, so the choice between external and internal storage is fixed
	 * by the storage state at first use of the class.
	 */
	public static final String LOG_DIR = getStoragePath("log").getAbsolutePath();
	public static final String LOGIN_LOG_PREFIX = LOG_DIR + File.separator + "login";
	public static final String CRASH_PATH = getStoragePath("crash").getAbsolutePath();;
	public static final String COLLECTION_DATA_PATH = Environment.getExternalStorageDirectory() + "/upesn/datacollection/";
	public static final String GLIDE_DATA_PATH = Environment.getExternalStorageDirectory() + "/upesn/glide/";
	public static final String AVATAR_DATA_PATH = Environment.getExternalStorageDirectory() + "/upesn/avatar/";
	@TargetApi(9)
	private static boolean isExternalStorageRemovable() {
		// Before API 9 this platform call does not exist, so storage is assumed removable, which
		// lets an unmounted state force the internal fallback.
		if (Util.hasGingerbread()) {
			return Environment.isExternalStorageRemovable();
		}
		return true;
	}

	public static File getReservedStoragePath(String subDir) {
		boolean externalStorageAvailable;
		// subDir is passed to the platform, so the external path ends in subDir itself, with no
		// galnovex level.
		File filesDir = ESNBaseApplication.getContext().getExternalFilesDir(subDir);
		// Reads as (not mounted and removable) or filesDir null, giving false. Internal
		// files/galnovex/subDir is used only then; mounted or non-removable storage keeps the
		// external path.
		externalStorageAvailable = !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && isExternalStorageRemovable() || filesDir == null ? false : true;
		if (!externalStorageAvailable){
			filesDir = new File(ESNBaseApplication.getContext().getFilesDir().getPath() + File.separator + GALNOVEX_DIR);
			// A null or empty subDir stops at the galnovex folder.
			if ( !TextUtils.isEmpty(subDir) )
				filesDir = new File(ESNBaseApplication.getContext().getFilesDir().getPath() + File.separator + GALNOVEX_DIR + File.separator + subDir);
		}
		return filesDir;
	}
	
	public static File getStoragePath(String subDir) {
		boolean externalStorageAvailable;
		// Unlike getReservedStoragePath, this adds galnovex/subDir under the app's external files
		// root; no directory is created here.
		File filesDir = ESNBaseApplication.getContext().getExternalFilesDir(null);
		externalStorageAvailable = !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && isExternalStorageRemovable() || filesDir == null ? false : true;
		String filePath;
		if (externalStorageAvailable)
			filePath = filesDir.getPath() + File.separator + GALNOVEX_DIR;
		else
			filePath = ESNBaseApplication.getContext().getFilesDir().getPath() + File.separator + GALNOVEX_DIR;
		File file;
		if ( TextUtils.isEmpty(subDir) )
			file = new File(filePath);
		else
			file = new File(filePath + File.separator + subDir);
		return file;
	}

	public static boolean hasSDCard() {
		// True only for the mounted state; read-only or removed media give false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ;
	}
}
