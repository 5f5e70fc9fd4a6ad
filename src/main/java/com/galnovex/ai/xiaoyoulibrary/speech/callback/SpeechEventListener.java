/*
 * Callbacks for speech start, stop, text results and error messages.
 */
package com.galnovex.ai.xiaoyoulibrary.speech.callback;

public interface SpeechEventListener {
    void onStart();
    void onResult(String result);
    void onStop();
    void onError(String result);
}
