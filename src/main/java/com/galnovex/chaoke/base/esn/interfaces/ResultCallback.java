package com.galnovex.chaoke.base.esn.interfaces;

/**
 * Result of an asynchronous call: a status code (see BaseExecCallback.Status) and the result.
 */
public interface ResultCallback<T> {
    void onResult(int status, T result);
}
