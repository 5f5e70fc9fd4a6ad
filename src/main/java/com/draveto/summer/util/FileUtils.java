package com.draveto.summer.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.draveto.summer.resource.SummerRes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files of the summer runtime: where the light app's pages are, the application's meta-data,
 * copying and deleting folders.
 */
public class FileUtils {
	private static final String ASSET_WWW = "/android_asset/www/";
	private static String debugPath = null;

	/** Pages are loaded from this folder instead of the installed app (debug start). */
	public static void setDebugPath(String path) {
		debugPath = path;
	}

	/** Password of the packaged www zips; they carry none. */
	public static String getZipPassword() {
		return "";
	}

	/**
	 * The folder of the light app's pages: "url" gives it as a file:// url, anything else as a
	 * path. The debug folder wins, then the installed app folder, then the packaged assets.
	 */
	public static String getPersonalPath(Context context, String type) {
		String base;
		if (debugPath != null && debugPath.length() > 0) {
			base = debugPath.endsWith("/") ? debugPath : debugPath + "/";
		} else if (new File(SummerRes.getWebAppLoction() + "/www").exists()) {
			base = SummerRes.getWebAppLoction() + "/www/";
		} else {
			base = ASSET_WWW;
		}
		return "url".equals(type) ? "file://" + base : base;
	}

	/** The application's meta-data value of key as text, "" when there is none. */
	public static String getMetaDataValue(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			if (meta != null && meta.get(key) != null) {
				return String.valueOf(meta.get(key));
			}
		} catch (PackageManager.NameNotFoundException e) {
			// own package: always there
		}
		return "";
	}

	public static String getStorageDirectory(Context context) {
		File dir = Environment.getExternalStorageDirectory();
		if (dir == null) {
			dir = context.getFilesDir();
		}
		return dir.getAbsolutePath() + "/";
	}

	public static String getMIMEType(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		if (dot >= 0) {
			String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
			if (type != null) {
				return type;
			}
		}
		return "*/*";
	}

	public static void openFileToSys(String path, Context context, String mimeType) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(path)), mimeType);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ToastUtils.showShort(context, "没有可以打开此文件的应用");
		}
	}

	public static void deleteDirectory(String path) {
		if (path == null) {
			return;
		}
		delete(new File(path));
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	/** Copies the folder src into dst (made when missing), overwriting files of the same name. */
	public static void copyDirectiory(String src, String dst) throws IOException {
		File from = new File(src);
		File to = new File(dst);
		to.mkdirs();
		File[] children = from.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			File target = new File(to, child.getName());
			if (child.isDirectory()) {
				copyDirectiory(child.getAbsolutePath(), target.getAbsolutePath());
			} else {
				InputStream in = new FileInputStream(child);
				try {
					copy(in, target);
				} finally {
					in.close();
				}
			}
		}
	}

	/** Copies the asset folder assetDir into the folder dst (dst/assetDir); false when a copy failed. */
	public static boolean CopyAssetsDir(Context context, String assetDir, String dst) {
		try {
			copyAssets(context, assetDir, dst);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static void copyAssets(Context context, String assetDir, String dst) throws IOException {
		AssetManager assets = context.getAssets();
		String[] names = assets.list(assetDir);
		File to = new File(dst, assetDir);
		if (names == null || names.length == 0) {
			InputStream in = assets.open(assetDir);
			try {
				copy(in, to);
			} finally {
				in.close();
			}
			return;
		}
		to.mkdirs();
		for (String name : names) {
			copyAssets(context, assetDir + "/" + name, dst);
		}
	}

	private static void copy(InputStream in, File target) throws IOException {
		target.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(target);
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		} finally {
			out.close();
		}
	}
}
