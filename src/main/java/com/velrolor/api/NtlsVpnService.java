/*
 * A VpnService that hands out its binder only for the platform's VpnService bind action. A revoke
 * transaction on that binder stops the service and passes the revocation on to the secondary
 * manager's API client.
 */
package com.velrolor.api;

import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import com.velrolor.SecondaryVpnManager;

public class NtlsVpnService extends VpnService {

    private class VpnBinder extends Binder {
        private VpnBinder() {
        }

        @Override // android.os.Binder
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            // IBinder.LAST_CALL_TRANSACTION
            if (code == 16777215) {
                NtlsVpnService.this.onRevoke();
                try {
                    if (SecondaryVpnManager.getSecondaryManager().getApiClient() != null) {
                        SecondaryVpnManager.getSecondaryManager().getApiClient().onRevoked();
                        // True is returned only when the secondary client exists and its onRevoked
                        // returns without throwing.
                        return true;
                    }
                } catch (SecEngineException e) {
                    e.printStackTrace();
                }
            }
            // Reached for every other transaction code, and for a revoke when there is no
            // secondary client or it throws; the superclass handler is never called.
            return false;
        }
    }

    @Override // android.app.Service
    public IBinder onBind(Intent intent) {
        // A null intent, or an intent without the VpnService action, gets no binder.
        if (intent == null || !"android.net.VpnService".equals(intent.getAction())) {
            return null;
        }
        return new VpnBinder();
    }

    @Override // android.net.VpnService
    public void onRevoke() {
        stopSelf();
    }
}
