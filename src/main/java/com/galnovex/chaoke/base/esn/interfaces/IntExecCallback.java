package com.galnovex.chaoke.base.esn.interfaces;

/**
 * IntResultCallback that is also told before the call starts.
 */
public interface IntExecCallback extends IntResultCallback {
    void onPreExecute();
}
