/*
 * Provides a process-wide entry point that initializes the us.zoom.sdk library and hands out
 * wrapper services. The public initSDK does not initialize directly. It posts a delayed task that
 * calls the private initSDK, which counts the attempt and either starts SDK initialization with
 * this object as callback or reports (0, 0) right away if the SDK is already initialized. The
 * result reaches the listener from the most recent attempt. The other methods forward to ZoomSDK
 * and return null or false when it is not initialized. getMeetingService returns null until
 * initialization, while the in-meeting and settings wrappers are created regardless.
 */
package com.android.zhumu;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import us.zoom.sdk.ZoomSDK;
import us.zoom.sdk.ZoomSDKInitializeListener;

public class ZmSDK implements ZoomSDKInitializeListener {
	/**
	 * Created by getInstance, which is synchronized so concurrent first calls share one instance.
	 */
	static ZmSDK mZmSDK;
	private static final String TAG = ZmSDK.class.getName();
	private static final String VERSION = "4.0.29718.0414";
	/**
	 * Set by each initialization attempt, so only the listener from the latest attempt receives
	 * the result.
	 */
	ZmSDKInitializeListener mZmSDKInitializeListener;
	
	@Override
	public void onZoomSDKInitializeResult(int errorCode, int internalErrorCode) {
		Log.i(TAG, "SDKInitializeResult, errorCode=" + errorCode +", internalErrorCode=" + internalErrorCode);
		// Called by the SDK after initialize; it forwards codes to the listener stored by the
		// attempt that triggered it.
		mZmSDKInitializeListener.onZmSDKInitializeResult(errorCode, internalErrorCode);
	}

	public static synchronized ZmSDK getInstance() {
		if (mZmSDK == null) {
			mZmSDK = new ZmSDK();
		}
		return mZmSDK;
	}
	
	/**
	 * Counts attempts actually run by the private initSDK, not public calls; it only grows when a
	 * posted task runs.
	 */
	int initCount = 0;
	Handler mHandler;
	/**
	 * Delays each attempt: while initCount is below 5 the wait is 200 ms, from 5 on it is 1000 ms,
	 * and above 1000 the call is dropped with a warning. For example, with initCount 3 the attempt
	 * runs after 200 ms, and with initCount 7 after 1000 ms.
	 */
	public void initSDK(final Context context, final String appKey, final String appSecret, final String domain, final ZmSDKInitializeListener listener){
		if(initCount > 1000) {
			Log.w(TAG, "SDK is initialized " + initCount + " times !!!");
			return;
		}else {
			if(mHandler == null) {
				// A Handler made without a Looper binds to the calling thread's Looper, so the
				// first call must come from a thread that has one; all delayed attempts then run
				// on that thread.
				mHandler = new Handler();
			}
		}
		if(initCount >= 5) {
			mHandler.postDelayed(new Runnable() {
				public void run() {
					// The public path always enables SDK logging.
					initSDK(context, appKey, appSecret, domain, true, listener);
				}
			}, 1000);
		}else if(initCount < 5) {
			mHandler.postDelayed(new Runnable() {
				public void run() {
					initSDK(context, appKey, appSecret, domain, true, listener);
				}
			}, 200);
		}
	}
	
	
	private void initSDK(Context context, String appKey, String appSecret, String domain, boolean isEnableLog,
			ZmSDKInitializeListener listener) {
		// Incremented before initialization, so an attempt that finds the SDK already initialized
		// still counts toward the delay limits.
		initCount++;
		mZmSDKInitializeListener = listener;
		ZoomSDK zoomSDK = ZoomSDK.getInstance();
		if(!zoomSDK.isInitialized()) {
			zoomSDK.initialize(context, appKey, appSecret, domain, isEnableLog, this);
		}else {
			Log.w(TAG, "SDK is already initialized :!!!");
			// Reports success directly to the listener without an SDK callback.
			mZmSDKInitializeListener.onZmSDKInitializeResult(0, 0);
		}
	}
	
	/**
	 * Null when the SDK is not initialized.
	 */
	public String getVersion(Context context) {
		ZoomSDK zoomSDK = ZoomSDK.getInstance();
		String version = null;
		if(zoomSDK.isInitialized()) {
			version = zoomSDK.getVersion(context);
		}
		return version;
	}
	
	/**
	 * False when uninitialized, so an uninitialized SDK reads as an unsupported device.
	 */
	public boolean isDeviceSupported(Context context) {
		ZoomSDK zoomSDK = ZoomSDK.getInstance();
		boolean ret = false;
		if(zoomSDK.isInitialized()) {
			ret = zoomSDK.isDeviceSupported(context);
		}
		return ret;
	}

