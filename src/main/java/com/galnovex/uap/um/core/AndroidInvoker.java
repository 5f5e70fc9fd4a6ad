package com.galnovex.uap.um.core;

import android.webkit.JavascriptInterface;

import com.galnovex.uap.um.log.ULog;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;

/**
 * The native side of the JS bridge: a page calls a UM service ("UMDevice.getLocation" or a full
 * class name path) with JSON parameters. call runs it on the UI thread and returns at once;
 * call2 waits for its result.
 */
public class AndroidInvoker {
	private final WeakReference<UMActivity> mContext;

	public AndroidInvoker(UMActivity context) {
		mContext = new WeakReference<UMActivity>(context);
	}

	@JavascriptInterface
	public String call(final String method, final String param) {
		ULog.logJS("native call[async] : " + method);
		ULog.logJS("param : " + param);
		final UMActivity activity = mContext.get();
		if (activity == null) {
			return "error - ctx is null";
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ServiceInvoker.run(activity, method, param);
			}
		});
		return "";
	}

	@JavascriptInterface
	public String call2(final String method, final String param) {
		ULog.logJS("native call[sync] : " + method);
		ULog.logJS("param : " + param);
		final UMActivity activity = mContext.get();
		if (activity == null) {
			return "error - ctx is null";
		}
		if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) {
			return ServiceInvoker.run(activity, method, param);
		}
		final String[] result = new String[1];
		final CountDownLatch done = new CountDownLatch(1);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					result[0] = ServiceInvoker.run(activity, method, param);
				} finally {
					done.countDown();
				}
			}
		});
		try {
			done.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return result[0];
	}
}
