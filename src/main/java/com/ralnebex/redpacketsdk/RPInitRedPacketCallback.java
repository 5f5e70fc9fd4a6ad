package com.ralnebex.redpacketsdk;

import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.bean.TokenData;

/**
 * Supplied by the app at init: the signed token data from the app's server and the current user.
 */
public interface RPInitRedPacketCallback {
    void initTokenData(RPValueCallback<TokenData> callback);

    RedPacketInfo initCurrentUserSync();
}
