/*
 * Static callbacks for engine events; a broken connection stops all engines, and route changes are
 * ignored.
 */
package com.velrolor;

import com.velrolor.api.EngineStopper;

public class SecurityEngineEvent {
	public static void NtlsBroken(long pNtlsHandle, long pCertificate) {
		EngineStopper.stopAllEngines(pNtlsHandle, pCertificate);
	}

	public static void RouteSetEx(long pNtlsHandle, int code) {
	}
}
