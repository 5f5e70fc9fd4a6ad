/*
 * Downloads one file over HTTP into a local directory with resume support: the byte offset reached
 * is stored in SharedPreferences under the file name, and later calls send it as a Range start.
 * Progress goes to a Handler as percentages, and a static flag lets other code stop a running
 * download between chunks. Static helpers build paths under the storage download directory and
 * clear it.
 */
package com.galnovex.chaoke.base.esn.util;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Handler;
import android.os.Message;

import com.galderel.http.download.DownLoadData;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * @ClassName: DownloadUtil
 * @Description: 文件下载
 * 
 */
public class DownloadUtil {

	private final static String DOWNLOAD_DIR = "download";
	/**
	 * Shared by every instance and thread; the download loop checks it after each written chunk
	 * and stops when it equals 1. This class only reads it, so resetting it is up to callers.
	 */
	public static int state = 0; // 为 1 时停止下载

	/**
	 * 
	 * @Description: 文件下载
	 * 
	 * @param progressDialog
	 * @param path
	 * @param savePath
	 * @param handler
	 * @param sharedPreferences
	 * 
	 */
	public void dowloadSeek(final ProgressDialog progressDialog, String path,
                            final String savePath, final Handler handler, SharedPreferences sharedPreferences) {
		String fileName = path.substring(path.lastIndexOf("/") + 1);
		String filePath = path.substring(0, path.lastIndexOf("/") + 1);
		URL url = null;
		HttpURLConnection conn = null;
		InputStream in = null;
		RandomAccessFile saveFile = null;
		int length = -1;
		try {
			Editor editor = sharedPreferences.edit();
			url = new URL(filePath + fileName);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");

			// A saved offset only counts if the local file still exists; otherwise the download
			// restarts from byte 0.
			long seek = sharedPreferences.getLong(fileName, 0);

			long downedPosition = seek;
			if (!new File(savePath + fileName).exists()) {
				downedPosition = 0;
				seek = 0;
			}
			// inint runs after the existence check because it creates the file; it returns the
			// remote size, or 0 on failure.
			length = inint(filePath, savePath, fileName);
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = filePath;
			// The percentage is computed in long arithmetic before the cast, e.g. seek 2048 of
			// length 8192 gives 25; a zero length reports 0 instead of dividing by zero.
			msg.arg1 = length > 0 ? (int) (100 * seek / length) : 0;
			handler.sendMessage(msg);

			// With a known length the header reads "bytes=2048-8192"; with length 0 it is
			// open-ended, "bytes=2048-". It has to be set before getInputStream opens the
			// connection.
			conn.setRequestProperty("Range", "bytes=" + seek + "-" + (length > 0 ? String.valueOf(length) : ""));

			File file = new File(savePath + fileName);
			if (!file.exists()) {
				file.createNewFile();
			}
			saveFile = new RandomAccessFile(savePath + fileName, "rwd");
			saveFile.seek(downedPosition);

			byte[] buffer = new byte[1024 << 2];
			in = conn.getInputStream();
			while (true) {
				int len = in.read(buffer);
				if (len == -1) {
					break;
				}
				// The offset is committed after every 4 KB chunk, so a later call resumes from the
				// last chunk written.
				saveFile.write(buffer, 0, len);
				seek = seek + len;
				editor.putLong(fileName, seek);
				editor.commit();
				Message progressResultUrl = Message.obtain();
				progressResultUrl.what = 1;
				progressResultUrl.obj = filePath;
				progressResultUrl.arg1 = length > 0 ? (int) (100 * seek / length) : 0;
				handler.sendMessage(progressResultUrl);
				// Stopping returns before the key is removed, so the saved offset survives for a
				// later resume; the finally block still closes the streams and dismisses the
				// dialog.
				if (state == 1) {
					return;
				}
			}
			// Only a completed read clears the offset, so the next download under the same name
			// starts fresh.
			editor.remove(fileName);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (saveFile != null) {
					saveFile.close();
				}
				progressDialog.dismiss();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取远程文件大小，并预先创建同样大小的本地文件
	 * 
	 * @param path
	 * @param savePath
	 * @param fileName
	 * @return 文件大小，出错时为 0
	 */
	private int inint(String path, String savePath, String fileName) {
		// Opens a separate GET only to read Content-Length, creates missing parent directories and
		// the file, and sets the file to exactly that length, which preallocates or truncates it.
		// Any exception yields 0, which dowloadSeek treats as an unknown size.
		URL url;
		int filesize = 0;
		HttpURLConnection conn = null;
		RandomAccessFile raf = null;
		try {
			url = new URL(path + fileName);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			filesize = conn.getContentLength();

			File file = new File(savePath + fileName);
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			} 
			if(!file.exists()){
				file.createNewFile();
			}
			raf = new RandomAccessFile(file, "rwd");
			raf.setLength(filesize);
		} catch (Exception e) {
			e.printStackTrace();
			filesize = 0;
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return filesize;
	}

	/**
	 * 
	 * @Description: 获取下载文件目录 缓存文件目录
	 * 
	 * @return
	 * 
	 */
	public static File getDownloadPath() {
		File file = StorageUtil.getStoragePath(DOWNLOAD_DIR);
		return file;
	}

	/**
	 * 
	 * @Description: 获取下载目录
	 * 
	 * @param downLoadData
	 * @return
	 * 
	 */
	public static String getDownLoadPath(DownLoadData downLoadData) {
		return getDownLoadPath(downLoadData.getFid());
	}
	
	/**
	 * 
	 * @Description: 获取下载目录
	 * 
	 * @param fid
	 * @return
	 * 
	 */
	public static String getDownLoadPath(String fid) {
		StringBuilder downLoadPath = new StringBuilder();
		// Result is the download directory joined with fid, e.g. fid "123" under
		// "/sdcard/app/download" gives "/sdcard/app/download/123".
		downLoadPath.append(DownloadUtil.getDownloadPath().getAbsolutePath())
				.append(File.separator).append(fid);
		String path = downLoadPath.toString();
		return path;
	}

	/**
	 * 
	 * @Description: 清除下载缓存
	 * 
	 */
	public static void clearDownloadCache() {
		FileUtil.deleteFile(getDownloadPath());
	}

}
