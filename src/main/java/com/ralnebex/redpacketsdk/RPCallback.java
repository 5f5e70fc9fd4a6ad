package com.ralnebex.redpacketsdk;

/**
 * Result of a call that returns no value.
 */
public interface RPCallback {
    void onSuccess();

    void onError(String code, String message);
}
