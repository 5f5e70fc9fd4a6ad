/*
 * Bridges JavaScript calls from a WebView to a SummerMinJsApi. Both exposed methods wrap the
 * method name and parameter in a JsInvokeObject, post it to a Handler and return "success" at
 * once, so the real work runs later on the Handler's thread. Message code 1 goes to the target's
 * call and code 2 to its callService. The target is held softly, so messages that arrive after it
 * has been reclaimed are dropped.
 */
package com.draveto.summer.core3;

import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.galnovex.uap.um.log.ULog;

import java.lang.ref.SoftReference;

class AndroidInvoker2 {
	private Handler mHandler = null;
	private SoftReference<SummerMinJsApi> mContext = null;

	public AndroidInvoker2(SummerMinJsApi context) {
		mContext = new SoftReference<SummerMinJsApi>(context);
		// Handler() binds to the Looper of the thread running this constructor, so the invoker
		// must be built on a thread that has a Looper.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					JsInvokeObject obj = (JsInvokeObject) msg.obj;
					if (obj == null || mContext.get() == null) {
						return;
					}
					//callSync 发来的调用
					if (msg.what == 1) {
						mContext.get().call(obj.method, obj.value);
					}
					//call 发来的服务调用
					if (msg.what == 2) {
						mContext.get().callService(obj.method, obj.value);
					}
				}
				super.handleMessage(msg);
			}
		};
	}

	@JavascriptInterface
	public String callSync(String method, String param) {
		ULog.logJS("native call[async] : " + method);
		ULog.logJS("param : " + param);

		Message m = new Message();
		m.obj = new JsInvokeObject(method, param);
		m.what = 1;
		mHandler.sendMessage(m);
		return "success";
	}

	@JavascriptInterface
	public String call(String method, String param) {
		ULog.logJS("native call[async] : " + method);
		ULog.logJS("param : " + param);

		Message m = new Message();
		m.obj = new JsInvokeObject(method, param);
		m.what = 2;
		mHandler.sendMessage(m);
		return "success";
	}
}
