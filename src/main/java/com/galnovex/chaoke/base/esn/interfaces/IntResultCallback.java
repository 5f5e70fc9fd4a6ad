package com.galnovex.chaoke.base.esn.interfaces;

/**
 * Result callback for an int result.
 */
public interface IntResultCallback {
    void onResult(int status, int result);
}
