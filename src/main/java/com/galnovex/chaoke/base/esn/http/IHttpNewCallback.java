package com.galnovex.chaoke.base.esn.http;

/**
 * Newer callback. Results say whether they came from the cache, and onStartRequest marks the
 * network call.
 */
public interface IHttpNewCallback {

    /**
     * 一次网络 请求开始
     */
    void onStartRequest();

    /**
     * 网络请求回调成功
     *
     * @param httpResult  成功返回
     */
    void onSuccess(HttpResult httpResult);

    /**
     * 网络请求失败
     *
     * @param httpErrorResult 包含网络请求发生异常
     */
    void onError(HttpExceptionResult httpErrorResult);
}
