package com.ralnebex.redpacketui.callback;

/**
 * The web page asks the app to pay: amount info, the page's user id and signature, and whether
 * the change balance may be used.
 */
public interface PayStateListener {
    void invokeNativePay(String info, String uid, String sign, boolean changeSupported);
}
