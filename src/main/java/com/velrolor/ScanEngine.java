/*
 * Lazily creates one shared instance that forwards scan-response generation to the SecurityEngine
 * and reads the device's private info to list its users. The first getInstance call, under a lock
 * on this class, stores the SecurityEngine instance in a static field. If that fails, it throws
 * SecEngineException -3007 and creates no instance, so a later call tries again. enumUsers and
 * getDevicePrivateInfo parse and map errors the same way as the matching methods of
 * SecurityEngineParent.
 */
package com.velrolor;

import android.util.Log;

import com.velrolor.api.SecEngineException;

/**
 * 扫描响应生成与设备信息查询
 * 
 */
public class ScanEngine {
	private static SecurityEngine engine = null;
	private static volatile ScanEngine instance = null;

	public static ScanEngine getInstance() throws SecEngineException {
		if (instance==null) {
			synchronized (ScanEngine.class) {
				if (instance==null) {
					try {
						engine = SecurityEngine.getInstance();
					} catch (SecurityEngineException e) {
						throw new SecEngineException(-3007);
					}
					instance = new ScanEngine();
				}
			}
		}
		return instance;
	}

	/**
	 * 产生最终发送包
	 * 
	 * @throws SecurityEngineException
	 */
	public String genScanResponse(String request, String missionID) throws SecurityEngineException {
		// Engine failures propagate here as SecurityEngineException and are not converted to
		// SecEngineException, unlike the other methods in this class.
		return engine.GenScanResponse(request, missionID);
	}

	/**
	 * 获取已登陆的用户
	 * 
	 * @return 用户列表
	 * @throws SecEngineException
	 */
	public String[] enumUsers() throws SecEngineException {
		String devicePrivateInfo = getDevicePrivateInfo();
		if (devicePrivateInfo == null) {
			return null;
		}
		String[] users;
		String[] infoFields = devicePrivateInfo.split(";");
		// Same layout as in SecurityEngineParent. A field 0 below 1 throws -2013, field 2 is the
		// user count, and the names start at field 3. For example, "1;x;1;UserA" gives ["usera"].
		if (Integer.parseInt(infoFields[0]) < 1) {
			Log.i(GlobalSecurityEngine.TAG, "enumUsers[请初始化设备]");
			throw new SecEngineException(-2013);
		}
		int i = Integer.parseInt(infoFields[2]);

		if (i >= 1) {
			users = new String[i];
			for (int j = 0;; j++) {
				if (j >= i) {
					break;
				}
				users[j] = infoFields[(3 + j)].toString()
						.toLowerCase();
			}
		} else {
			users = new String[1];

			users[0] = "";
		}

		Log.i(GlobalSecurityEngine.TAG, "enumUsers[" + users + "]");

		return users;
	}

	/**
	 * 获取设备的私有属性
	 * 
	 * @throws SecEngineException
	 */
	public String getDevicePrivateInfo() throws SecEngineException {
		String tempStr = null;
		// Once getInstance has succeeded the static engine is set, so null is returned here only
		// when the engine itself returns null.
		if (engine != null) {
			try {
				tempStr = engine.GetDevicePrivateInfo();
				Log.i(GlobalSecurityEngine.TAG, "getDevicePrivateInfo done");
			} catch (SecurityEngineException e) {
				int status = e.getStatus();
				SecEngineException se = new SecEngineException(status);
				Log.e(GlobalSecurityEngine.TAG, "getDevicePrivateInfo", se);
				throw se;
			}
		}
		return tempStr;
	}

}
