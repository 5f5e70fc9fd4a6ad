package com.android.zhumu;

/**
 * Receives the result of a ZhuMuSDK initSDK/initialize call; errorCode 0 means success.
 */
public interface ZhuMuSDKInitializeListener {
	void onZhuMuSDKInitializeResult(int errorCode, int internalErrorCode);
}
