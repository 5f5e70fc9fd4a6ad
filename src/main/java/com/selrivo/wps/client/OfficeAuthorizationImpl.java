/*
 * Answers the office client's authorization request by writing a fixed serial string into the
 * caller's array and returning 0.
 */
package com.selrivo.wps.client;

import android.os.RemoteException;

import cn.wps.moffice.client.OfficeAuthorization;

public class OfficeAuthorizationImpl extends OfficeAuthorization.Stub {
    protected MOfficeClientService service = null;

    public OfficeAuthorizationImpl(MOfficeClientService service) {
        this.service = service;
    }

	@Override
	public int getAuthorization(String[] serialNumber) throws RemoteException {
        String sn = "YOUR_WPS_SERIAL_NUMBER";

        // The caller must pass an array with at least one slot to receive the serial.
        serialNumber[0] = sn;
        return 0;
	}

}
