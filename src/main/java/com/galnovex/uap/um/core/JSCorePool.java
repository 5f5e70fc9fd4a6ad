/*
 * A singleton that builds script-enabled WebViews and tears them down. Each getWebView call
 * creates a fresh view and tags it with a sequential "WEBn" id. It enables JavaScript, DOM
 * storage, file access and an app cache in the application's cache directory, and exposes an
 * invoker object under the name "adrinvoker". removeWebView clears the cache, removes that
 * interface and destroys the view. Both methods synchronize on the single instance.
 */
package com.galnovex.uap.um.core;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;

import com.galnovex.uap.um.log.Log;

import java.util.ArrayList;

@SuppressLint("JavascriptInterface")
public class JSCorePool {

	private static final String ANDROID = "adrinvoker";
	private static final String TAG = "JSCore Pool Manager";

	/**
	 * When true, which is the default, views are built on the application context instead of the
	 * activity.
	 */
	private static boolean useApplicationHandle = true;

	private static JSCorePool instance = new JSCorePool();
	private ArrayList<WebView> pools = new ArrayList<WebView>();

	private JSCorePool() {

	}

	public static JSCorePool getInstance() {
		return instance;
	}

	public static void setUseApplicationHandle(boolean use) {
		useApplicationHandle = use;
	}

	public synchronized WebView getWebView(UMActivity cxt) {
		if (cxt == null) {
			return null;
		}
		WebView js = null;
		if (useApplicationHandle) {
			js = new WebView(cxt.getApplicationContext());
		} else {
			js = new WebView(cxt);
		}
		js.setTag(getSeq());
		// count is logged before it is incremented, so the first view logs [0]. removeWebView logs
		// count without decrementing it.
		Log.d(TAG, "create jscore [" + count + "] - " + getId(js));
		count++;
		js.getSettings().setJavaScriptEnabled(true);

		// Adds Javascript interface
		// 两个分支分别用于API 17及以上和API 17以下的系统，两套调用是完全等同的。
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			js.addJavascriptInterface(new AndroidInvoker(cxt), ANDROID);
		} else {
			js.addJavascriptInterface(new AndroidInvoker2(cxt), ANDROID);
		}

		js.getSettings().setDomStorageEnabled(true);
		// 8 * 1024 * 1024 = 8,388,608 bytes of app cache.
		js.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
		String cacheDirPath = cxt.getApplicationContext().getCacheDir()
				.getAbsolutePath();
		js.getSettings().setAppCachePath(cacheDirPath);
		js.getSettings().setAllowFileAccess(true);
		js.getSettings().setAppCacheEnabled(true);
		return js;
	}

	private int count = 0;
	private int index = 0;

	private synchronized String getSeq() {
		// The post-increment yields "WEB0", then "WEB1", and so on.
		return "WEB" + (index++);
	}

	private String getId(View v) {
		Object tag = v.getTag();
		if (tag == null) {
			return "noid";
		} else {
			return tag.toString();
		}
	}

	public synchronized void removeWebView(WebView js) {
		js.clearCache(true);
		js.removeAllViews();
		js.removeJavascriptInterface(ANDROID);
		Log.d(TAG, "destroy jscore [" + count + "] - " + getId(js));
		js.destroy();
	}
}
