package com.galnovex.netlibrary;

/**
 * Result of one request sent by HttpManager2.
 */
public interface HttpCallback2 {

    void onSuccess(String result, Object httpTag);

    void onError(HttpException e, Object httpTag);
}
