/*
 * Notifies the API clients of the secondary manager, the primary manager and the smart client, in
 * that order, that they were revoked. A client whose getApiClient returns null is skipped.
 */
package com.velrolor.api;

import com.velrolor.NtlsSmartClient;
import com.velrolor.PrimaryVpnManager;
import com.velrolor.SecondaryVpnManager;

public class EngineStopper {
    public static void stopAllEngines(long threadId, long extra) {
        // One try block covers all three calls, so a SecEngineException from an earlier client
        // prints its trace and the later clients are not notified.
        try {
            if (SecondaryVpnManager.getSecondaryManager().getApiClient() != null) {
                SecondaryVpnManager.getSecondaryManager().getApiClient().onRevoked();
            }

            if (PrimaryVpnManager.getPrimaryManager().getApiClient() != null) {
                PrimaryVpnManager.getPrimaryManager().getApiClient().onRevoked();
            }

            if (NtlsSmartClient.getInstance().getApiClient() != null) {
                NtlsSmartClient.getInstance().getApiClient().onRevoked();
            }
        } catch (SecEngineException e) {
            e.printStackTrace();
        }
    }
}
