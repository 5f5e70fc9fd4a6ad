package com.selrivo.wps.client;

import cn.wps.moffice.client.OfficeEventListener;

/**
 * Receives the office app's events for MOfficeClientService.
 */
public class OfficeEventListenerImpl extends OfficeEventListener.Stub {
    protected MOfficeClientService service = null;

    public OfficeEventListenerImpl(MOfficeClientService service) {
        this.service = service;
    }
}
