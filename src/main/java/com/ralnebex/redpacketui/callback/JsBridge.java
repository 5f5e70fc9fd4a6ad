package com.ralnebex.redpacketui.callback;

import android.webkit.JavascriptInterface;

/**
 * The red packet web pages' bridge ("JSInterface"): a page asks for a payment with
 * invokeNativePay(info, uid, sign, changeSupported).
 */
public class JsBridge {
    private final PayStateListener listener;

    public JsBridge(PayStateListener listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public void invokeNativePay(String info, String uid, String sign, boolean changeSupported) {
        listener.invokeNativePay(info, uid, sign, changeSupported);
    }
}
