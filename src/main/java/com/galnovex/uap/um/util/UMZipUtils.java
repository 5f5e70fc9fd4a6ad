package com.galnovex.uap.um.util;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.runtime.RTHelper;
import com.galnovex.uap.um.third.ThirdControl;

import net.lingala.zip4j.core.ZipFile;

import java.util.zip.ZipException;

/**
 * Unpacks the zip "path" into the folder "folderpath" (a relative folder lies under the app's
 * files, as ThirdControl.getFile places it; with "password" when given), then runs the page's
 * callback.
 */
public class UMZipUtils {

	public static void upZipFile(UMEventArgs args) throws ZipException, java.io.IOException {
		try {
			ZipFile zip = new ZipFile(args.getString("path", ""));
			String password = args.getString("password", "");
			if (zip.isEncrypted() && password.length() > 0) {
				zip.setPassword(password.toCharArray());
			}
			zip.extractAll(ThirdControl.getFile(args.getUMActivity(), args.getString("folderpath", "")).getAbsolutePath());
		} catch (net.lingala.zip4j.exception.ZipException e) {
			throw new ZipException(e.getMessage());
		}
		RTHelper.execCallBack(args);
	}
}
