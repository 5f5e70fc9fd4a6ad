/*
 * Lazily creates one shared client. On first creation it stores the SecurityEngine instance in a
 * static field, and a failure there becomes SecEngineException -3007 with no client created.
 * Creation locks VpnSecurityManager.class, the same monitor the VPN manager singletons use, so all
 * of their creation is serialized together.
 */
package com.velrolor;

import com.velrolor.api.RevokeCallback;
import com.velrolor.api.SecEngineException;

/**
 * 
 * NTLS客户端单例
 * 
 */
public class NtlsSmartClient {
	private static volatile NtlsSmartClient instance = null;
	private static String ntlsModuleName = "NtlsForSmart_Method";
	private static String serverHost = System.getProperty("ntls.server.host", "203.0.113.10");
	private static int serverPort = 23;
	private static SecurityEngine engine = null;
	private RevokeCallback apiClient;

	public static NtlsSmartClient getInstance() throws SecEngineException {
		if (instance == null) {
			synchronized (VpnSecurityManager.class) {
				if (instance == null) {
					try {
						engine = SecurityEngine.getInstance();
					} catch (SecurityEngineException e) {
						throw new SecEngineException(-3007);
					}
					instance = new NtlsSmartClient();
				}
			}
		}
		return instance;
	}

	public RevokeCallback getApiClient() {
		return apiClient;
	}

}
