package com.galnovex.emm.util;

import java.io.File;

/**
 * File helpers of the EMM module.
 */
public class YYFileUtil {

	/** Deletes a file, or a folder with all it holds. */
	public static void deleteFileDir(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFileDir(child);
			}
		}
		file.delete();
	}
}
