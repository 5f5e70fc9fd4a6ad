package com.draveto.summer.core3;

import android.webkit.WebView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The web views of the mini summer windows: one per fragment, made with JavaScript, DOM storage
 * and the mini bridge ("adrinvoker", calls handed to the fragment on the UI thread).
 */
class SummerWebviwPool {
	private static final SummerWebviwPool INSTANCE = new SummerWebviwPool();
	private final Map<SummerMinBridgeFragment, WebView> views = new WeakHashMap<SummerMinBridgeFragment, WebView>();

	static SummerWebviwPool getInstance() {
		return INSTANCE;
	}

	synchronized WebView getWebView(SummerMinBridgeFragment fragment) {
		WebView view = views.get(fragment);
		if (view == null) {
			view = new WebView(fragment.getActivity());
			view.getSettings().setJavaScriptEnabled(true);
			view.getSettings().setDomStorageEnabled(true);
			view.addJavascriptInterface(new AndroidInvoker2(fragment), "adrinvoker");
			views.put(fragment, view);
		}
		return view;
	}

	synchronized void removeWebView(SummerMinBridgeFragment fragment) {
		WebView view = views.remove(fragment);
		if (view != null) {
			view.destroy();
		}
	}
}
