package com.galnovex.uap.emm.core.appcenter;

import android.text.TextUtils;

import java.io.File;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

/**
 * Unpacks a (possibly password-protected) zip into a folder.
 */
public class CompressUtil {

	public static void unzip(File zip, String destDir, String password) throws ZipException {
		ZipFile zipFile = new ZipFile(zip);
		if (!zipFile.isValidZipFile()) {
			throw new ZipException("not a zip file: " + zip);
		}
		File dir = new File(destDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		if (zipFile.isEncrypted() && !TextUtils.isEmpty(password)) {
			zipFile.setPassword(password.toCharArray());
		}
		zipFile.extractAll(destDir);
	}
}
