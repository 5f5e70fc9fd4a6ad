/*
 * Owns one WebView from JSCorePool per activity and drives it. The constructor picks a start page
 * from the activity's controller name or its web start page, attaches JSClient and JSClient2, and
 * loads that page. Later, call, loadLibrary and stringByEvaluatingJavaScriptFromString send script
 * into the same view, and destroy hands the view back to the pool for teardown. Static helpers
 * build a "name(\"id\",json)" call and run it through the activity. The activity is held by a soft
 * reference, so loadUrl does nothing once it has been collected.
 */
package com.galnovex.uap.um.core;

import android.os.Build;
import android.view.View;
import android.webkit.WebView;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.common.Common;
import com.galnovex.uap.um.common.StringFormat;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.log.ULog;

import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;

import org.json.JSONObject;

public final class JSCore {

	private static final String JAVASCRIPT_PREFIX = "javascript:";

	public JSCore(UMActivity ctx, IPageFinish cb) {
		this.context = new SoftReference<UMActivity>(ctx);
		// With an empty controller name no view is created here, and js stays null until loadUrl
		// creates one lazily.
		if (!Common.isEmpty(ctx.getControllerName())) {
			js = JSCorePool.getInstance().getWebView(ctx);
			String firstLoadFile = "file:///android_asset/loads/load"
					+ ctx.getControllerName() + ".html";
			String loadUrl = firstLoadFile;
			
			if (ctx.isWeb()) {
				if (ctx.getWebStartPage().startsWith("http")) {
					try {
						loadUrl = URLDecoder.decode(ctx.getWebStartPage(),
								"UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else {
					loadUrl = "file:///android_asset/loads/"
							+ ctx.getWebStartPage();
				}
			}

			ULog.logJS("load file : " + loadUrl);
			js.setWebChromeClient(new JSClient(ctx));
			js.setWebViewClient(new JSClient2(ctx, cb));
			if (Build.VERSION.SDK_INT >= 19) {
				js.getSettings().setLoadsImagesAutomatically(true);
			} else {
				// images are enabled again in JSClient2.onPageFinished
				js.getSettings().setLoadsImagesAutomatically(false);
			}
			js.loadUrl(loadUrl);
		}
	}

	private SoftReference<UMActivity> context = null;
	private WebView js = null;

	/**
	 * Evaluates script synchronously by reading declared WebView internals with setAccessible and
	 * invoking the frame's evaluation method. A null script result becomes the string "null"
	 * through String.valueOf. Any reflection or invocation failure prints its stack trace and
	 * returns null.
	 */
	public String stringByEvaluatingJavaScriptFromString(String javascript) {
		try {
			Field field = WebView.class.getDeclaredField("mWebViewCore");
			field.setAccessible(true);
			Object webViewCore = field.get(js);
			Field browserFrame = webViewCore.getClass().getDeclaredField(
					"mBrowserFrame");
			browserFrame.setAccessible(true);
			Object browserFrameObj = browserFrame.get(webViewCore);
			Method sEvaluateJsResult = browserFrameObj.getClass().getMethod(
					"stringByEvaluatingJavaScriptFromString", String.class);
			Object result = sEvaluateJsResult.invoke(browserFrameObj,
					javascript);
			return String.valueOf(result);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * No "javascript:" prefix is added here, so the caller's string goes to loadUrl exactly as
	 * given.
	 */
	public void call(final String javascript) {
		js.loadUrl(javascript);
	}

	public void loadLibrary(String jsLibraryUrl) {
		// Falls back to loadUrl with the prefix only when synchronous evaluation returned null,
		// which happens only when that path failed. A script that evaluates to null returns "null"
		// and is not reloaded.
		if (stringByEvaluatingJavaScriptFromString(jsLibraryUrl) == null) {
			js.loadUrl(JAVASCRIPT_PREFIX + jsLibraryUrl);
		}
	}

	public void destroy() {
		Log.d("JSCore", "jscore destroy.");
		if (js != null) {
			// The pool clears the cache, removes the script interface and destroys the view.
			JSCorePool.getInstance().removeWebView(js);
		}
	}

	/**
	 * For example, "onClick(a,b)" gives "onClick". A string with no "(", or one that starts with
	 * "(" (p is 0), comes back unchanged.
	 */
	public static String getMethodName(String eventName) {
		int p = eventName.indexOf("(");
		if (p > 0) {
			return eventName.substring(0, p).trim();
		} else {
			return eventName;
		}
	}

	public static void execJsMethod(String eventNameEx, View sender,
			JSONObject jo) {
		// The sender's context must be a UMActivity, or the cast throws ClassCastException.
		execJsMethod((UMActivity) sender.getContext(), eventNameEx,
				UMActivity.getIdByView(sender), jo);
	}

	public static void execJsMethod(UMActivity activity,
			String eventNameWithParam, String id, JSONObject jo) {
		// Example: name "save", id "btn1" and {"a":1} produce save(\"btn1\",{\"a\":1}), since
		// every double quote in the JSON is escaped with a backslash.
		activity.run(
				StringFormat.format("{0}(\\\"{1}\\\",{2})",
						eventNameWithParam, id, jo.toString().replace("\"",
								"\\\"")), UMEventArgs.obtain(activity));
	}

	public View getView() {
		return js;
	}

	public void loadUrl(String url, IPageFinish ipf) {
		// Clients are attached only when the view is created here, so ipf is ignored if a view
		// already exists. A null ipf makes the activity itself the page callback.
		if (js == null) {
			UMActivity ctx = context.get();
			if (ctx == null)
				return;
			js = JSCorePool.getInstance().getWebView(ctx);
			ULog.logJS("load file : " + url);
			js.setWebChromeClient(new JSClient(ctx));
			if (ipf == null) {
				js.setWebViewClient(new JSClient2(ctx, ctx));
			} else {
				js.setWebViewClient(new JSClient2(ctx, ipf));
			}
		}
		js.loadUrl(url);
	}

	public void loadUrl(String url) {
		loadUrl(url, null);
	}
}
