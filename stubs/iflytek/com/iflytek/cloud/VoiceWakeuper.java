// Stand-in for iFlytek speech SDK: wake-word listening; the machine has no wake-word engine, so listening reports an error.
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class VoiceWakeuper {
    private static VoiceWakeuper wakeuper;
    private final Map<String, String> params = new HashMap<String, String>();
    private boolean listening;

    public static synchronized VoiceWakeuper createWakeuper(Context context, InitListener listener) {
        if (wakeuper == null) wakeuper = new VoiceWakeuper();
        if (listener != null) listener.onInit(0);
        return wakeuper;
    }

    public boolean setParameter(String key, String value) {
        params.put(key, value);
        return true;
    }

    public int startListening(WakeuperListener listener) {
        listening = false;
        if (listener != null) listener.onError(new SpeechError(SpeechError.ERROR_NO_SERVICE, "no wake-word engine on this device"));
        return SpeechError.ERROR_NO_SERVICE;
    }

    public void stopListening() {
        listening = false;
    }
}
