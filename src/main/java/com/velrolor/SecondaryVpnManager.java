/*
 * Follows the same pattern as the primary manager. The base singleton is created first under
 * VpnSecurityManager.class, then a separate instance of this subclass is created, and that
 * instance is returned on every later call.
 */
package com.velrolor;

import com.velrolor.api.SecEngineException;

public class SecondaryVpnManager extends VpnSecurityManager {
	private static volatile SecondaryVpnManager instance3 = null;

	/**
	 * 获取单例实例
	 */
	public static SecondaryVpnManager getSecondaryManager() throws SecEngineException {
		if (instance3 == null) {
			synchronized (VpnSecurityManager.class) {
				if (instance3 == null) {
					VpnSecurityManager.getInstance();
					instance3 = new SecondaryVpnManager();
				}
			}
		}
		return instance3;

	}

}
