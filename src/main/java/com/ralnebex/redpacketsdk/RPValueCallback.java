package com.ralnebex.redpacketsdk;

/**
 * Result of one red packet request: the value, or the server's error code and message.
 */
public interface RPValueCallback<T> {
    void onSuccess(T value);

    void onError(String code, String message);
}