	/**
	 * Silently skipped when uninitialized.
	 */
	public void verifyApp(String appKey, String appToken, boolean forceVerification) {
		ZoomSDK zoomSDK = ZoomSDK.getInstance();
		if(zoomSDK.isInitialized()) {
			zoomSDK.verifyApp(appKey, appToken, forceVerification);
		}
	}

	/**
	 * No guard needed here; this asks the SDK directly.
	 */
	public boolean isInitialized() {
		ZoomSDK zoomSDK = ZoomSDK.getInstance();
		return zoomSDK.isInitialized();
	}
    
    /**
     * A domain set before initialization is not kept; initialization uses the domain passed to
     * initSDK.
     */
    public void setDomain(String domain) {
    	ZoomSDK zoomSDK = ZoomSDK.getInstance();
		if(zoomSDK.isInitialized()) {
			zoomSDK.setDomain(domain);
		}
	}
	
    public String getDomain() {
    	ZoomSDK zoomSDK = ZoomSDK.getInstance();
    	String domain = null;
		if(zoomSDK.isInitialized()) {
			domain = zoomSDK.getDomain();
		}
		return domain;
	}
	
    /**
     * The three cloud-storage key setters return false when uninitialized, and otherwise return
     * the SDK's result.
     */
    public boolean setDropBoxAppKeyPair(Context context, String pairKey, String pairSecret) {
    	ZoomSDK zoomSDK = ZoomSDK.getInstance();
		if(zoomSDK.isInitialized()) {
			return zoomSDK.setDropBoxAppKeyPair(context, pairKey, pairSecret);
		}else {
			return false;
		}
	}
	
    public boolean setOneDriveClientId(Context context, String clientId) {
    	ZoomSDK zoomSDK = ZoomSDK.getInstance();
		if(zoomSDK.isInitialized()) {
			return zoomSDK.setOneDriveClientId(context, clientId);
		}else {
			return false;
		}
	}
	
    public boolean setBoxAppKeyPair(Context context, String key, String secret) {
    	ZoomSDK zoomSDK = ZoomSDK.getInstance();
		if(zoomSDK.isInitialized()) {
			return zoomSDK.setBoxAppKeyPair(context, key, secret);
		}else {
			return false;
		}
	}

	/**
	 * Unlike the other forwarders, both deprecated methods call the SDK without checking
	 * initialization.
	 */
	@Deprecated
	public boolean setGoogleDriveInfo(Context context, String clientId, String clientSecret, String redirectUri, String scope) {
		ZoomSDK zoomSDK = ZoomSDK.getInstance();
		return zoomSDK.setGoogleDriveInfo(context, clientId, clientSecret, redirectUri, scope);
	}

	@Deprecated
	public void setGoogleDriveAuthResult(Context context, String code, String state) {
		ZoomSDK zoomSDK = ZoomSDK.getInstance();
		zoomSDK.setGoogleDriveAuthResult(context, code, state);

	}

    
    /* 会议实例 */
	ZmMeetingService mMeetingService = null;
	/**
	 * Returns null until the SDK is initialized; afterwards, one wrapper is created and reused.
	 */
	public ZmMeetingService getMeetingService() {
		if (!isInitialized()) {
			return null;
		} else {
			if (mMeetingService == null) {
				mMeetingService = new ZmMeetingServiceImpl(this);
			}
		}
		return mMeetingService;
	}
	
	ZmInMeetingService mInMeetingService = null;
	/**
	 * Created without an initialization check, in contrast to getMeetingService.
	 */
	public ZmInMeetingService getInMeetingService() {
		if(mInMeetingService == null) {
			mInMeetingService = new ZmInMeetingServiceImpl();
		}
		return mInMeetingService;
	}
	
	ZmMeetingSettingsHelper mMeetingSettingsHelper = null;
	/**
	 * Created without an initialization check; its own methods handle the uninitialized case.
	 */
	public ZmMeetingSettingsHelper getMeetingSettingsHelper() {
		if (mMeetingSettingsHelper == null) {
			mMeetingSettingsHelper = new ZmMeetingSettingsHelperImpl();
		}
		return mMeetingSettingsHelper;
	}
    
    /**
     * The three preference-key getters return null when uninitialized and the SDK's key names
     * otherwise.
     */
    public String getPreferenceKeyLastVerifiedAppSecret() {
		ZoomSDK sdk = ZoomSDK.getInstance();
		return sdk.isInitialized() ? sdk.getPreferenceKeyLastVerifiedAppSecret() : null;
	}
	
	public String getPreferenceKeyLastVerifiedAppKey() {
		ZoomSDK sdk = ZoomSDK.getInstance();
		return sdk.isInitialized() ? sdk.getPreferenceKeyLastVerifiedAppKey() : null;
	}
	
	public String getPreferenceKeyIsAppVerified() {
		ZoomSDK sdk = ZoomSDK.getInstance();
		return sdk.isInitialized() ? sdk.getPreferenceKeyIsAppVerified() : null;
	}
	
}
