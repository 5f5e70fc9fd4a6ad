package com.galnovex.sns.im.core;

/**
 * Result of an asynchronous IM call.
 */
public interface YYIMCallBack<T> {

    void onSuccess(T object);

    void onError(int errno, String errMsg);

    void onProgress(int progress, String status);
}
