package com.draveto.summer.core;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.draveto.summer.cordovaex.SummerInterfaceImpl;
import com.draveto.summer.summerbridge.SummerExposedJsApi;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The web container of one frame: a WebView with the summer bridge ("summerBridge") and the plugin
 * bridge ("summerPlugins"), the frame's preferences and its page-event listeners. Plugins are
 * found by service name in com.draveto.summer.plugin (or by full class name), made once per
 * container, and answer through {@link #sendPluginResult}.
 */
public class WebContainer implements CordovaWebView {
	public static final String PLUGIN_PACKAGE = "com.draveto.summer.plugin.";
	public static final String DEFAULT_URL = "index.html";

	private final FrameView frameView;
	private final CordovaPreferences preferences = new CordovaPreferences();
	private final Map<String, List<UIContainerListener>> listeners = new HashMap<String, List<UIContainerListener>>();
	private final Map<String, CordovaPlugin> plugins = new HashMap<String, CordovaPlugin>();
	private SummerInterfaceImpl cordova;
	private WebView webView;
	private String currentUrl;

	public WebContainer(FrameView frameView) {
		this.frameView = frameView;
	}

	public FrameView getFrameView() {
		return frameView;
	}

	public CordovaPreferences getPreferences() {
		return preferences;
	}

	public void initContainer(Bundle savedInstanceState) {
		Activity activity = frameView.getActivity();
		cordova = new SummerInterfaceImpl(activity, frameView);
		webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.addJavascriptInterface(new SummerExposedJsApi(activity, frameView), "summerBridge");
		webView.addJavascriptInterface(new PluginBridge(), "summerPlugins");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				for (UIContainerListener l : allListeners()) {
					l.startEvent(url);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				fireEvent("onPageFinished", url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				for (UIContainerListener l : allListeners()) {
					l.loadErrorEvent(failingUrl);
				}
			}
		});
	}

	public WebView getViewGroup() {
		return webView;
	}

	@Override
	public View getView() {
		return webView;
	}

	public String getUrl() {
		return currentUrl;
	}

	@Override
	public void loadUrl(String url) {
		currentUrl = url;
		webView.loadUrl(url);
	}

	public void loadDefaultUrl() {
		String base = frameView.getFragment() == null ? "" : frameView.getFragment().getmAndroidFilePath();
		loadUrl((base == null ? "" : base) + DEFAULT_URL);
	}

	public void addEventListener(String eventName, UIContainerListener listener) {
		List<UIContainerListener> list = listeners.get(eventName);
		if (list == null) {
			list = new ArrayList<UIContainerListener>();
			listeners.put(eventName, list);
		}
		list.add(listener);
	}

	public void fireEvent(String eventName, Object... args) {
		List<UIContainerListener> list = listeners.get(eventName);
		if (list != null) {
			for (UIContainerListener l : new ArrayList<UIContainerListener>(list)) {
				l.doEvent(args);
			}
		}
	}

	private List<UIContainerListener> allListeners() {
		List<UIContainerListener> all = new ArrayList<UIContainerListener>();
		for (List<UIContainerListener> list : listeners.values()) {
			all.addAll(list);
		}
		return all;
	}

	/** The plugin of a service name, made and connected on first use; null when there is none. */
	public synchronized CordovaPlugin getPlugin(String service) {
		CordovaPlugin plugin = plugins.get(service);
		if (plugin == null) {
			String cls = service.indexOf('.') > 0 ? service : PLUGIN_PACKAGE + service;
			try {
				Class<?> c = Class.forName(cls, false, WebContainer.class.getClassLoader());
				if (!CordovaPlugin.class.isAssignableFrom(c)) {
					return null;
				}
				plugin = (CordovaPlugin) c.newInstance();
			} catch (Exception e) {
				return null;
			}
			plugin.privateInitialize(service, cordova, this, preferences);
			plugins.put(service, plugin);
		}
		return plugin;
	}

	/** Runs a plugin action; false when the service or the action is unknown. */
	public boolean exec(String service, String action, String callbackId, String rawArgs) {
		CallbackContext callback = new CallbackContext(callbackId, this);
		CordovaPlugin plugin = getPlugin(service);
		if (plugin == null) {
			callback.error("no such service: " + service);
			return false;
		}
		try {
			JSONArray args = new JSONArray(rawArgs == null || rawArgs.length() == 0 ? "[]" : rawArgs);
			boolean known = plugin.execute(action, args, callback);
			if (!known) {
				callback.error("no such action: " + service + "." + action);
			}
			return known;
		} catch (JSONException e) {
			callback.error(e.getMessage());
			return false;
		}
	}

	@Override
	public void sendPluginResult(final PluginResult result, final String callbackId) {
		final String js = "window.cordova&&cordova.callbackFromNative('" + callbackId + "',"
				+ (result.getStatus() == PluginResult.Status.OK.ordinal() || result.getStatus() == PluginResult.Status.NO_RESULT.ordinal())
				+ "," + result.getStatus() + ",[" + result.getMessage() + "]," + result.getKeepCallback() + ");";
		Activity activity = frameView.getActivity();
		if (activity != null && webView != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					webView.evaluateJavascript(js, null);
				}
			});
		}
	}

	private class PluginBridge {
		@JavascriptInterface
		public String exec(String service, String action, String callbackId, String args) {
			return String.valueOf(WebContainer.this.exec(service, action, callbackId, args));
		}
	}

	public void onPause() {
		if (webView != null) webView.onPause();
	}

	public void onResume() {
		if (webView != null) webView.onResume();
	}

	public void onStop() {
	}

	public void onStart() {
	}

	private synchronized List<CordovaPlugin> pluginList() {
		return new ArrayList<CordovaPlugin>(plugins.values());
	}

	public void onDestroy() {
		synchronized (this) {
			plugins.clear();
		}
		if (webView != null) {
			webView.destroy();
		}
	}

	public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
		Activity activity = frameView.getActivity();
		if (activity != null) {
			activity.startActivityForResult(intent, requestCode, options);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		for (CordovaPlugin plugin : pluginList()) {
			plugin.onActivityResult(requestCode, resultCode, intent);
		}
	}

	public void onPrepareOptionsMenu(Menu menu) {
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	public void onSaveInstanceState(Bundle outState) {
		if (webView != null) webView.saveState(outState);
	}

	public void onConfigurationChanged(Configuration newConfig) {
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		for (CordovaPlugin plugin : pluginList()) {
			try {
				plugin.onRequestPermissionResult(requestCode, permissions, grantResults);
			} catch (JSONException e) {
				// a plugin that cannot read its own answer keeps no state to mend
			}
		}
	}
}
