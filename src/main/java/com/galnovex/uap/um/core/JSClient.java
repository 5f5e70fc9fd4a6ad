package com.galnovex.uap.um.core;

import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.galnovex.uap.um.log.ULog;

import java.lang.ref.WeakReference;

/**
 * The chrome client of a page's script host: console output goes to the UM log, alerts are
 * logged and confirmed.
 */
public class JSClient extends WebChromeClient {
	private final WeakReference<UMActivity> activity;

	public JSClient(UMActivity activity) {
		this.activity = new WeakReference<UMActivity>(activity);
	}

	@Override
	public boolean onConsoleMessage(ConsoleMessage message) {
		ULog.logJS_D(message.message() + " (" + message.sourceId() + ":" + message.lineNumber() + ")");
		return true;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		ULog.logJS("alert: " + message);
		result.confirm();
		return true;
	}

	public UMActivity getActivity() {
		return activity.get();
	}
}
