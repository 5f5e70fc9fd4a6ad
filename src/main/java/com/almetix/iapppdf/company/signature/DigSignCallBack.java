package com.almetix.iapppdf.company.signature;

/**
 * Result of a digital signing run: whether it succeeded and a message (or null).
 */
public interface DigSignCallBack {
    void onFinish(boolean success, String message);
}
