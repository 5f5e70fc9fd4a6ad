/*
 * Creates its own singleton, separate from VpnSecurityManager's, after making sure the base
 * instance and its engine exist. The nested getInstance re-enters the same class lock, which Java
 * allows.
 */
package com.velrolor;

import com.velrolor.api.SecEngineException;

/**
 * 
 * VPN配置类，单例，避免重复对象创建
 * 
 */
public class PrimaryVpnManager extends VpnSecurityManager {
	private static volatile PrimaryVpnManager instance2 = null;

	/**
	 * 获取单例实例
	 */
	public static PrimaryVpnManager getPrimaryManager()throws SecEngineException {
		if (instance2 == null) {
			synchronized (VpnSecurityManager.class) {
				if (instance2 == null) {
					VpnSecurityManager.getInstance();
					instance2 = new PrimaryVpnManager();
				}
			}
		}
		return instance2;
	}

}
