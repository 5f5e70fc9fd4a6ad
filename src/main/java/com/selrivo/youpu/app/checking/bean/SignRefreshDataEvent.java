/*
 * Carries two public flags, isRefresh and isFinish, with no logic; both start as false.
 */
package com.selrivo.youpu.app.checking.bean;

public class SignRefreshDataEvent {

    public boolean isRefresh;
    public boolean isFinish;
}
