package com.android.zhumu;

/**
 * Receives the result of ZmSDK.initSDK; errorCode 0 means success.
 */
public interface ZmSDKInitializeListener {
	void onZmSDKInitializeResult(int errorCode, int internalErrorCode);
}
