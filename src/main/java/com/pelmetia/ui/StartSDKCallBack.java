package com.pelmetia.ui;

/**
 * Result of PhotoSDkApi.startTakePhoto: an error text or the server's answer.
 */
public interface StartSDKCallBack {
    void startResult(String result);
}
