package com.draveto.summer.util;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import java.io.File;

public class FileUtils {
	private String debugPath;

	public static String getMetaDataValue(Context arg0, String arg1) {
		return null;
	}

	public static String getMetaDataValue(SuperSummerActivity arg0, String arg1) {
		return null;
	}

	public static String getPersonalPath(SuperSummerActivity arg0, String arg1) {
		return null;
	}

	public static void deleteDirectory(String arg0) {
	}

	public static void copyDirectiory(String arg0, String arg1) {
	}

	public static void CopyAssetsDir(Activity arg0, String arg1, String arg2) {
	}

	public static String getPersonalPath(Context arg0, String arg1) {
		return null;
	}

	public static String getPersonalPath(Activity arg0, String arg1) {
		return null;
	}

	public static void setDebugPath(String arg0) {
	}

	public static String getZipPassword() {
		return null;
	}

	public static String getPersonalPath(FragmentActivity arg0, String arg1) {
		return null;
	}

	public static String getMetaDataValue(Activity arg0, String arg1) {
		return null;
	}

	public static String getStorageDirectory(Context arg0) {
		return null;
	}

	public static String getMIMEType(File arg0) {
		return null;
	}
}
