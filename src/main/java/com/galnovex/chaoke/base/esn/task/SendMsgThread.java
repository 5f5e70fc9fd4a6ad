/*
 * Stores a request code, action, multi flag, name-value pairs and a Handler. On start it runs
 * itself on a second thread held in blinker instead of starting this Thread object.
 */
package com.galnovex.chaoke.base.esn.task;

import android.os.Handler;

import com.galnovex.chaoke.base.esn.contants.ESNConstants;

import java.util.List;

import org.apache.http.NameValuePair;

public class SendMsgThread extends Thread {
	private int mCode;
	private Handler mHandler;
	private List<NameValuePair> mPairs;
	private ESNConstants.RequestInterface mAction;
	private boolean isMutil;

	private volatile Thread blinker;

	public SendMsgThread(int code, ESNConstants.RequestInterface action, boolean isMutil,
			List<NameValuePair> pairs, Handler handler) {
		this.mCode = code;
		this.mAction = action;
		this.isMutil = isMutil;
		this.mPairs = pairs;
		this.mHandler = handler;
	}

	@Override
	public void start() {
		// Because start is overridden, this object's own thread is never started, so isAlive on it
		// stays false. Only blinker runs. The volatile field makes that reference visible to other
		// threads.
		blinker = new Thread(this);
		blinker.start();

	}

	public void stopThread() {
	}

	@Override
	public void run() {
		super.run();
	}
}
