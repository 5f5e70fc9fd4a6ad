package com.ralnebex.redpacketui.callback;

import com.ralnebex.redpacketsdk.RPCallback;

/**
 * The host activity gets a new red packet token when the stored one is gone.
 */
public interface RefreshTokenListener {
    void refreshToken(RPCallback callback);
}
