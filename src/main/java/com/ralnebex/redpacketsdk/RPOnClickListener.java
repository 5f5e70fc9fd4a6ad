package com.ralnebex.redpacketsdk;

/**
 * Lets the app react when the user closes the open-packet dialog.
 */
public interface RPOnClickListener {
    void onClosedButtonClick();
}
