/*
 * Exposes a method that page script can call to open a URL in an outside app that accepts
 * browsable links. If no app can take the link, it looks for a "url" query parameter in that link
 * and loads it in the same WebView, but only when it is an http or https address.
 */
package com.galnovex.chaoke.base.esn.attachment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * JS桥
 */
public class GalnoVexJSBridge {

	private Context context;
	private WebView webView;
	
	public GalnoVexJSBridge(Context context, WebView webView) {
		this.context = context;
		this.webView = webView;
	}

	/**
	 * The intent goes to any browsable activity. If none exists, the fallback load is posted to
	 * the WebView, because JavascriptInterface calls arrive off the UI thread and the WebView must
	 * only be touched from that thread.
	 */
	@JavascriptInterface
	public void call(String command, String url, String redirectUrl) {
		Uri uri=Uri.parse(url);     
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		it.addCategory(Intent.CATEGORY_BROWSABLE);
		it.setComponent(null);
		 try {     
			 context.startActivity(it);
		 } catch (ActivityNotFoundException e) {     // 无法打开时在网页中加载 url 参数的地址
			 // getQueryParameter throws on opaque URIs such as "mailto:x", so those are checked
			 // first and give null.
			 final String dlUrl = uri.isHierarchical() ? uri.getQueryParameter("url") : null;
		
			 if (isWebUrl(dlUrl)) {
				webView.post(new Runnable() {
					@Override
					public void run() {
						webView.loadUrl(dlUrl);
					}
				});
			 }
		      
		     System.out.print(dlUrl);  
		     e.printStackTrace();
		 } 
	}

	private static boolean isWebUrl(String url) {
		if (url == null) {
			return false;
		}
		String scheme = Uri.parse(url).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}
}
