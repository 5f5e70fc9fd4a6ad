/*
 * Tracks the URL of the most recent page load and reports its outcome to an IPageFinish callback.
 * A received error, or a finish on about:blank after some other URL was started, calls onError
 * with the tracked URL; any other finish calls onAfterInit. Each finish also turns automatic image
 * loading back on, which pairs with JSCore switching it off below API 19.
 */
package com.galnovex.uap.um.core;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.SoftReference;

public class JSClient2 extends WebViewClient {

	private SoftReference<UMActivity> ctx = null;
	/**
	 * Starts as about:blank, so a finish on about:blank before any other page has started counts
	 * as success, not as an error.
	 */
	private String mCurrentUrl = "about:blank";

	public JSClient2(UMActivity ctx, IPageFinish cb) {
		this.ctx = new SoftReference<UMActivity>(ctx);
		this.callback = cb;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		mCurrentUrl = url;
		super.onPageStarted(view, url, favicon);
	}

	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return super.shouldOverrideUrlLoading(view, url);
	}

	private IPageFinish callback = null;

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		view.stopLoading();
		view.clearView();
		if (callback != null) {
			// Reports the URL recorded in onPageStarted rather than failingUrl, so the callback
			// gets the page-level address.
			callback.onError(mCurrentUrl);
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		if (!view.getSettings().getLoadsImagesAutomatically()) {
			view.getSettings().setLoadsImagesAutomatically(true);
		}
		if (url.equalsIgnoreCase("about:blank")
				&& !mCurrentUrl.equalsIgnoreCase("about:blank")) {
			if (callback != null) {
				callback.onError(mCurrentUrl);
			}
		} else {
			if (callback != null) {
				callback.onAfterInit();
			}
			super.onPageFinished(view, url);
		}
	}
}
