/*
 * Relays the logout event to a single hook fixed by the first init call. Later init calls are
 * ignored, and onLogout does nothing until a non-null injection has been set.
 */
package com.galnovex.chaoke.base.esn.inject;

import java.util.concurrent.atomic.AtomicBoolean;

public class UserInjectManager {
	
	private final AtomicBoolean mHadInit = new AtomicBoolean(false);
	
	private static UserInjectManager sInstance;
	
	private Injection mInjection;
	
	private UserInjectManager() {}
	
	public static UserInjectManager getInstance() {
		if (sInstance == null) {
			synchronized (UserInjectManager.class) {
				if (sInstance == null) {
					sInstance = new UserInjectManager();
				}
			}
		}
		return sInstance;
	}
	
	public void init(Injection injection) {
		if (mHadInit.compareAndSet(false, true)) {
			mInjection = injection;
		}
	}
	
	public void onLogout() {
		if (mInjection != null) {
			mInjection.onLogout();
		}
	}
	
	public static interface Injection {
		
		/**
		 * 退出登录时回调
		 */
		void onLogout();
	}
}
