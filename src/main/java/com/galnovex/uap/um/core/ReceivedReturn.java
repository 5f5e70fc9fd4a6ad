/*
 * Carries a method/value pair from any thread to an IReturn. The Handler is bound to the looper of
 * the thread that constructed this object, so onReturn runs there. A value equal to "undefined",
 * in any letter case, is dropped before it is queued.
 */
package com.galnovex.uap.um.core;

import android.os.Handler;
import android.os.Message;

public class ReceivedReturn {
	
	private IReturn ret = null;
	private Handler mHandler = null;

	public ReceivedReturn(final IReturn ret) {
		this.ret = ret;
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					JsInvokeObject e = (JsInvokeObject) msg.obj;
					ReceivedReturn.this.ret.onReturn(e.method, e.value);
				}
				super.handleMessage(msg);
			}
		};
	}
	
	public void get(final String method, final String value) {
		if(value.equalsIgnoreCase("undefined")) return;
		Message msg = new Message();
		msg.obj = new JsInvokeObject(method, value);
		mHandler.sendMessage(msg);
	}
}
