/*
 * Keeps one process-wide URL replacement hook, fixed by the first init call, and forwards
 * third-party URL lookups to it. The replacement arrives only through the callback. If init has
 * not run or was given null, queryThridAppUrl returns without invoking the callback at all.
 */
package com.galnovex.chaoke.base.esn.inject;

import com.galnovex.chaoke.base.esn.interfaces.ICallback;

import java.util.concurrent.atomic.AtomicBoolean;

public class IMInjectManager {
	
	private final AtomicBoolean mHadInit = new AtomicBoolean(false);
	
	private Injection mInjection;
	
	private static IMInjectManager sInstance;
	
	private IMInjectManager() {}
	
	public static IMInjectManager getInstance() {
		if (sInstance == null) {
			synchronized (IMInjectManager.class) {
				if (sInstance == null) {
					sInstance = new IMInjectManager();
				}
			}
		}
		return sInstance;
	}
	
	public void init(Injection injection) {
		// Only the first init takes effect, and later injections are ignored.
		if (mHadInit.compareAndSet(false, true)) {
			mInjection = injection;
		}
	}
	
	/**
	 * 查询对应第三方替换的url，结果通过callback返回
	 * <p>
	 * @param orgUrl 第三方url
	 * @param openSign
	 * @param callback
	 */
	public void queryThridAppUrl(final String orgUrl, final String openSign, ICallback<String> callback) {
		if (mInjection != null) {
			mInjection.replaceAppUrl(orgUrl, openSign, callback);
		}
	}
	
	public static interface Injection {
		
		/**
		 * 查询对应第三方替换的url
		 * <p>
		 * @param orgUrl
		 */
		void replaceAppUrl(String orgUrl, String openSign, ICallback<String> callback);
	}
}
