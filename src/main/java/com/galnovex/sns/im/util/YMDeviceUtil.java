package com.galnovex.sns.im.util;

import android.content.Context;
import android.provider.Settings;

import com.galnovex.sns.im.config.YYIMPreferenceConfig;
import com.galnovex.sns.im.core.YYIMChat;

import java.util.UUID;

/**
 * The id of this device among the user's clients: the Android id, else a stored random id.
 */
public class YMDeviceUtil {

    public static String getDeviceId() {
        Context context = YYIMChat.getInstance().getAppContext();
        String id = null;
        if (context != null) {
            try {
                id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                id = null;
            }
        }
        if (id == null || id.length() == 0) {
            id = YYIMPreferenceConfig.getInstance().getString("DEVICE_ID", "");
            if (id.length() == 0) {
                id = UUID.randomUUID().toString().replace("-", "");
                YYIMPreferenceConfig.getInstance().setString("DEVICE_ID", id);
            }
        }
        return id;
    }
}
