package com.galnovex.chaoke.base.esn.http;

import com.galnovex.netlibrary.HttpException;

/**
 * Older callback: receives the raw string, with no start notice and no cache flag.
 */
public interface IHttpCallback {
    /**
     * 网络请求回调成功
     *
     * @param result  成功返回
     * @param httpTag 标识
     */
    void onSuccess(String result, Object httpTag);

    /**
     * 网络请求失败
     *
     * @param e       网络请求发生异常
     * @param httpTag 标识
     */
    void onError(HttpException e, Object httpTag);
}
