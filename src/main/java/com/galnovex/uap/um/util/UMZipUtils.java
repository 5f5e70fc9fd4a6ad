package com.galnovex.uap.um.util;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.runtime.RTHelper;

import net.lingala.zip4j.core.ZipFile;

import java.util.zip.ZipException;

/**
 * Unpacks the zip "zipfile" into the folder "unzippath" (with "password" when given), then runs
 * the page's callback.
 */
public class UMZipUtils {

	public static void upZipFile(UMEventArgs args) throws ZipException, java.io.IOException {
		try {
			ZipFile zip = new ZipFile(args.getString("zipfile", ""));
			String password = args.getString("password", "");
			if (zip.isEncrypted() && password.length() > 0) {
				zip.setPassword(password.toCharArray());
			}
			zip.extractAll(args.getString("unzippath", ""));
		} catch (net.lingala.zip4j.exception.ZipException e) {
			throw new ZipException(e.getMessage());
		}
		RTHelper.execCallBack(args);
	}
}
