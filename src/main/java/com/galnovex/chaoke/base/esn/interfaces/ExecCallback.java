package com.galnovex.chaoke.base.esn.interfaces;

/**
 * A ResultCallback that is also told before the call starts.
 */
public interface ExecCallback<T> extends ResultCallback<T> {
    void onPreExecute();
}
