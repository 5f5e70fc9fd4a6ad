/*
 * Lazily creates one shared instance. The first getInstance call, under a lock on this class,
 * stores the SecurityEngine instance in the static engine field and only then creates the object.
 * If the engine is unavailable, it throws SecEngineException -3007 and leaves instance null, so
 * later calls try again.
 */
package com.velrolor;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import com.velrolor.api.RevokeCallback;
import com.velrolor.api.SecEngineException;

import java.util.ArrayList;

/**
 * 
 * VPN配置类，单例，避免重复对象创建
 * 
 */
public class VpnSecurityManager {
	private ParcelFileDescriptor vpnInterface = null;
	private VpnService.Builder vpnBuilder = null;
	private boolean connected = false;
	private ArrayList<String> routes = new ArrayList<String>();
	private String serverAddress = null;
	private int serverPort = 0;
	private boolean started = false;
	private boolean sslEnabled = false;
	private int retryCount = 0;
	private String userName = null;
	private String password = null;
	private static SecurityEngine engine = null;
	/**
	 * Volatile so that a thread passing the unlocked null check in getInstance sees a fully
	 * constructed object.
	 */
	private static volatile VpnSecurityManager instance = null;
	private int state = 0;
	private boolean closing = false;
	private RevokeCallback apiClient;

	/**
	 * 获取单例实例
	 */
	public static VpnSecurityManager getInstance() throws SecEngineException {
		if (instance == null) {
			synchronized (VpnSecurityManager.class) {
				if (instance == null) {
					try {
						engine = SecurityEngine.getInstance();
					} catch (SecurityEngineException e) {
						throw new SecEngineException(-3007);
					}
					instance = new VpnSecurityManager();
				}
			}
		}
		return instance;
	}

	public RevokeCallback getApiClient() {
		return apiClient;
	}

}
