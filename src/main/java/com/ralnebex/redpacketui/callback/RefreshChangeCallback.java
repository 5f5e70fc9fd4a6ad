package com.ralnebex.redpacketui.callback;

/**
 * The change balance changed (recharge or withdrawal): reload it.
 */
public interface RefreshChangeCallback {
    void refreshBalance();
}
