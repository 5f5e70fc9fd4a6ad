/*
 * Downloads one URL to a local file on an AsyncTask, resuming from the bytes already on disk, and
 * reports begin, progress, pause and finish to a DownloadProgressListener. run picks the target
 * path and starts the task. doInBackground calls downloadFile, whose publishProgress calls land in
 * onProgressUpdate on the UI thread and are dispatched by their first value, the event code.
 * downloadFile returns a UMEventArgs holding either a path or a code and message, and
 * onPostExecute turns a code into an error through UMFileDownloadService. The static args, set by
 * setArgs, is shared by every instance: its header JSON goes on each request and it is handed to
 * the error service.
 */
package com.galnovex.uap.um.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.service.UMFileDownloadService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载器。
 * 
 */
public class Downloader extends AsyncTask<String, Object, UMEventArgs> {
	/**
	 * 完成下载事件
	 */
	public static final int FINISH = -1;
	/**
	 * 暂停下载事件
	 */
	public static final int PAUSE = -2;
	/**
	 * 开始下载事件(下载前事件)
	 */
	private static final int BEGIN = -3;
	/**
	 * 下载中事件(updating)
	 */
	private static final int RUNNING = -4;
	private static final int SIZE = 0x400;
	/**
	 * 上下文引用
	 */
	private Context mCtx = null;
	/**
	 * 下载进度监听
	 */
	private DownloadProgressListener pgrListener = null;
	/**
	 * 远程地址
	 */
	private String mURL = "";
	/**
	 * 本地存储文件路径
	 */
	private String mLocateFile = "";
	/**
	 * Shared by all Downloader instances, so a setArgs call also reaches running downloads that
	 * have not yet built their request.
	 */
	static UMEventArgs args;

	/**
	 * 下载器
	 * 
	 * @param ctx
	 * @param pgrListener
	 */
	public Downloader(Context ctx, DownloadProgressListener pgrListener) {
		// The context must be a UMActivity, because downloadFile and onPostExecute cast it to one.
		this.mCtx = ctx;
		this.pgrListener = pgrListener;
	}

