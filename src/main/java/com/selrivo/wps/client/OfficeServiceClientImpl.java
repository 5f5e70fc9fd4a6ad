/*
 * Serves the office client binder. The constructor builds one authorization object and one
 * event-listener object from the given service, and hands back those same two instances on every
 * request.
 */
package com.selrivo.wps.client;

import android.os.RemoteException;

import cn.wps.moffice.client.OfficeAuthorization;
import cn.wps.moffice.client.OfficeEventListener;
import cn.wps.moffice.client.OfficeServiceClient;

/**
 * Client调用的接口实现
 */
public class OfficeServiceClientImpl extends OfficeServiceClient.Stub {
    protected MOfficeClientService service = null;
    protected OfficeAuthorizationImpl authorization = null;
    protected OfficeEventListenerImpl eventListener = null;

    public OfficeServiceClientImpl(MOfficeClientService service) {
        this.service = service;
        authorization = new OfficeAuthorizationImpl(service);
        eventListener = new OfficeEventListenerImpl(service);
    }

    @Override
    public OfficeAuthorization getAuthorization() throws RemoteException {
        // The same instance is returned on each call; a new one is never built per request.
        return authorization;
    }

    @Override
    public OfficeEventListener getOfficeEventListener() throws RemoteException {
        return eventListener;
    }
}
