// Stand-in for iFlytek speech SDK: wake-word callbacks.
package com.iflytek.cloud;

public interface WakeuperListener {
    void onResult(String resultJson);

    void onError(SpeechError error);
}