	/**
	 * 根据网络请求返回填充完整event信息，包括code，message，path等信息
	 * 
	 * @param url
	 * @param locateFile
	 * @return
	 */
	private UMEventArgs downloadFile(String url, String locateFile) {

		// 开始事件
		publishProgress(BEGIN);
		// An existing local file is resumed where the server sends the range asked for. Its
		// current length becomes the start offset.
		File file = new File(locateFile);
		long downloadPos = 0;
		if (file.exists()) {
			downloadPos = file.length();
		}

		// 10 KB read buffer; progress counts bytes, not reads, so the buffer size only sets how
		// often cancellation is checked.
		byte[] bytes = new byte[10 * 1024];
		UMEventArgs event = new UMEventArgs((UMActivity) mCtx);

		try {
			final URL u = new URL(url);
			final HttpURLConnection conn = (HttpURLConnection) u
					.openConnection();
			// Connecting and each read give up after 30 seconds, which arrives as an IOException
			// and a code 10000 result.
			conn.setReadTimeout(30000);
			conn.setConnectTimeout(30000);

			// 防止gzip压缩
			conn.setRequestProperty("Accept-Encoding", "identity");
			// 请求头添加
			if(args != null){
				// Each key of the header JSON object becomes a request header, with its value as a
				// string; malformed JSON is printed and the request goes on without these headers.
				if(args.containkey("header")){
					try {
						JSONObject head = new JSONObject(args.getString("header"));
						Iterator<String> itor = head.keys();
						while(itor.hasNext()){
							String key = itor.next();
							conn.setRequestProperty(key, head.optString(key));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			// 断点续传设置
			if (downloadPos > 0) {
				// Open-ended range for everything after the saved bytes, e.g. bytes=4000- for a
				// 4000-byte file.
				conn.setRequestProperty("Range", "bytes=" + downloadPos + "-");
			}

			conn.connect();
			final int status = conn.getResponseCode();
			// 206 resumes after the bytes on disk; 200 is the whole file (the server ignored the
			// range, or none was asked), which then replaces them. Any other status is returned as
			// an error code with no path.
			if (status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_PARTIAL) {
				if (status == HttpURLConnection.HTTP_OK) {
					downloadPos = 0;
				}
				final InputStream inStream = conn.getInputStream();
				// Total is the resume offset plus this response's length, e.g. 4000 on disk and a
				// 206 with 6000 bytes gives 10000; after a 200 the offset is 0, so it is the full
				// length.
				final long size = downloadPos + conn.getContentLength();
				// Append mode when resuming, so the new bytes follow the resumed part of the file.
				final FileOutputStream fops = new FileOutputStream(locateFile,
						downloadPos > 0);
				int len = 0;
				long byteCount = 0;
				long byteSpent = 0; // 总花费的时间
				boolean cancelled = false;
				long begin = System.currentTimeMillis();
				// The first progress report is due one second after the transfer starts, and each
				// report pushes the next one a further second out.
				long last = begin + 1000l;

				while ((len = inStream.read(bytes)) != -1) {
					// 写入文件
					fops.write(bytes, 0, len);
					downloadPos += len;
					byteCount += len;

					// 间隔一秒钟回调一次
					if (System.currentTimeMillis() > last) {
						last = System.currentTimeMillis() + 1000;
						// Speed counts only this session's bytes, not the resumed part: 2,000,000
						// bytes over 4000 ms gives 500000 bytes per second and 4.0 seconds
						// elapsed.
						byteSpent = System.currentTimeMillis() - begin;
						// 更新进度
						publishProgress(RUNNING, downloadPos, size, byteCount
								/ (byteSpent / 1000d), (byteSpent / 1000d));
					}
					// 取消。本地写入文件将中断
					if (isCancelled()) {
						// Cancellation is checked after each write, so the file keeps everything
						// read so far and a later download to the same path resumes from it.
						cancelled = true;
						break;
					}
				}
				fops.close();
				if (cancelled) {
					byteSpent = System.currentTimeMillis() - begin;
					double speed = byteCount / (byteSpent / 1000d);
					publishProgress(PAUSE, size, speed, byteSpent / 1000d);
				} else {// 完成
					byteSpent = System.currentTimeMillis() - begin;
					double speed = byteCount / (byteSpent / 1000d);
					// A last RUNNING event with current equal to total, so the listener sees 100%
					// before FINISH.
					publishProgress(RUNNING, size, size, speed, byteSpent / 1000d);
					publishProgress(FINISH, locateFile);
				}
				// The path is set on pause as well as on completion; only the non-2xx and
				// exception branches leave it out and set a code instead.
				event.put("path", locateFile);
			} else {
				event.put("code", "" + status);
				event.put("message", "加载出错！");
			}
		} catch (MalformedURLException e) {
			// All three failure kinds share code 10000 and differ only in their message.
			event.put("code", "10000");
			event.put("message", "网络或服务器异常！");
		} catch (UnknownHostException e) {
			e.printStackTrace();
			event.put("code", "10000");
			event.put("message", "网络或服务器异常！");
		} catch (IOException e) {
			e.printStackTrace();
			event.put("code", "10000");
			event.put("message", "下载文件超时或不存在！");
		}
		return event;
	}

	/**
	 * 将字节数格式化为带单位(B、KB、MB)的大小字符串
	 * 
	 * @param size
	 * @return
	 */
	public static String getSize(double size) {
		String type = "B";
		// The thresholds are strict, so exactly 1024 stays in bytes as 1024.00B, while 1536
		// becomes 1.50KB and 3145728 becomes 3.00MB.
		if (size > 1024d * 1024d) {
			size /= (1024d * 1024d);
			type = "MB";
		} else if (size > 1024) {
			size /= 1024d;
			type = "KB";
		}
		// Two decimals come from truncating size times 100 and putting a dot before the last two
		// digits, e.g. 1.5 gives 150 and so 1.50; fractions are cut, not rounded.
		String t = (int) (size * 100) + "";
		return t.substring(0, t.length() - 2) + "." + t.substring(t.length() - 2) + type;
	}

	public String getUrl() {
		return mURL;
	}

	public String getLocateFile() {
		return mLocateFile;
	}

	@Override
	protected UMEventArgs doInBackground(String... params) {
		UMEventArgs result = null;
		// params[0] is the local target and params[1] the URL, the order run passes them in; with
		// fewer than two the result stays null and onPostExecute reports nothing.
		if (params != null && params.length > 1) {
			// 存储下载文件的目录位置
			mLocateFile = params[0];
			// 下载的文件远程地址
			mURL = params[1];

			// 下载文件
			result = this.downloadFile(mURL, mLocateFile);
		}
		return result;
	}
	public static void setArgs(UMEventArgs a){
		args = a;
	}
	@Override
	protected void onPostExecute(UMEventArgs result) {
		// Only a result carrying a code is an error; a successful download has just a path, and
		// nothing is reported for it here.
		if(result != null && !result.getString("code").equals("")){
			UMFileDownloadService service = new UMFileDownloadService((UMActivity) mCtx,args);
			service.error(result.getString("code"), result.getString("message"));
		}
		super.onPostExecute(result);
	}
	@Override
	protected void onProgressUpdate(Object... values) {// 在这里更新进度信息
		// The first value is always the event code. FINISH carries the saved path and BEGIN
		// nothing. Any other code goes to onDownloadUpdate, which expects current and total as
		// Long, then speed and elapsed as Double.
		int event = (Integer) values[0];
		if (event == FINISH) {
			if (pgrListener != null) {
				pgrListener.onDownloaded(values[1].toString());
			}
		} else if (event == BEGIN) {
			if (pgrListener != null) {
				pgrListener.onBeforeDownload(this.mURL);
			}
		} else {
			onDownloadUpdate(event, (Long) values[1],
					(Long) values[2],
					(Double) values[3],
					(Double) values[4]);
		}
	}

	public void onDownloadUpdate(int event, long current, long total,
			double speed, double elapsed) {
		Log.i("dd", "Downloaded " + current + "/" + total + " (" + speed + ","
				+ elapsed + ")");
		// 向进度监听传递更新进度事件
		if (pgrListener != null) {
			pgrListener.updateDownloading(event, current, total, speed, elapsed);
		}
	}

	@SuppressLint("NewApi")
	public static Downloader run(Context ctx, DownloadProgressListener listener, String src,
			String target) {
		Downloader task = new Downloader(ctx, listener);

		// API 11 及以上使用线程池并行执行
		if (Build.VERSION.SDK_INT >= 11) {
			// Target goes first and source second, matching what doInBackground reads.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, target, src);
		} else {
			task.execute(target, src);
		}

		return task;
	}

	public static Downloader run(Context ctx, DownloadProgressListener l, String src) {
		Uri uri = Uri.parse(src);
		// Only the name of the URL's last path segment is kept, e.g. a URL ending in
		// /files/report.pdf gives report.pdf.
		String filename = new File(uri.getLastPathSegment()).getName();

		// 删除应用私有目录下的同名文件
		File file = ctx.getFileStreamPath(filename);
		if (file.isFile()) {
			ctx.deleteFile(filename);
		}

		// 重定向到对应的SDCard
		File sdcard = Environment.getExternalStorageDirectory();
		String target = sdcard.getAbsolutePath() + "/Download/" + filename;

		int counter = 1;
		// 如果有重名
		while (new File(target).exists()) {
			target = sdcard.getAbsolutePath() + "/Download/x" + counter + filename;
			++counter;
		}
		return run(ctx, l, src, target);
	}
}
