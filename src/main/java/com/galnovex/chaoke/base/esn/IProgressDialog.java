package com.galnovex.chaoke.base.esn;

/**
 * Implemented by a screen that shows progress dialogs for the fragments it hosts.
 */
public interface IProgressDialog {
    void showProgressDialog(int messageId);

    void showProgressDialog(String msg);

    void dismissProgressDialog();

    void showCustomDialog(String msg, long delayedMillis);
}
