/*
 * Resolves the folder for checking files through the app's storage path and caches it for later
 * calls.
 */
package com.selrivo.youpu.app.checking.util;

import com.galnovex.chaoke.base.esn.util.StorageUtil;

import java.io.File;

public class CheckinStorage {
	private static String folderName = "Checking";
	private static File storageDir;

	/**
	 * Asks StorageUtil for the "Checking" folder only once and caches the File. It still checks
	 * existence on every call and recreates the folder with mkdirs if it was removed.
	 */
	public static String getCheckingDir() {
		if (storageDir == null) {
			storageDir = StorageUtil.getStoragePath(folderName);
		}
		if (!storageDir.exists()) {
			storageDir.mkdirs();
		}
		return storageDir.getAbsolutePath();
	}
}
