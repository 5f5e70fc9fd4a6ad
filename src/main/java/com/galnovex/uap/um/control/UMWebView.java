package com.galnovex.uap.um.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.third.ThirdControl;

/**
 * The web view control: shows the page named by "src" (or "url"), runs a page function for the
 * runtime (exec) and lets the page pick a file to upload; the activity hands the chosen file back
 * through getUploadMessage().
 */
public class UMWebView extends WebView implements UMControl {
	private static ValueCallback<Uri> uploadMessage;
	protected ThirdControl mControl = new ThirdControl(this);

	public UMWebView(Context context) {
		super(context);
		initView();
	}

	public UMWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient());
		setWebChromeClient(new WebChromeClient() {
			@SuppressWarnings("unused")
			public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
				uploadMessage = callback;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType(acceptType == null || acceptType.length() == 0 ? "*/*" : acceptType);
				if (getContext() instanceof Activity) {
					((Activity) getContext()).startActivityForResult(Intent.createChooser(intent, null),
							UMActivity.FILECHOOSER_RESULTCODE);
				}
			}
		});
	}

	/**
	 * The page's pending file-upload callback, if a file chooser is open.
	 */
	public static ValueCallback<Uri> getUploadMessage() {
		return uploadMessage;
	}

	/**
	 * Calls the page's function with the event's values as one JSON argument.
	 */
	public void exec(String func, UMEventArgs args) {
		String json = args == null ? "{}" : args.toJSONObject().toString().replace("%", "\\u0025");
		loadUrl("javascript:" + func + "(" + json + ")");
	}

	@Override
	public void setProperty(String name, String value) {
		if (name.equalsIgnoreCase("src") || name.equalsIgnoreCase("url")) {
			loadUrl(value);
		} else {
			mControl.setProperty(name, value);
		}
	}

	@Override
	public void setProperty(UMAttributeSet attrs) {
		mControl.setProperty(attrs);
	}

	@Override
	public String getProperty(String name) {
		if (name.equalsIgnoreCase("src") || name.equalsIgnoreCase("url")) {
			return getUrl();
		}
		return null;
	}

	@Override
	public String getAllProperty() {
		return mControl.toString();
	}

	@Override
	public void setEvent(String name, OnEventListener listener) {
		mControl.setEvent(name, listener);
	}

	@Override
	public void init() {
		mControl.init();
	}

	@Override
	public void setup() {
		mControl.setup();
	}
}
