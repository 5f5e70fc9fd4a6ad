package com.galnovex.sns.im.wallspace.provider;

/**
 * A progress dialog the app provides for the wall space's web pages.
 */
public interface IProgressDialogProvider {

    void showDialog();

    void cancelDialog();
}
