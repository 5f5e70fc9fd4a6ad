/*
 * Holds process-wide native-web state: parsed projects keyed by appid, a size-bounded cache of
 * fetched text, the resource URLs whose download has begun, and a lazily built index of drawable
 * files. get and getHttp fetch text from HTTP or local files. register parses a descriptor and can
 * download the resource zip through UMFile, unpacking it into a folder named after the appid.
 * getFile resolves image names against that folder. SimpleCallback reports 1 for success and -1
 * for failure.
 */
package com.galnovex.uap.um.core.nativeweb;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.runtime.UMFile;
import com.galnovex.uap.um.runtime.UMJS;
import com.galnovex.uap.um.service.ServiceCallback;
import com.galnovex.uap.um.third.ThirdControl;
import com.galnovex.uap.um.util.BitmapUtil;
import com.galnovex.uap.um.util.SimpleCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class NativeWebHelper {
	private static final String TAG = "NativeWebHelper";

	public static final String START = "nativeweb_auto_start_page";
	public static final String STATUSCODE = "umstatuscode";
	public static final String DRAWABLE = "drawable";

	/**
	 * Capacity counts characters, not bytes, because sizeOf returns the string length. About ten
	 * million characters are held before the least recently used entries are evicted.
	 */
	private static LruCache<String, String> mHttpDataCahce = new LruCache<String, String>(
			10 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, String value) {
			return value.length();
		}
	};

	static HashMap<String, NativeWebProject> nwProjects = new HashMap<String, NativeWebProject>();
	// 已开始下载的资源地址
	private static HashSet<String> mDowns = new HashSet<String>();
	// drawable下的图片列表
	private static HashMap<String, File> drawables = null;

	public static void get(String url, final SimpleCallback callback, boolean cache) {
		if (url.startsWith("http://")) {
			getHttp(url, callback, cache);
		} else if (url.startsWith("/")) {
			try {
				FileInputStream fis = new FileInputStream(url);
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(fis));
				StringBuffer stringBuffer = new StringBuffer();
				String line = null;
				while ((line = reader.readLine()) != null) {
					stringBuffer.append(line);
				}
				reader.close();
				// The local file is read on the calling thread with line breaks dropped, and the
				// callback runs before get returns.
				callback.callback(1, stringBuffer.toString());
			} catch (IOException e) {
				e.printStackTrace();
				callback.callback(-1, e.getMessage());
			}
		}
	}

	public static synchronized void getHttp(final String httpUrl,
			final SimpleCallback callback, boolean cache) {
		String data = cache ? mHttpDataCahce.get(httpUrl) : "";
		if (!TextUtils.isEmpty(data)) {
			callback.callback(1, data);
		} else {
			// The handler binds to the calling thread's Looper, so the callback runs on that
			// thread. getHttp therefore needs a thread with a Looper, such as the UI thread.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(android.os.Message msg) {
					if (!Thread.currentThread().isInterrupted()) {
						callback.callback(msg.arg1, msg.obj);
					}
					super.handleMessage(msg);
				};
			};
			new Thread(new Runnable() {
				@Override
				public void run() {
					HttpGet get = new HttpGet(httpUrl);
					try {
						DefaultHttpClient client = new DefaultHttpClient();
						client.getParams().setParameter(
								"http.connection.timeout", 2000);
						HttpResponse response = client.execute(get);
						if (response.getStatusLine().getStatusCode() == 200) {
							InputStreamReader reader = new InputStreamReader(
									response.getEntity().getContent());
							BufferedReader bufferedReader = new BufferedReader(
									reader);
							StringBuilder stringBuilder = new StringBuilder();
							String line = bufferedReader.readLine();
							while (line != null) {
								stringBuilder.append(line);
								line = bufferedReader.readLine();
							}
							bufferedReader.close();
							String result = stringBuilder.toString();
							// The body is cached even when cache was false, so a later cached
							// request for the same URL reuses it.
							mHttpDataCahce.put(httpUrl, result);
							sendSuccessMessage(result);
						} else {
							// Errors use the STATUSCODE prefix, e.g. umstatuscode:404.
							sendErrorMessage("umstatuscode:"
									+ response.getStatusLine().getStatusCode());
						}
						client.getConnectionManager().shutdown();

					} catch (Exception e) {
						sendErrorMessage(e.getMessage());
						e.printStackTrace();
					}
				}

				private void sendSuccessMessage(String result) {
					Message msg = new Message();
					msg.obj = result;
					msg.arg1 = 1;
					handler.sendMessage(msg);
				}

				private void sendErrorMessage(String message) {
					Message msg = new Message();
					msg.obj = message;
					msg.arg1 = -1;
					handler.sendMessage(msg);
				}
			}).start();

		}
	}

	public static synchronized NativeWebProject register(UMActivity ctx,
			JSONObject json, boolean autoDown, SimpleCallback callback) {
		String appid = json.optString("appid");
		// Registering an appid twice reports success at once and returns the first project,
		// ignoring the new descriptor.
		if (nwProjects.containsKey(appid)) {
			callback.callback(1, appid);
			return nwProjects.get(appid);
		}
		NativeWebProject project = NativeWebProject.parseJSONObject(json);
		// The appid becomes a folder name under the files directory, so it must be one path
		// segment other than . or ..
		if (project == null || !isFolderName(project.getAppId())) {
			callback.callback(-1, "加载失败");
			return null;
		} else {
			nwProjects.put(project.getAppId(), project);
			// With autoDown false nothing is downloaded, and a successful registration calls no
			// callback.
			if (autoDown) {
				if (ThirdControl.getFile(ctx, project.getAppId()).exists()) {
					callback.callback(1, project.getAppId());
				} else {
					String url = project.getResource();
					if (TextUtils.isEmpty(url)) {
						Log.d("NWWindowActivity", "resource url is null.");
					}
					// A URL whose download already began is not fetched again. The callback then
					// reports success at once, without waiting for that download.
					if (!mDowns.contains(url)) {
						mDowns.add(url);
						downloadImages(ctx, url, project.getAppId(), callback);
					} else {
						callback.callback(1, project.getAppId());
					}
				}
			}
		}
		return project;
	}

	public static synchronized void downloadImages(final UMActivity ctx,
			String url, final String appid, final SimpleCallback callback) {
		// Does nothing, and calls no callback, when the appid folder already exists.
		if (!ThirdControl.getFile(ctx, appid).exists()) {
			Log.d(NativeWebHelper.TAG, "download resource - " + appid);
			UMEventArgs args = UMEventArgs.obtain(ctx);
			args.put("url", url);
			// The zip is always saved as drawable.zip, overwriting any earlier one, and
			// DownloadCallback unpacks it into the appid folder.
			args.put("override", true);
			args.put("callback_object", new DownloadCallback(ctx, appid,
					callback));
			args.put("filename", "drawable.zip");
			UMFile.download(args);
		}
	}

	public static void displayNativeWebImage(ImageView view, String imageUrl,
			Context context) {
		BitmapUtil.displayRelativePathImage(view, imageUrl, context);
	}

	public static File getFile(Context ctx, String imageId) {
		// Absolute paths skip the index. Other ids are lowercased, trimmed and reduced by
		// getResourceName, so img/Logo.png looks up logo; null means no file matched.
		if (imageId.startsWith("/")) {
			return new File(imageId);
		} else {
			loadDrawableResource(ctx);
			imageId = getResourceName(imageId.toLowerCase().trim());
			return drawables.containsKey(imageId) ? drawables.get(imageId)
					: null;
		}
	}

	public static void clearDrawableResource(Context ctx) {
		// Also forgets which downloads began and drops the drawable index, so the next getFile
		// rescans the current project's folder.
		mHttpDataCahce.evictAll();
		mDowns.clear();
		drawables = null;
	}

	private static void loadDrawableResource(Context ctx) {
		// Built once per clear, from the top level of the folder only. Names that differ only by
		// extension share a key: logo.png and logo.jpg both map to logo, and the file listed later
		// wins.
		if (drawables == null) {
			drawables = new HashMap<String, File>();
			synchronized (drawables) {
				String folder = ctx.getFilesDir().getAbsolutePath();
				if (!folder.endsWith("/")) {
					folder = folder + "/";
				}
				File info = new File(folder + NativeWebProject.PROJECT_NAME
						+ "/");
				if (info.exists() && info.isDirectory()) {
					File[] files = info.listFiles();
					for (int i = 0; i < files.length; i++) {
						File f = files[i];
						drawables.put(getResourceName(f.getName()), f);
					}
				}
			}
		}
	}

	private static boolean isFolderName(String name) {
		return !TextUtils.isEmpty(name) && !".".equals(name)
				&& !"..".equals(name) && name.indexOf('/') < 0
				&& name.indexOf('\\') < 0 && name.indexOf('\0') < 0;
	}

	private static String getResourceName(String full) {
		String str = full;
		int index = str.indexOf("/");
		// Keeps the part after the last slash, then the part before the first dot, so
		// a/b/logo.9.png gives logo. The loops test index > 0, so a leading slash or dot stops
		// that step and leaves the text unchanged.
		while (index > 0) {
			str = str.substring(index + 1, str.length());
			index = str.indexOf("/");
		}
		index = str.indexOf(".");
		while (index > 0) {
			str = str.substring(0, index);
			index = str.indexOf(".");
		}
		return str;
	}

	// 下载回调类
	static class DownloadCallback implements ServiceCallback {
		UMActivity ctx = null;
		private String appid = "";
		private SimpleCallback callback = null;

		public DownloadCallback(UMActivity ctx, String appid,
				SimpleCallback callback) {
			this.ctx = ctx;
			this.appid = appid;
			this.callback = callback;
		}

		@Override
		public void execute(JSONObject res) {
			String zipfile = res.optString("path");
			// the download's progress reports come here too; only the finished file has its path
			if (TextUtils.isEmpty(zipfile)) {
				return;
			}
			// The spinner is dismissed only for the finished file. The zip is unpacked into the
			// appid folder, and after upZipFile returns the callback reports success with the
			// appid.
			ctx.DismissSpinner();
			UMEventArgs args = UMEventArgs.obtain(ctx);
			args.put("path", zipfile);
			args.put("folderpath", appid);
			UMFile.upZipFile(args);
			callback.callback(1, appid);
		}

		@Override
		public void error(final String statuscode, final String status) {
			// Errors go to the script side on the UI thread, and the SimpleCallback is not told
			// about the failure.
			ctx.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UMEventArgs args = null;
					args = UMEventArgs.obtain(ctx);
					args.put("code", statuscode);
					args.put("msg", status);
					UMJS.OnCallError(args);
					ctx.DismissSpinner();
				}
			});
		}

	}

	public static NativeWebProject getProject(String appid) {
		return nwProjects.get(appid);
	}

	public static void clearProject() {
		nwProjects.clear();
	}

	public static void addProject(String appid, NativeWebProject project) {
		nwProjects.put(appid, project);
	}

	public static String isNativeWebView(String viewname) {
		// Returns the appid of a project defining this view, or null. If several do, the one found
		// depends on HashMap iteration order.
		for (NativeWebProject pro : nwProjects.values()) {
			if (pro.getView(viewname) != null) {
				return pro.getAppId();
			}
		}
		return null;
	}
}
