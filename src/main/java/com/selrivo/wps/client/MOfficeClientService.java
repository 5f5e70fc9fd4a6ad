package com.selrivo.wps.client;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service that WPS binds to for the app's authorization and event listener.
 */
public class MOfficeClientService extends Service {
    private OfficeServiceClientImpl client;

    @Override
    public void onCreate() {
        super.onCreate();
        client = new OfficeServiceClientImpl(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return client;
    }
}
