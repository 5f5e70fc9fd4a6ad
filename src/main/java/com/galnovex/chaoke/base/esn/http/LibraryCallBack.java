package com.galnovex.chaoke.base.esn.http;

import com.galnovex.netlibrary.HttpException;

/**
 * Result of a file library request.
 */
public interface LibraryCallBack<T> {

    void onSuccess(T result);

    void onError(HttpException e);
}
