package com.ralnebex.redpacketui.utils;

/**
 * Shared UI state of the red packet screens.
 */
public class UiManager {
    private static UiManager instance;

    public static synchronized UiManager getInstance() {
        if (instance == null) {
            instance = new UiManager();
        }
        return instance;
    }
}
