package com.galnovex.chaoke.base.esn.listener;

/**
 * Implemented by a screen hosting the web browser fragment, told when the page title changes.
 */
public interface OnBrowserTitleChange {
    void onTitleChange(String title);
}
