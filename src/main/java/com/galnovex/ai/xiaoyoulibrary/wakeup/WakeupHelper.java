package com.galnovex.ai.xiaoyoulibrary.wakeup;

import android.content.Context;

import com.galnovex.ai.xiaoyoulibrary.speech.SpeechManager;
import com.galnovex.ai.xiaoyoulibrary.speech.callback.SpeechEventListener;
import com.galnovex.sns.im.config.YYIMPreferenceConfig;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.WakeuperListener;

/**
 * Voice wake-up of the assistant, on while the "xy_wake_key" setting is on; a wake-up is handed
 * to the listener that the host set with SpeechManager.setConfig.
 */
public class WakeupHelper {

    public static void wakeup(Context context) {
        if (YYIMPreferenceConfig.getInstance().getInt("xy_wake_key", 0) == 0) {
            return;
        }
        SpeechManager.getInstance().startWakeup(context, new WakeuperListener() {
            @Override
            public void onResult(String resultJson) {
                SpeechEventListener callback = SpeechManager.getInstance().getCallback();
                if (callback != null) {
                    callback.onResult(resultJson);
                }
            }

            @Override
            public void onError(SpeechError error) {
                SpeechEventListener callback = SpeechManager.getInstance().getCallback();
                if (callback != null) {
                    callback.onError(error == null ? "" : error.getErrorDescription());
                }
            }
        });
    }

    public static void disableWakeup(Context context) {
        SpeechManager.getInstance().stopWakeup(context);
    }
}
