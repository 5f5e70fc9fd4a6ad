package com.galnovex.chaoke.base.esn.interfaces;

/**
 * Request callback whose result carries its own status.
 */
public interface IRequestCallback<T> {
    void onStart();

    void onResult(T result);
}
