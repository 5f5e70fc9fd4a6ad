/*
 * Gives YYIMCallBack empty success, progress and error bodies, so callers override only what they
 * need.
 */
package com.galnovex.sns.im.core;

public class YYIMSimpleCallBack<T> implements YYIMCallBack<T> {

    @Override
    public void onSuccess(T o) {
    }

    @Override
    public void onProgress(int progress, String status) {
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
    }
}
