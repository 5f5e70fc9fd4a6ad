package com.galnovex.chaoke.base.esn.interfaces;

/**
 * A ResultCallback that is also told when the request starts.
 */
public interface RequestCallback<T> extends ResultCallback<T> {
    void onStart();
}
