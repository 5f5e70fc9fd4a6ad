/*
 * Installs and updates app packages on device storage. upZipFile empties a target folder and seeds
 * it, either from a bundled asset archive on a fresh install or from the previous install's folder
 * on an update. It then extracts the downloaded archive over that folder. Extraction here and in
 * upZipFilesyAssets resolves each entry's canonical path and skips any entry that lands outside
 * the target folder. getFile turns relative paths into paths under the app's files directory,
 * copyAssetsFile stages asset archives on disk before they are unpacked, and checkVersion compares
 * dotted version strings part by part.
 */
package com.galnovex.uap.emm.core.appcenter.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.galnovex.emm.data.YYUDALoca;
import com.galnovex.emm.util.LogMa;
import com.galnovex.emm.util.StringUtils;
import com.galnovex.emm.util.YYFileUtil;
import com.galnovex.uap.emm.core.AppCenterManager;
import com.galnovex.uap.emm.core.appcenter.CompressUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class AppHelper {

	private static final String TAG = "AppHelper";
	/**
	 * Asset tried first on a fresh install; it is unzipped with a password read by reflection.
	 */
	private static final String PUBLIC_RES_PATH = "public.zip";
	private static final String PUBLIC_OLD_RES_PATH = "public/www.zip";
	private static final String APP_DEST_DIR = "/www/html";

	public static boolean isWebApp(String apptype) {
		// Only the codes "1" and "5" count as web apps; a null apptype throws
		// NullPointerException.
		boolean result = apptype.equals("1") || apptype.equals("5");
		return result;
	}

	/*
	 * 检测是否需要更新
	 */
	public static boolean checkVersion(String versionOld, String versionNew) {
		// A missing version on either side means no update is reported.
		if (StringUtils.isEmpty(versionOld) || StringUtils.isEmpty(versionNew)) {
			return false;
		}
		String[] newStrVersion = versionNew.split("\\.");
		String[] oldStrVersion = versionOld.split("\\.");
		int value = -1;
		// Returns true at the first part where the new number is larger, or when the new version
		// has more parts than the old. For example, old "1.2" and new "1.10" compare 1 with 1,
		// then 10 with 2, so the result is true, while "1.2" against "1.2" runs out of parts and
		// returns false.
		for (int i = 0; i < newStrVersion.length; i++) {
			if (oldStrVersion.length <= i) {
				return true;
			}
			value = getValue(oldStrVersion[i]);
			int tempvalue = getValue(newStrVersion[i]);
			if (tempvalue > value) {
				return true;
			} else {
				continue;
			}
		}
		return false;
	}

	/**
	 * Non-numeric parts such as "beta" become -1, so any numeric part on the other side compares
	 * larger.
	 */
	private static int getValue(String version) {
		int val = -1;
		try {
			val = Integer.valueOf(version);
		} catch (Exception e) {
			val = -1;
		}
		return val;
	}

	/**
	 * 解压zip到指定的路径
	 * 
	 * @throws ZipException
	 *             压缩文件有损坏或者不能解压
	 */
	public static void upZipFile(Context context, HashMap<String, String> map, ZipFile zipFile, boolean isUpdatingApp, boolean isSilent)
			throws ZipException {
		BufferedOutputStream out;
		BufferedInputStream in;
		// The target folder and the previous install folder come from the caller's map; removing
		// ".." strips parent-directory steps from the folder path.
		String zipFolder = map.get("folderpath");
		String tempOldPath = map.get("oldPath");
		if (!StringUtils.isEmpty(zipFolder))
			zipFolder = zipFolder.replace("..", "");
		// A null folderpath reaches getFile and throws NullPointerException at trim.
		File f = AppHelper.getFile(context, zipFolder);
		in = null;
		out = null;
		// An existing folder is deleted and recreated, so each install starts from an empty folder
		// before seeding.
		if (!f.exists()) {
			f.mkdirs();
		} else {
			umDeleteDir(zipFolder);
			f.mkdirs();
		}
		// A fresh install seeds the folder with the bundled public resources. Updates and silent
		// upgrades instead seed it from the previous install, so files absent from the new archive
		// are kept.
		if (!isUpdatingApp && !isSilent) {
			String unzipCipher;
			try {
				// The unzip password is a public static String field read by reflection; if the
				// class or field is missing, an error is logged and no public resources are
				// unpacked.
				Class cls = Class.forName("com.draveto.summer.security.SummerSecretKey");
				Field field = cls.getField("APPLICATION_ZIP");
				Object object = field.get(null);
				unzipCipher = (String) object;
				// 先解压public.zip
				File oldpublicfile = copyAssetsFile(context, PUBLIC_RES_PATH, new File(zipFolder));
				CompressUtil.unzip(oldpublicfile.getAbsoluteFile(), zipFolder, unzipCipher);
				File publicfile = new File(zipFolder + "/" + PUBLIC_RES_PATH);
				if (publicfile.exists()) {
					publicfile.delete();
				}
			} catch (IOException e) {
				// An IOException, for example a missing asset, switches to the older archive,
				// which is unpacked without a password; failures there are only printed.
				e.printStackTrace();
				try {
					File oldpublicfile = copyAssetsFile(context, PUBLIC_OLD_RES_PATH, new File(zipFolder));
					// 先解压public/www.zip
					upZipFilesyAssets(context, oldpublicfile.getAbsolutePath(), zipFolder);
					if (oldpublicfile.exists()) {
						oldpublicfile.delete();
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}

			} catch (ClassNotFoundException e) {
				Log.e("error", "解压密码类不存在");
			} catch (NoSuchFieldException e) {
				Log.e("error", "解压密码不存在");
			} catch (IllegalAccessException e) {
				Log.e("error", "解压密码获取失败");
			} catch (net.lingala.zip4j.exception.ZipException e) {
				Log.e("error", "解压失败");
			}

		} else {
			if (isSilent) {
				// A silent upgrade copies the recorded old location into the www subfolder, then
				// saves that old location under the same key with summer_old appended.
				String silentOldPath = YYUDALoca.getAppLoca(context, CommonUtils.silentUpgradeKey(context));
				copyFolder(silentOldPath, zipFolder + "/www/");
				YYUDALoca.setAppLoca(context, CommonUtils.silentUpgradeKey(context) + "summer_old", silentOldPath);
			} else {
				boolean copied = true;
				if (!TextUtils.isEmpty(tempOldPath)) {
					// With no old path the copy counts as done; the old folder is deleted only
					// after a fully successful copy, so a failed copy leaves the previous install
					// in place.
					copied = copyFolderChecked(tempOldPath, zipFolder);
				}
				if (copied && AppCenterManager.fileIsExists(tempOldPath)) {
					File fromDir = new File(tempOldPath);
					YYFileUtil.deleteFileDir(fromDir);
				}
			}
		}
		File saveFileDir = new File(f.getPath());
		Enumeration<?> entries = zipFile.entries();
		try {
			while (entries.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				String zipEntryName = entry.getName();
				String outPath = (saveFileDir.getAbsolutePath() + "/" + zipEntryName);
				// Entries whose canonical path falls outside the target, such as names containing
				// ../, are logged and skipped instead of written.
				if (!isInsideDir(saveFileDir, outPath)) {
					LogMa.i(TAG, "跳过目录外的解压条目 - " + zipEntryName);
					continue;
				}
				// 判断路径是否存在,不存在则创建文件路径
				if (entry.isDirectory()) {
					File file = new File(outPath);
					LogMa.i(TAG, "正在创建解压目录 - " + zipEntryName);
					if (!file.exists()) {
						file.mkdirs();
					}
					continue;
				} else {
					LogMa.i(TAG, "正在创建解压文件 - " + zipEntryName);
					// Parent directories are created for file entries because an archive need not
					// list a directory entry before its files.
					String dir = outPath.substring(0, outPath.lastIndexOf("/"));
					File file = new File(dir);
					if (!file.exists()) {
						file.mkdirs();
					}
				}
				// 输出文件路径信息
				try {
					// A write failure on one entry is swallowed, so the method still returns
					// normally, leaving that file missing or partial.
					out = new BufferedOutputStream(new FileOutputStream((saveFileDir.getAbsolutePath() + "/" + zipEntryName)), 3);
					in = new BufferedInputStream(zipFile.getInputStream(entry));
					int temp = 0;
					byte[] by = new byte[1024];
					temp = in.read(by);
					while (temp != -1) {
						out.write(by, 0, temp);
						temp = in.read(by);
					}
				} catch (IOException e) {
					// 单个文件写入失败时继续解压后续条目
				} finally {
					if (out != null) {
						out.flush();
						out.close();
					}
					if (in != null) {
						in.close();
					}
				}
			}
		} catch (IOException e) {
			// IOExceptions outside the per-entry block, including those from canonical path
			// lookups and stream closing, are rethrown as ZipException with the original as cause;
			// the archive is closed in every case.
			Log.d("ZipIOException", Log.getStackTraceString(e));
			ZipException ze = new ZipException(e.getMessage());
			ze.initCause(e);
			throw ze;
		} finally {
			try {
				zipFile.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 复制文件夹
	 */
	public static void copyFolder(String srcFolderDir, String dstFolderDir) {
		// The success flag is discarded; callers that need it use copyFolderChecked.
		copyFolderChecked(srcFolderDir, dstFolderDir);
	}

	/**
	 * Copies the folder and returns false if any part of the copy failed.
	 */
	private static boolean copyFolderChecked(String srcFolderDir, String dstFolderDir) {
		// Copies regular files and recurses into subfolders, combining results with &= so one
		// failed subfolder makes the whole call false. A source that isn't a directory makes
		// list() return null, and the resulting exception is caught and reported as false.
		boolean copied = true;
		try {
			(new File(dstFolderDir)).mkdirs();// 如果文件夹不存在 则建立新文件夹
			File folder = new File((srcFolderDir));
			String[] file = folder.list();
			File temp = null;
			for (int i = 0; i < file.length; i++) {
				if (srcFolderDir.endsWith(File.separator)) {
					temp = new File(srcFolderDir + file[i]);
				} else {
					temp = new File(srcFolderDir + File.separator + file[i]);
				}
				if (temp.isFile()) {
					FileInputStream input = new FileInputStream(temp);
					try {
						// A destination file with the same name is overwritten.
						FileOutputStream output = new FileOutputStream(dstFolderDir + "/" + (temp.getName()).toString());
						try {
							byte[] b = new byte[1024 * 5];
							int len;
							while ((len = input.read(b)) != -1) {
								output.write(b, 0, len);
							}
							output.flush();
						} finally {
							output.close();
						}
					} finally {
						input.close();
					}
				}
				if (temp.isDirectory()) {// 如果是子文件夹
					copied &= copyFolderChecked(srcFolderDir + "/" + file[i], dstFolderDir + "/" + file[i]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return copied;
	}

	private static boolean isInsideDir(File baseDir, String path) throws IOException {
		String base = baseDir.getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		// Compares canonical paths, which resolve .. and symbolic links; the separator is appended
		// so that /data/app2/x isn't taken as inside /data/app.
		return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}

	public static void umDeleteDir(String path) {
		File dir = new File(path);
		// Missing paths and plain files are left alone and only logged.
		if (!dir.exists() || dir.isFile()) {
			Log.i("tag", "不存在" + path + "目录，删除失败！");
			return;
		}
		// Deletes depth-first, because File.delete removes only empty directories.
		for (File file : dir.listFiles()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				umDeleteDir(file.toString());
			}
		}
		dir.delete();
		Log.i("tag", "该目录成功删除！");
	}

	public static File getFile(Context context, String path) {
		String wPath = path.trim();
		// Relative paths are placed under the app's private files directory, so "apps/a" becomes
		// filesDir + "/apps/a"; the parent directories are created, but the file or folder itself
		// is not.
		if (!wPath.startsWith("/")) {
			String key = context.getFilesDir().getAbsolutePath();
			if (!key.endsWith("/")) {
				key = key + "/";
			}
			wPath = key + wPath;
		}
		File f = new File(wPath);
		File parentFile = f.getParentFile();
		parentFile.mkdirs();
		return f;
	}

	public static File copyAssetsFile(Context context, String sourcePath, File dirFile) throws IOException {
		AssetManager am = context.getAssets();
		InputStream is = am.open(new File(sourcePath).getPath());
		try {
			String fileName;
			if (-1 != sourcePath.indexOf("/")) {
				fileName = sourcePath.substring(sourcePath.indexOf("/"));
			} else {
				fileName = sourcePath;
			}
			File file = new File(dirFile, fileName);
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[1024];
				int len;
				while ((len = is.read(buffer)) != -1) {
					// A zero-length read falls back to a single-byte read, so the loop either
					// advances or stops at end of stream.
					if (len != 0) {
						out.write(buffer, 0, len);
					} else {
						int key = is.read();
						if (key < 0) {
							break;
						}
						out.write(key);
					}
				}
			} finally {
				out.close();
			}
			return file;
		} finally {
			is.close();
		}
	}

	@SuppressWarnings("resource")
	public static void upZipFilesyAssets(Context context, String zipPatch, String outPath) throws IOException, FileNotFoundException, ZipException {
		// Both paths go through getFile, so relative ones resolve under the files directory.
		File srcFile = getFile(context, zipPatch);
		File saveFileDir = getFile(context, outPath);
		if (!saveFileDir.exists()) {
			saveFileDir.mkdirs();
		}
		ZipFile zipFile = null;
		// From API 24 the archive is opened with GBK so that entry names in that encoding decode
		// correctly; older versions use the default UTF-8 decoding.
		if (android.os.Build.VERSION.SDK_INT >= 24) {
			Charset gbk = Charset.forName("gbk");
			zipFile = new ZipFile(srcFile, gbk);
		} else {
			zipFile = new ZipFile(srcFile);
		}
		try {
			Enumeration<?> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				String zipEntryName = entry.getName();
				String temProjectPath = (saveFileDir.getAbsolutePath() + "/" + zipEntryName);
				if (!isInsideDir(saveFileDir, temProjectPath)) {
					System.out.println("跳过目录外的解压条目 - " + zipEntryName);
					continue;
				}
				// 判断路径是否存在,不存在则创建文件路径
				if (entry.isDirectory()) {
					File file = new File(temProjectPath);
					System.out.println("正在创建解压目录 - " + zipEntryName);
					if (!file.exists()) {
						file.mkdirs();
					}
					continue;
				} else {
					System.out.println("正在创建解压文件 - " + zipEntryName);
					String dir = temProjectPath.substring(0, temProjectPath.lastIndexOf("/"));
					File file = new File(dir);
					if (!file.exists()) {
						file.mkdirs();
					}
				}
				// Unlike upZipFile, any read or write error here ends the extraction and
				// propagates, after the streams and the archive have been closed.
				OutputStream os = new BufferedOutputStream(new FileOutputStream((saveFileDir.getAbsolutePath() + "/" + zipEntryName)), 3);
				try {
					InputStream is = new BufferedInputStream(zipFile.getInputStream(entry));
					try {
						int readLen = 0;
						byte[] buf1 = new byte[1024];
						while ((readLen = is.read(buf1)) != -1) {
							os.write(buf1, 0, readLen);
						}
					} finally {
						is.close();
					}
				} finally {
					os.close();
				}
			}
		} finally {
			if (null != zipFile) {
				zipFile.close();
			}
		}
	}
}
