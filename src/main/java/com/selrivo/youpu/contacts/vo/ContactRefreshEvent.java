/*
 * Holds one mutable public flag, isRefresh, set at construction.
 */
package com.selrivo.youpu.contacts.vo;

public class ContactRefreshEvent {
    public boolean isRefresh;

    public ContactRefreshEvent(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }
}
