package com.galnovex.chaoke.base.esn.interfaces;

/**
 * Told when an operation succeeded.
 */
public interface CommonResultCallback {
    void onSuccess();
}
