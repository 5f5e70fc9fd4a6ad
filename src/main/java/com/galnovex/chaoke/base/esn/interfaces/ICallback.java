package com.galnovex.chaoke.base.esn.interfaces;

/**
 * Plain one-value callback.
 */
public interface ICallback<T> {
    void onResult(T result);
}
