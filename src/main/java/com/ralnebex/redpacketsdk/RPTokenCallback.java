package com.ralnebex.redpacketsdk;

/**
 * Reports the steps of RedPacket.initRPToken: the token, then the red packet settings.
 */
public interface RPTokenCallback {
    void onTokenSuccess();

    void onSettingSuccess();

    void onError(String code, String message);
}
