/*
 * Static file services for the script runtime, each taking a UMEventArgs map of named arguments.
 * Most services resolve paths through ThirdControl.getFile and then do a file, image, download,
 * upload or storage task. They report back by putting values into the args and calling
 * RTHelper.execCallBack; several also wrap their work in RTHelper.enterService/exitService.
 * Services that open another activity register a result listener on the UMActivity before starting
 * it, and the listener checks the same request code. The image services share compressBitmap,
 * magnifyBitmap and bitmap2File, and a single static Random feeds both temp-name helpers.
 */
package com.galnovex.uap.um.runtime;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.util.Base64;

import com.galnovex.uap.um.activity.DrawLayoutActivity;
import com.galnovex.uap.um.activity.XFileSelector;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.common.Common;
import com.galnovex.uap.um.core.OnUMActivityResultListener;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.download.Downloader;
import com.galnovex.uap.um.download.SimpleListener;
import com.galnovex.uap.um.file.FileUpLoader;
import com.galnovex.uap.um.lexer.UMParser;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.service.ServiceCallback;
import com.galnovex.uap.um.service.UMFileDownloadService;
import com.galnovex.uap.um.third.ThirdControl;
import com.galnovex.uap.um.util.BitmapUtil;
import com.galnovex.uap.um.util.FileHelper;
import com.galnovex.uap.um.util.SimpleCallback;
import com.galnovex.uap.um.util.UMZipUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.zip.ZipException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UMFile {

	/**
	 * Argument keys read from UMEventArgs; the image services also write PATH back so the callback
	 * sees the resolved output path.
	 */
	private static final String  PATH = "path";
	private static final String URL = "url";
	private static final String FILE_NAME = "filename";
	/**
	 * Prefix of every temp file name built by getRandomFileName and the two random-name helpers.
	 */
	private static final String UAPTEMP = "UAPTEMP_";
	public static final String UTF_8 = "UTF-8";
	private static String callBack = null;
	public static String INFTERNAL_FILE = "DownloadFile";  //默认文件下载目录
	/**
	 * Appended by getStorageDirectory, so the path it returns always ends in "/".
	 */
	private static String FILEPATH = "/";
	
	/**
	 * Shared by getExternalDirRandomFileName and getExternalStorageRandomFileName; nothing checks
	 * whether a drawn name already exists.
	 */
	private static Random mRand = new Random();
	
	/**
	 * Starts XFileSelector with the filter and start path and returns at once; the chosen file
	 * arrives later through the activity-result listener set up below.
	 */
	public static void openFileSelector(final UMEventArgs args) { // 选取文件
		RTHelper.enterService(UMFile.class, "openFileSelector", args);

		Intent i = new Intent(args.getUMActivity(), XFileSelector.class);
		i.putExtra("filter", args.getString("filter", ""));
		i.putExtra("path", args.getString("path", ""));
		final UMActivity activity = args.getUMActivity();
		// Callback name and object are captured now because the listener builds a fresh
		// UMEventArgs and never reads the original args.
		final String callback = args.getString("callback", "");
		final Object callback_object = args.get("callback_object");
		// The listener is registered before startActivityForResult so a handler is in place by the
		// time the selector returns.
		activity.setOnUMActivityResultListener(new OnUMActivityResultListener() {

			@Override
			public void onUMActivityResult(UMActivity activity, int requestCode, int resultCode, Intent data) {

				// Both request and result code must equal 0x700, the code passed to
				// startActivityForResult below; a cancel or any other result fires no callback.
				if (requestCode == 0x700 && resultCode == 0x700) {
					UMEventArgs event_args = new UMEventArgs(activity);
					// Any failure while filling or running the callback is swallowed, so the
					// script gets no error.
					try {
						event_args.put("file", data.getStringExtra("file"));
						event_args.put("callback", callback);
						event_args.put("callback_object", callback_object);
						RTHelper.execCallBack(event_args);
					} catch (Exception e) {
					}
				}

			}

		});
		
		activity.startActivityForResult(i, 0x700);

		RTHelper.exitService(UMFile.class, "openFileSelector", args);
	}

	/**
	 * Writes content to the path from getPath and returns "true" or "false", the result of
	 * FileHelper.writeToFile as text; the callback runs whatever that result was.
	 */
	public static String write(UMEventArgs args) { // 写文件
		RTHelper.enterService(UMFile.class, "write", args);

		// 编码
		String charsetName = args.getString("charset", "UTF-8");
		String content = args.getString("content", "");
		String path = getPath(args);
		String type = args.getString("type", "text");
		byte[] data = null;
		// Type "binary" means content is a list of signed byte values such as "[72, -1, 0]",
		// parsed by StringToByteArray; any other type encodes the text with charset, default
		// "UTF-8".
		if (type.equalsIgnoreCase("binary")) {
			data = StringToByteArray(content);
		} else {
			// Charset.forName throws for an unknown charset name, which leaves the method before
			// any write or callback.
			data = content.getBytes(Charset.forName(charsetName));
		}
		// The append flag is passed as given, defaulting to false.
		boolean rtn = FileHelper.writeToFile(path, args.getBoolean("append", false), data);

		RTHelper.execCallBack(args);
		RTHelper.exitService(UMFile.class, "write", args);
		return String.valueOf(rtn);
	}
	/**
	 * With path set, ThirdControl resolves it and file, if given, is added as a relative name:
	 * path "docs" and file "a.txt" test <resolved docs>/a.txt. Without path, file is used as a
	 * path of its own. Returns false when neither is set.
	 */
	public static boolean exists(UMEventArgs args){
		String filepath = "";
		if(!TextUtils.isEmpty(args.getString("path"))){//如果有设置路径，使用第三方路径设置的方案
			filepath  = ThirdControl.getFile(args.getUMActivity(), args.getString("path")) +"/";
			if(!TextUtils.isEmpty(args.getString("file"))){
				filepath  = ThirdControl.getFile(args.getUMActivity(), args.getString("path")) + "/" + args.getString("file");
			}
			if(!TextUtils.isEmpty(filepath)){
				File file = new File(filepath);
				if(file != null && file.exists()){
					return true;
				}
			}
		}
		else if(!TextUtils.isEmpty(args.getString("file"))){
			File file = new File(args.getString("file"));
			if(file != null && file.exists()){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Resolves the target the same way as exists, deletes it and reports through the callback.
	 * _status is "success" in every branch; delStatus "1" or "0" tells whether File.delete worked,
	 * and msg explains a "0".
	 */
	public static void remove(UMEventArgs args) { // 删除文件

		String filepath = "";
		if(!TextUtils.isEmpty(args.getString("path"))){//如果有设置路径，使用第三方路径设置的方案
			filepath  = ThirdControl.getFile(args.getUMActivity(), args.getString("path")) +"/";
			if(!TextUtils.isEmpty(args.getString("file"))){
				filepath  = ThirdControl.getFile(args.getUMActivity(), args.getString("path")) + "/" + args.getString("file");
			}
		}
		else if(!TextUtils.isEmpty(args.getString("file"))){
			filepath = args.getString("file");
		}
		if(!TextUtils.isEmpty(filepath)){
			File file = new File(filepath);
			if(file != null && file != null){
				// File.delete returns false for a missing file or a non-empty directory, giving
				// delStatus "0".
				boolean del = file.delete();
				if(del) {
					args.put("_status", "success");
					args.put("delStatus", "1");
				}else{
					args.put("_status", "success");
					args.put("delStatus", "0");
					args.put("msg", "删除失败");
				}
			}
		}else{
			
			args.put("_status", "success");
			args.put("delStatus", "0");
			args.put("msg", "未找到文件");
		}

		RTHelper.execCallBack(args);
	}

	/**
	 * Resolves the path argument, default "", through ThirdControl.getFile and returns its
	 * absolute form; write, read and getFileCount rely on it.
	 */
	private static String getPath(UMEventArgs args) {
		String path = args.getString("path", "");
		File f = ThirdControl.getFile(args.getUMActivity(), path);
		return f.getAbsolutePath();

	}

	/**
	 * Drops one leading "[" and one trailing "]", trims, then splits on commas, so "[1, -2,3]"
	 * gives {1, -2, 3}. Brackets are checked before trimming, so a leading space keeps "[" in the
	 * first item. Every item must fit Byte's range -128..127 or Byte.valueOf throws
	 * NumberFormatException. An empty input or "[]" leaves one empty item and also throws.
	 */
	public static byte[] StringToByteArray(String input) {
		if (input.startsWith("["))
			input = input.substring(1);
		if (input.endsWith("]"))
			input = input.substring(0, input.length() - 1);
		input = input.trim();
		String[] arr = input.split(",");
		byte[] bs = new byte[arr.length];
		for (int i = 0; i < arr.length; i++) {
			bs[i] = Byte.valueOf(arr[i].trim());
		}

		return bs;

	}

	/**
	 * Reads the whole file at getPath, decodes it with charset, binds the text into the activity
	 * context, then runs the callback and returns the text.
	 */
	public static String read(UMEventArgs args) { // 读文件
		RTHelper.enterService(UMFile.class, "read", args);

		// 编码
		String charsetName = args.getString("charset", "UTF-8");

		// 读文件
		String path = getPath(args);
		String bindField=args.getString("bindfield", "content");
		byte[] data = FileHelper.readFromFile(path);
		String content = "";
		// A null result from FileHelper.readFromFile leaves content as "", which is still bound
		// and returned.
		if(data!=null){
			content = new String(data, Charset.forName(charsetName));
		}
		// The default bindfield is "content"; when it resolves to empty, nothing is bound but the
		// text is still returned.
		if(!TextUtils.isEmpty(bindField)){
			args.getUMActivity().getUMContext().setValue(bindField, content);
		}
		RTHelper.execCallBack(args);
		RTHelper.exitService(UMFile.class, "read", args);
		
		return content;
	}

	/**
	 * Deletes a file or a folder without a callback. args.check runs on PATH before the path is
	 * read.
	 */
	public static void delete(UMEventArgs args) { // 删除文件（夹）
		args.check(PATH);
		String dest = args.getString(PATH);
		// Paths not starting with /data/data are taken relative to getFilesDir, so "cache/x"
		// becomes <files dir>/cache/x.
		if(!dest.startsWith("/data/data")){
			dest = getFilesDir(args) + "/" +dest;
		}
		File file = new File(dest);
		// Only a regular file goes to umDelFile; a directory or a missing path goes to
		// umDeleteDir.
		if (file.isFile())
			FileHelper.umDelFile(dest);
		else
			FileHelper.umDeleteDir(dest);
	}

	public static void createDir(UMEventArgs args) {
		RTHelper.enterService(UMFile.class, "createDir", args);
		args.check(PATH);
		// Unlike delete and isExists, the path is handed to umCreateDir unresolved.
		FileHelper.umCreateDir(args.getString(PATH));
		RTHelper.exitService(UMFile.class, "createDir", args);
	}

	/**
	 * Returns callback_object itself when it is a ServiceCallback, popping it from args first.
	 * When it is absent or of any other type, it builds a new UMFileDownloadService bound to the
	 * activity and these args.
	 */
	public static ServiceCallback getServiceCallback(UMEventArgs args) {
		ServiceCallback callback = null;
		Object callbackObject = args.get("callback_object");
		if (callbackObject == null)
			callback = new UMFileDownloadService(args.getUMActivity(), args);
		else {
			if (callbackObject instanceof ServiceCallback) {
				// 我下载了两个是否会产生影响
				args.popString("callback_object", "");
				callback = (ServiceCallback) callbackObject;

			} else {
				callback = new UMFileDownloadService(args.getUMActivity(), args);
			}
		}
		return callback;
	}

	/**
	 * Adds "." and suffix unless the trimmed, lower-cased name already ends with suffix.
	 * ("Photo.JPG", "jpg") stays "Photo.JPG" and ("report", "pdf") becomes "report.pdf".
	 * ("reportpdf", "pdf") is also left unchanged, since no dot is required. The suffix is
	 * compared as given, so an upper-case suffix never matches.
	 */
	public static String joinFileName(String fileName, String suffix) { // 拼接文件名+后缀
		fileName = fileName.trim();
		if (!fileName.toLowerCase().endsWith(suffix)) {
			return fileName + "." + suffix;
		} else {
			return fileName;
		}
	}

	/**
	 * Decodes the image at path and saves it into an album folder named albumTitle, defaulting to
	 * the package name. Results go through a fresh UMEventArgs holding only callback,
	 * callback_object, msg, error and success. Returns "SUCCESS", "error" or the not-found
	 * message.
	 */
	public static String saveImageToAlbum(UMEventArgs args) { // 保存图片到相册
		String path = args.getString("path");
		String albumTitle = args.getString("albumTitle");
		if (TextUtils.isEmpty(albumTitle)) {
			albumTitle = args.getUMActivity().getPackageName();
		}
		// Takes everything after the last "/", so "/a/b/pic.png" gives "pic.png"; a path without
		// "/" is used whole because lastIndexOf returns -1.
		String fileName = path.substring(path.lastIndexOf("/") + 1, path.length());
		UMEventArgs target_args = new UMEventArgs(args.getUMActivity());
		target_args.put("callback", args.getString("callback"));
		target_args.put("callback_object", args.get("callback_object"));
		Bitmap bitmap = null;
		// A decode exception is swallowed and handled like a missing file through the null check
		// below.
		try {
			bitmap = BitmapUtil.newFile(args.getUMActivity(), path);
		} catch (Exception e) {
		}
		if (bitmap == null) {
			target_args.put("msg", "没有找到：" + path);
			target_args.put("error", "没有找到：" + path);
			target_args.put("success", Boolean.valueOf(false));
			RTHelper.execCallBack(target_args);
			return "没有找到：" + path;
		}
		if (saveImageToGallery(args.getUMActivity(), bitmap, albumTitle, fileName)) {
			target_args.put("msg", "保存成功");
			target_args.put("success", Boolean.valueOf(true));
			RTHelper.execCallBack(target_args);
			return "SUCCESS";
		} else {
			target_args.put("msg", "保存失败");
			target_args.put("error", "保存失败");
			target_args.put("success", Boolean.valueOf(false));
			RTHelper.execCallBack(target_args);
			return "error";
		}
	}

	/**
	 * Writes the bitmap as JPEG at quality 60 into <external storage>/<albumTitle>/<fileName>,
	 * keeping the source name even if its extension is not .jpg. It then broadcasts a media-scan
	 * intent for the file. Returns true only when compress reports success; an IOException gives
	 * false.
	 */
	private static boolean saveImageToGallery(Context context, Bitmap bitmap, String albumTitle, String fileName) {
		boolean result = false;
		String albumPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + albumTitle;
		File albumDir = new File(albumPath);
		if (!albumDir.exists()) {
			// mkdir creates only the last path level, so the external storage root must already
			// exist.
			albumDir.mkdir();
		}
		File file = new File(albumDir, fileName);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			boolean compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
			fos.flush();
			fos.close();
			// 通知媒体库扫描新图片
			Uri uri = Uri.fromFile(file);
			// The scan broadcast goes out even when compress returned false.
			context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
			if (compressed) {
				result = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * From API 19, MediaScannerConnection scans the path directly. Older releases get a broadcast:
	 * MEDIA_MOUNTED on the external storage root for a directory, or MEDIA_SCANNER_SCAN_FILE for a
	 * single file. A null path does nothing.
	 */
	public static void notifyFileSystemChanged(Activity activity, String path) { // 通知媒体库文件变化
		if (path == null) {
			return;
		}
		File file = new File(path);
		if (Build.VERSION.SDK_INT >= 19) {
			MediaScannerConnection.scanFile(activity, new String[]{path}, null, null);
		} else {
			Intent intent;
			if (file.isDirectory()) {
				intent = new Intent("android.intent.action.MEDIA_MOUNTED");
				intent.setClassName("com.android.providers.media",
						"com.android.providers.media.MediaScannerReceiver");
				intent.setData(Uri.fromFile(Environment.getExternalStorageDirectory()));
				Log.v("notifyFileSystemChanged", "directory changed, send broadcast:" + intent.toString());
			} else {
				intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
				intent.setData(Uri.fromFile(new File(path)));
				Log.v("notifyFileSystemChanged", "file changed, send broadcast:" + intent.toString());
			}
			activity.sendBroadcast(intent);
		}
	}

	/**
	 * Copies from to to and reports by return value, "SUCCESS" or an "ERROR - ..." text, rather
	 * than by exception or callback. from is first expanded with UMParser.parseExpr. An existing
	 * destination is kept unless override is true.
	 */
	public static String copyFile(UMEventArgs args) { // 复制文件
		RTHelper.enterService(UMFile.class, "copyFile", args);
		String from = args.getString("from");
		String to = args.getString("to");
		boolean override = args.getBoolean("override", false);
		if (TextUtils.isEmpty(from)) {
			return "ERROR - from is empty";
		}
		if (TextUtils.isEmpty(to)) {
			return "ERROR - to is empty";
		}
		UMActivity activity = args.getUMActivity();
		String src = new UMParser().parseExpr(from, activity);
		boolean isAsset = false;
		File srcFile = null;
		if (src.startsWith("file:///android_asset/")) {
			isAsset = true;
		} else {
			srcFile = ThirdControl.getFile(activity, src);
		}
		// Asset sources skip this check because srcFile stays null; a missing asset surfaces as an
		// exception in the copy loop and returns its message.
		if (srcFile != null && !srcFile.exists()) {
			return "ERROR - " + src + " is not exists";
		}
		File destFile = ThirdControl.getFile(activity, to);
		if (!override && destFile.exists()) {
			return "ERROR - " + to + " has exists";
		}
		InputStream in = null;
		FileOutputStream fos = null;
		try {
			if (isAsset) {
				in = activity.getClass().getResourceAsStream("/assets/" + src.replace("file:///android_asset/", ""));
			}
			if (srcFile != null) {
				in = new FileInputStream(srcFile);
			}
			fos = new FileOutputStream(destFile);
			byte[] bytes = new byte[1444];
			int len = 0;
			while ((len = in.read(bytes)) != -1) {
				fos.write(bytes, 0, len);
			}
			fos.flush();
			fos.close();
			in.close();
		} catch (Exception e) {
			return "ERROR - " + e.getMessage();
		} finally {
			// Runs after the explicit close calls as well, covering the exception path; closing
			// these streams twice is harmless.
			closeQuietly(in);
			closeQuietly(fos);
		}
		RTHelper.exitService(UMFile.class, "copyFile", args);
		return "SUCCESS";
	}

	public static void download(UMEventArgs args) {
		String url = args.getString(URL).replace("+", "%20");
		String locate = args.getString("locate", "");
		boolean override = args.getBoolean("override", false); // 是否覆盖同名文件
		String filename = args.getString("filename");

		// An empty url does nothing and fires no callback.
		if (url != null && !url.equals("")) {
			int index = url.lastIndexOf("/") + 1;
			if (filename.equals("") || filename == null) {
				filename = url.substring(index, url.length());
			}
			// The folder is created only when locate is non-empty, and mkdir makes just one level.
			if(!"".equals(locate)){
				File dir_PATH = ThirdControl.getFile(args.getUMActivity(), locate);
				if (!dir_PATH.exists())
					dir_PATH.mkdir();
			}

			
			File baseDir = ThirdControl.getFile(args.getUMActivity(), locate);
			File destFile = new File(baseDir + "/" + filename);
			// isInsideDir rejects names that resolve outside baseDir, such as "../x"; the method
			// then returns without any callback.
			if (!isInsideDir(baseDir, destFile)) {
				return;
			}
			String dest = destFile.getAbsolutePath();
			
			ServiceCallback callback = getServiceCallback(args);
			File downloaded = new File(dest);
			// An existing file counts as already downloaded and its path goes to callback.execute,
			// unless override is true, in which case it is deleted and fetched again.
			if (downloaded.exists()) {
				if (!override) {
					JSONObject info = new JSONObject();
					try {
						info.put("path", downloaded.getAbsolutePath());
						callback.execute(info);
					} catch (JSONException e) {
						callback.error("404", e.getMessage());
					}
					return;
				} else
					downloaded.delete();
			}
			SimpleListener listener = new SimpleListener(args, callback);
			Downloader.setArgs(args);
			Downloader.run(args.getUMActivity(), listener, url, dest);
		}

	}

	/**
	 * Compares canonical paths, so ".", ".." and symbolic links are resolved first. The target
	 * must equal base or start with base plus a separator, so /data/files2 is not inside
	 * /data/files. A canonicalization failure counts as outside.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			String target = file.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.equals(base) || target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/** Closes c if it is not null, printing any IOException; the other runtime services use it too. */
	static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void uploadList(UMEventArgs args){
		
	}
	/**
	 * Uploads filename to url with a FileUpLoader that runs after start(); a filelist key goes to
	 * uploadList instead.
	 */
	public static void upload(final UMEventArgs args) { // 上传文件

		final UMActivity activity = args.getUMActivity();
		String url = args.getString(URL);
		String filename = args.getString(FILE_NAME);
		if (args.containkey("filelist")) {
			uploadList(args);
		} else {

			final String bindField = args.getString("bindfield");
			// With compressionRatio, default 0.5, the image is first re-encoded as JPEG at ratio
			// times 100 quality, 0.5 giving 50. The copy is named from the current millis plus the
			// original extension, so 12345 and "/x/p.png" give "12345.png" through ThirdControl,
			// and that copy is uploaded instead.
			if(args.containkey("compressionRatio")){
				Float fcom = Float.valueOf(args.getString("compressionRatio","0.5"));
				Bitmap bitmap = BitmapUtil.newFile(activity,filename);
				FileOutputStream fos = null;
				try {
					String file = System.currentTimeMillis()+"";
					// filename must contain "."; otherwise substring throws, and the
					// FileNotFoundException handler does not cover that.
					File newf = ThirdControl.getFile(activity,file+filename.substring(filename.lastIndexOf("."),filename.length()));
					fos = new FileOutputStream(ThirdControl.getFile(activity, file+filename.substring(filename.lastIndexOf("."),filename.length())));
					filename = newf.getAbsolutePath();
					bitmap.compress(Bitmap.CompressFormat.JPEG, (int)(fcom*100), fos);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					closeQuietly(fos);
				}
			}
			// Failure means a null activity, null data or code -1; it runs the script action named
			// by the error argument, if any. On success, data is parsed as JSON into bindfield and
			// the callback fires. Without bindfield, no success callback runs.
			FileUpLoader fileUpLoader = new FileUpLoader(url, filename, new SimpleCallback() {

				@Override
				public void callback(int code, Object data) {
					UMActivity activity = args.getUMActivity();
					if (!check(activity, bindField, code, data)) {
						String errorId = args.getString("error", "");
						if (!Common.isEmpty(errorId)) {
							activity.run(errorId, args);
						}

					} else {
						// uploaded
						if (!TextUtils.isEmpty(bindField)) {
							try {
								JSONObject json = new JSONObject(data.toString());
								activity.getUMContext().setValue(bindField, json);
								RTHelper.execCallBack(args);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

				}

				private boolean check(UMActivity activity, String bindField, int code, Object data) {
					if (activity == null || data == null || code == -1)
						return false;
					return true;
				}
			});
			fileUpLoader.start();
		}
	}

	/**
	 * ThirdControl's resolution of the empty path; delete and isExists use it as the base for
	 * relative paths.
	 */
	public static String getFilesDir(UMEventArgs args) {
		return ThirdControl.getFile(args.getUMActivity(),"").getAbsolutePath();
	}

	/**
	 * 获取扩展文件存储绝对路径:/mnt/sdcard/...
	 * 
	 * @param args
	 * @return
	 */
	public static String getStorageDirectory(UMEventArgs args) {
		Activity act = args.getUMActivity();
		File file;
		String filePath = "";
		// From API 23 the app-specific external files folder is used, otherwise the shared
		// external storage root; FILEPATH is appended to both.
		if (Build.VERSION.SDK_INT >= 23) {
			file = act.getExternalFilesDir(null);
			filePath = file.getAbsolutePath() + FILEPATH;
		} else {
			file = Environment.getExternalStorageDirectory();
			filePath = file.getAbsolutePath() + FILEPATH;
		}
		return filePath;
	}

	/**
	 * Same relative-path rule as delete; any exception, including from args.check, gives false.
	 */
	public static boolean isExists(UMEventArgs args) {
		args.check(PATH);
		String dir = args.getString(PATH);
		boolean res = false;
		try {
			if (!dir.startsWith("/data/data")) {
				dir = getFilesDir(args) + "/" + dir;
			}
		
			File f = new File(dir);
			res = f.exists();
		} catch (Exception e) {
			res = false;
		}
		return res;
	}

	/**
	 * Zip errors are only printed; no result or callback comes from here.
	 */
	public static void upZipFile(UMEventArgs args) { // 解压缩文件
		try {
			UMZipUtils.upZipFile(args);
		} catch (ZipException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * File.createTempFile makes UAPTEMP_<random>.<suffix> in the JVM's default temp folder. If
	 * that throws, it falls back to a name under external storage's temp folder.
	 */
	public static File getRandomFileName(String suffix) {
		File result = null;
		try {
			result = File.createTempFile(UAPTEMP, "."+suffix);// 默认取读写目录
			result.getParentFile().mkdirs();
		} catch (IOException e) {
			e.printStackTrace();
			result = getExternalStorageRandomFileName(suffix);
		}
		return result;
	}

	/**
	 * 在应用外部文件目录的 temp 下生成随机文件名
	 * 
	 * @param args
	 * @param suffix
	 * @return
	 */
	public static File getExternalDirRandomFileName(Context args, String suffix) {
		// Builds <external files dir>/temp/UAPTEMP_<n>.<suffix> and makes the parent folders; only
		// the name is chosen and no file is created.
		String prefix = args.getExternalFilesDir(null).getPath();
		String tempPath;
		if (prefix.endsWith("/")) {
			tempPath = prefix + "temp/";
		} else {
			tempPath = prefix + "/temp/";
		}
		// nextInt returns 0..MAX_VALUE-1, and adding 1000 overflows for draws above
		// MAX_VALUE-1000. A draw of MAX_VALUE-1 gives -2147482650, so n can carry a minus sign.
		int tempInt = mRand.nextInt(Integer.MAX_VALUE) + 1000;
		File result = new File(tempPath, UAPTEMP + tempInt + "." + suffix);
		result.getParentFile().mkdirs();

		return result;
	}

	public static File getExternalStorageRandomFileName(String suffix) {
		// Same naming scheme as above, rooted at the shared external storage folder; only the
		// parent folders are created.
		String prefix = Environment.getExternalStorageDirectory().getAbsolutePath();
		String tempPath;
		if (prefix.endsWith("/")) {
			tempPath = prefix + "temp/";
		} else {
			tempPath = prefix + "/temp/";
		}
		int tempInt = mRand.nextInt(Integer.MAX_VALUE) + 1000;
		File result = new File(tempPath, UAPTEMP + tempInt + "." + suffix);
		result.getParentFile().mkdirs();

		return result;
	}

	/**
	 * Returns JSON text with modifiedTime as "yyyy-MM-dd HH:mm:ss" in the default time zone, size
	 * in bytes, and path. An empty or missing path gives "{}". Files resolving under /data/data/
	 * report the caller's original path string; others report the absolute path.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getFileInfo(UMEventArgs args) {
		String path = args.getString("path", "");
		if("".equals(path)){
			return "{}";
		}
		JSONObject jsonStr = new JSONObject();
		File f = ThirdControl.getFile(args.getUMActivity(),path);
		if(f == null || !f.exists()){
			return "{}";
		}
		long time = f.lastModified();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			jsonStr.put("modifiedTime", dateFormat.format(new Date(time)));
			jsonStr.put("size", f.length());
			if(f.getAbsolutePath().startsWith("/data/data/")){
				jsonStr.put("path", path);
			}else{
				jsonStr.put("path", f.getAbsolutePath());
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonStr.toString();
	}

	/**
	 * Scales src and writes it through bitmap2File to path, or over src when path is empty, and
	 * stores the resolved output under path in args. An absent quality means 1.0 (JPEG 100); a
	 * value outside 0..1 becomes 0.95.
	 */
	public static void scaleImage(final UMEventArgs args) { // 按比例缩放图片

		String src = args.getString("src", "");
		String path = args.getString("path", "");
		int compressWidth = args.getInt("compressWidth", 0);
		int compressHeight = args.getInt("compressHeight", 0);
		String quality = args.getString("quality");
		float q = 1.0F;

		
		if (!TextUtils.isEmpty(quality)) {
			q = Float.parseFloat(quality.trim());
			if (q<0 || q>1) {
				q = 0.95F;
			}
		}

		if (!TextUtils.isEmpty(src)) {
			String fp = src;
			if (!TextUtils.isEmpty(path)) {
				fp = path;
			}
			Bitmap bitmap = null;
			src = ThirdControl.getFile(args.getUMActivity(), src).getAbsolutePath();
			path = ThirdControl.getFile(args.getUMActivity(), fp).getAbsolutePath();
			args.put(PATH, path);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A bounds-only decode reads width and height without allocating pixels; the returned
			// bitmap is null.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(src, options);// 此时返回的bitmap为null
			int width = options.outWidth;
			int height = options.outHeight;
			// Enlarges only when both target sides exceed the source. A 400×300 source with a
			// 800×800 target is magnified, and every other case shrinks through compressBitmap.
			if (compressWidth > width && compressHeight > height) {
				bitmap = magnifyBitmap(src, compressWidth, compressHeight);
			} else {
				bitmap = compressBitmap(src, 0, compressWidth, compressHeight);
			}

			bitmap2File(args, path, q, bitmap);

			if (null != bitmap && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}

	/**
	 * Runs scaleImage on a new thread, so bitmap2File's callback fires on that thread, not the
	 * caller's.
	 */
	public static void scaleImageInThread(final UMEventArgs args){
		Thread task = new Thread(new Runnable() {
			
			@Override
			public void run() {
				scaleImage(args);
			}
		});
		task.start();
	}
	/**
	 * 压缩图片，可等比例压缩
	 */
	public static void compressImage(final UMEventArgs args) { // 图片压缩(裁切)
		// Reads frompath, topath, maxsize and quality; maxsize bounds the longer side through
		// compressBitmap. A quality of exactly 1 becomes 0.95, and other values are used as given.
		String srcPath = args.getString("frompath").trim();
		String desPath = args.getString("topath").trim();
		int maxSize = args.getInt("maxsize");
		float qulity = Float.parseFloat(args.getString("quality").trim());
		if(qulity == 1) qulity = 0.95F;// 质量为1时按0.95压缩
		Bitmap bitmap = compressBitmap(srcPath, maxSize, 0, 0);

		bitmap2File(args, desPath, qulity, bitmap);

		if (null != bitmap && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
	
	/**
	 * Runs compressImg on a new thread; its callback comes from that thread.
	 */
	public static void compressImgInThread(final UMEventArgs args){
		Thread task = new Thread(new Runnable() {
			
			@Override
			public void run() {
				compressImg(args);
			}
		});
		task.start();
	}
	
	/**
	 * Same flow as scaleImage, but it only shrinks, and an out-of-range quality falls back to 0.8.
	 */
	public static void compressImg(final UMEventArgs args) { // 图片压缩(裁切)
		String src = args.getString("src", "");
		String path = args.getString("path", "");
		int compressWidth = args.getInt("compressWidth", 0);
		int compressHeight = args.getInt("compressHeight", 0);
		String quality = args.getString("quality");
		float q = 1.0F;

		
		if (!TextUtils.isEmpty(quality)) {
			q = Float.parseFloat(quality.trim());
			if (q<0 || q>1) {
				q = 0.8F;
			}
		}

		if (!TextUtils.isEmpty(src)) {
			String fp = src;
			if (!TextUtils.isEmpty(path)) {
				fp = path;
			}
			Bitmap bitmap = null;
			src = ThirdControl.getFile(args.getUMActivity(), src).getAbsolutePath();
			path = ThirdControl.getFile(args.getUMActivity(), fp).getAbsolutePath();
			args.put(PATH, path);
			bitmap = compressBitmap(src, 0, compressWidth, compressHeight);
			bitmap2File(args, path, q, bitmap);

			if (null != bitmap && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}

	/**
	 * 压缩图片，可等比例压缩
	 * 
	 * @param filePath
	 * @param maxSize
	 *            大小
	 * @param width
	 * @param height
	 * @return
	 */
	public static Bitmap compressBitmap(String filePath, int maxSize, int width, int height) {
		// Decodes filePath with an integer inSampleSize chosen from the bounds: maxSize caps the
		// longer side, otherwise width and height targets apply. A 4000×3000 image with maxSize
		// 1000 gives scale 4, about 1000×750. BitmapFactory rounds inSampleSize down to a power of
		// two, so a scale of 3 decodes at half size.
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);// 此时返回的bitmap为null
		// 计算缩放比
		int imageWidth = options.outWidth;
		int imageHeight = options.outHeight;
		int scale = 1;
		/**
		 * 如果期望按比例缩放
		 */
		if (maxSize > 0) {
			int max = (imageWidth > imageHeight) ? imageWidth : imageHeight;
			if (max > maxSize)
				scale = max / maxSize;
			/**
			 * 如果期望同时改变宽高比例
			 */
		} else if (width > 0 && height > 0) {
			// The ratios are integer quotients, so a side smaller than its target gives 0.
			// 3000×1000 toward 1000×2000 gives 3 and 0, so scale is 3. If either ratio is exactly
			// 1, no branch matches and scale stays 1: 1500×5000 toward 1000×1000 gives 1 and 5.
			int scaleWidth = imageWidth / width;
			int scaleHeight = imageHeight / height;
			if (scaleWidth > 1 && scaleHeight < 1) {
				scale = scaleWidth;
			} else if (scaleWidth < 1 && scaleHeight > 1) {
				scale = scaleHeight;
			} else if (scaleWidth > 1 && scaleHeight > 1) {
				scale = (scaleWidth > scaleHeight) ? scaleWidth : scaleHeight;
			}
			/**
			 * 如果只想改变高度
			 */
		} else if (width <= 0 && height > 0) {
			if (height > 0 && imageHeight > height) {
				scale = imageHeight / height;
			}
			/**
			 * 如果只想改变宽度
			 */
		} else if (height <= 0 && width > 0) {
			if (width > 0 && imageWidth > width) {
				scale = imageWidth / width;
			}
		}
		// Fresh Options are used so inJustDecodeBounds from the first pass does not carry over;
		// decodeFile returns null for an undecodable file.
		options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		options.inJustDecodeBounds = false;
		// 压缩后的Bitmap
		bitmap = BitmapFactory.decodeFile(filePath, options);
		
		return bitmap;
	}
	
	/**
	 * Decodes at full size and scales uniformly by the smaller target ratio so the result fits
	 * within bu_width×bu_height. 400×300 into 800×800 uses min(2.0, 2.67) = 2.0 and gives 800×600.
	 * The full-size source is recycled after the copy.
	 */
	private static Bitmap magnifyBitmap(String URL,int bu_width,int bu_height){
		Bitmap map= BitmapFactory.decodeFile(URL);
		int width = map.getWidth();
		int height = map.getHeight();
		Matrix matrix = new Matrix();
		if(height ==0 && width==0){
			return null;
		}else{
			float scalew = (float)bu_width/width;
			float scaleh = (float)bu_height/height;
			float scale = scalew<scaleh?scalew:scaleh;
			matrix.postScale(scale,scale);
			Bitmap resizeBmp=Bitmap.createBitmap(map, 0,0, width, height,matrix,true);
			if(null!=map && !map.isRecycled()){
				map.recycle();
			}
			return resizeBmp;
		}
	}

	/**
	 * Copies the asset named by filename into the app's files folder once; an existing file is
	 * left untouched. An open failure returns with nothing written, and a copy failure deletes the
	 * partial file.
	 */
	public static void getAssetsFile(UMEventArgs args){
		UMActivity activity = args.getUMActivity();
		String name = args.getString(FILE_NAME,"");
		if(TextUtils.isEmpty(name)){
			return;
		}
		String filePath = activity.getFilesDir().getAbsolutePath() + "/" + name ;
		File f = new File(filePath);
		if(!f.exists()) {
			InputStream in = null;
			FileOutputStream fos = null;
			try {
				in = activity.getAssets().open(name);
				fos = new FileOutputStream(f);
			} catch (IOException e) {
				e.printStackTrace();
				closeQuietly(in);
				return;
			}

			byte[] bytes = new byte[1024];
			int len = 0;
			try {
				while ((len = in.read(bytes)) != -1) {
					fos.write(bytes, 0, len);
				}
			} catch (IOException e) {
				e.printStackTrace();
				f.delete();
			}

			try {
				fos.flush();
				in.close();
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Opens DrawLayoutActivity for src with request code 0x4BC. Result code 0xDE sets _status
	 * "error" with errMsg as statuscode; 0x6F delivers out. Any other result fires no callback.
	 */
	public static void startDraw(final UMEventArgs args){

		Intent intent = new Intent(args.getUMActivity(), DrawLayoutActivity.class);
		intent.putExtra("src",args.getString("src"));
		args.getUMActivity().setOnUMActivityResultListener(new OnUMActivityResultListener() {
			@Override
			public void onUMActivityResult(UMActivity activity, int requestCode, int resultCode, Intent data) {
				if(requestCode == 0x4BC){
					if(resultCode==0xDE){
						args.put("_status","error");
						args.put("statuscode",data.getStringExtra("errMsg"));
						RTHelper.execCallBack(args);
					}else if(resultCode == 0x6F){
						args.put("out",data.getStringExtra("out"));
						RTHelper.execCallBack(args);
					}
				}
			}
		});
		args.getUMActivity().startActivityForResult(intent,0x4BC);
	}

	/**
	 * listFiles returns null for a missing path or a non-folder, reported as "0"; hidden entries
	 * and subfolders are counted too.
	 */
	public static String getFileCount(UMEventArgs args) { // 获取目录下文件数量
		File[] files = new File(getPath(args)).listFiles();
		return "" + (files == null ? 0 : files.length);
	}
	

	/**
	 * Creates parent folders and the file if needed, then writes JPEG at quality times 100, so 0.5
	 * gives 50. Only when compress succeeds does it copy callback_object to the
	 * ActionProcessor.CALLBACK_OBJECT key, set savepath and run the callback. The File is returned
	 * whether or not the write worked.
	 */
	public static File bitmap2File(UMEventArgs args,String path, float quality, Bitmap bitmap) { // bitmap转file
		File f = new File(path);
		if (!f.exists()) {
			try {
				f.getParentFile().mkdirs();
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(f);
			// 接口中的0..100使用百分比位压缩后的大小,值越大失真越小
			if (bitmap.compress(Bitmap.CompressFormat.JPEG, (int) (quality * 100), fos)) {
				fos.flush();
				fos.close();
				if(args.containkey("callback_object")){
					args.put("ActionProcessor.CALLBACK_OBJECT", args.get("callback_object"));
				}
				args.put("savepath", path);
				RTHelper.execCallBack(args);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(fos);
		}
		return f;
	}
	
	/**
	 * A filePath not starting with "/" is taken relative to getFilesDir. The whole file is read
	 * into a buffer sized by its length and Base64-encoded. On success result is set; on failure
	 * code "0" and statuscode carry the exception under error_msg. The callback fires both ways,
	 * and "" is returned on failure.
	 */
	public static String fileToBase64(UMEventArgs args){   //file转base64
		String imgStr = "";
		String filePath = args.getString("filePath");
		if(!filePath.startsWith("/")){
			String path = args.getUMActivity().getFilesDir().getPath();
			filePath = path + "/" + filePath;
		}
		File file = new File(filePath);
		FileInputStream inputFile;
		try {
			inputFile = new FileInputStream(file);
			byte[] buffer = new byte[(int)file.length()];
			inputFile.read(buffer);
			imgStr = Base64.encodeToString(buffer, Base64.DEFAULT);
			inputFile.close();
			args.put("result",imgStr);
			RTHelper.execCallBack(args);
		} catch (Exception e) {
			e.printStackTrace();
			args.put("code", "0");
			JSONObject jsonStr = new JSONObject();
			try {
				jsonStr.put("error_msg", e);
				args.put("statuscode", jsonStr.toString());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			RTHelper.execCallBack(args);
		}
		return imgStr;
	}
	
	/**
	 * Returns "false" without a callback when base64 or filePath is empty; relative paths resolve
	 * against getFilesDir. On success it returns the written path and sets _status "success" and
	 * result.
	 */
	public static String base64ToFile(UMEventArgs args){   //base64转file
		String base64 = args.getString("base64");
		String filePath = args.getString("filePath");
		String success = "false";
		if(TextUtils.isEmpty(base64)||TextUtils.isEmpty(filePath)){
			return success;
		}
		if(!filePath.startsWith("/")){
			String path = args.getUMActivity().getFilesDir().getPath();
			filePath = path + "/" + filePath;
		}
		// Malformed Base64 makes decode throw before the try, so no callback runs for it.
		byte[] binaryStream = Base64.decode(base64, Base64.DEFAULT);
		FileOutputStream output;
		try {
			output = new FileOutputStream(filePath);
			output.write(binaryStream);
			output.close();
			success = filePath;
			args.put("_status", "success");
			args.put("result", filePath);
			RTHelper.execCallBack(args);
		} catch (Exception e) {
			e.printStackTrace();
			args.put("_status", "error");
			JSONObject jsonStr = new JSONObject();
			try {
				jsonStr.put("error_msg", e);
				args.put("statuscode", jsonStr.toString());
				RTHelper.execCallBack(args);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
		}
		return success;
	}
	
	/**
	 * Shared external storage root with a trailing "/"; args is not read.
	 */
	public static String getRootDir(UMEventArgs args){   //获取根目录
		File path = Environment.getExternalStorageDirectory();
		return path.getAbsolutePath()+"/";
	}
	
	/**
	 * Lists the non-hidden entries of filepath as {name, isdirectory} objects, stores the array as
	 * JSON text under filelist and fires the callback.
	 */
	public static JSONArray getChildList(UMEventArgs args) throws Error{   //获取下一级文件列表
		JSONArray json = new JSONArray();
		File filepath = ThirdControl.getFile(args.getUMActivity(), args.getString("filepath"));
		try {
			// Error is not an Exception, so the catch below does not stop it and an invalid folder
			// throws to the caller, as the throws clause declares.
			if (filepath == null || !filepath.exists() || !filepath.isDirectory()) {
				throw new Error("文件夹格式异常");
			}
			File[] files = filepath.listFiles();
			if (files != null) {
				for (File f : files) {
					if (!f.isHidden()) {
						JSONObject json2 = new JSONObject();
						json2.put("name", f.getName());
						if(f.isDirectory()){
							json2.put("isdirectory",true);
						}else{
							json2.put("isdirectory",false);
						}
						json.put(json2);
					}
				}
				args.put("filelist", json.toString());
				RTHelper.execCallBack(args);
				return json;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * Calls StorageManager's getVolumeList by reflection and each volume's getPath the same way.
	 * Only volumes whose path exists and can be listed are kept. The JSONArray itself, not its
	 * text, goes under volumelist, and the callback runs only when a callback key is present.
	 */
	public static void getVolumeList(UMEventArgs args){   //获取存储卷列表
		Object[] o = new Object[]{};
	        StorageManager mStorageManager = (StorageManager) args.getUMActivity().getSystemService(Context.STORAGE_SERVICE);  
	        Method getVolumeList;  
			try {
				getVolumeList = StorageManager.class.getMethod("getVolumeList");
				getVolumeList.setAccessible(true);  
		        Object[] params = {};  
		        try {
					// If the call throws InvocationTargetException, o stays empty and an empty
					// list is still stored.
					o = (Object[]) getVolumeList.invoke(mStorageManager, params);
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}  
		        JSONArray volumelist = new JSONArray();
		        for (int i = 0; i < o.length; i++) {  
		            Object volume = o[i]; 
		            Method getPath = volume.getClass().getMethod("getPath");  
		            String path = (String)getPath.invoke(volume);
		            File file = new File(path);
		            if(file != null && file.exists() ){
		            	if(file.listFiles() != null){
		            		JSONObject json = new JSONObject();
		            		json.put("name", path);
		            		volumelist.put(json);
		            	}
		            }
		        } 
		        
		        args.put("volumelist", volumelist);
		        if(args.containkey("callback")){
					RTHelper.execCallBack(args);
				}
			} catch (Exception e) {
				// Any other reflection or JSON failure is only printed; volumelist is not set and
				// no callback runs.
				e.printStackTrace();
			}
	}
	
	/**
	 * Maps two recognized company keys, compared without case, to fixed download folders under
	 * external storage; any other value stores "" as path.
	 */
	public static void getCompanyFile(UMEventArgs args){   //获取第三方文件路径
		String company = args.getString("company");
		String path = "";
		File sdPath = Environment.getExternalStorageDirectory();
	    if ("weixin".equalsIgnoreCase(company)) {
	    	path = sdPath.getAbsolutePath() + "/tencent/MicroMsg/Download";
		}else if("qq".equalsIgnoreCase(company)){
			path = sdPath.getAbsolutePath() + "/tencent/QQfile_recv";
		}
	    args.put("path", path);
		if(args.containkey("callback")){
			RTHelper.execCallBack(args);
		}
	}
}
