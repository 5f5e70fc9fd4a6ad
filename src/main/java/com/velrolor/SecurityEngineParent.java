/*
 * Wraps one SecurityEngine, held in engine, behind Android-facing calls. initSecurityEngine loads
 * the error messages, starts the engine from the app's data directory and can also start its
 * proxy. freeSecurityEngine shuts the engine down so that init can run again. Almost every other
 * method forwards to the engine and converts a SecurityEngineException into a SecEngineException
 * with the same status, logging it under tag. The login methods combine listing the registered
 * users, a local login, and a fallback that asks for a verification code for mobile numbers or
 * downloads a key for other accounts.
 */
package com.velrolor;

import android.content.Context;
import android.util.Log;

import com.velrolor.api.SecEngineException;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SecurityEngine公共类
 * 
 */
public class SecurityEngineParent {
	/**
	 * Log tag used by every Log call in this class; it is static, so all instances share it.
	 */
	public static String tag = "SecurityEngine_Method";
	/**
	 * Null until initSecurityEngine succeeds, and null again after freeSecurityEngine. It is
	 * volatile because initSecurityEngine reads it outside the lock in its double check. Most
	 * methods here use it without a null check, so initialization must come first.
	 */
	public volatile SecurityEngine engine;
	public final int notInitCode = -101;
	/**
	 * Returned as 1 by setIBCServer and by the login methods when they succeed.
	 */
	public final int successCode = 1;
	@Deprecated
	private int httpProxyPort = 0;
	@Deprecated
	private int socksProxyPort = 0;

	/**
	 * 获取http proxy port
	 */
	public int getM_HttpProxyPort() {
		// Reads the port from the engine on every call rather than from the cached field, so it
		// reflects the engine's current value. engine must already be set.
		return this.engine.GetEngineIntegerAttribute(17);
	}

	/**
	 * 获取socks proxy port
	 */
	public int getM_SocksProxyPort() {
		return this.engine.GetEngineIntegerAttribute(18);
	}

	/**
	 * 初始化安全引擎
	 * 
	 * @param con
	 *            上下文对象
	 * @throws SecEngineException
	 */
	public void initSecurityEngine(Context con) throws SecEngineException {
		// Delegates with doProxyInit true, so the default start-up also starts the internal proxy.
		initSecurityEngine(con, true);
	}

	/**
	 * 初始化安全引擎
	 * 
	 * @param con
	 *            上下文对象
	 * @param doProxyInit
	 *            是否初始化内部代理
	 * @throws SecEngineException
	 */
	public void initSecurityEngine(Context con, boolean doProxyInit)
			throws SecEngineException {
		// Double check on engine: the unlocked test skips the lock once the engine is running, and
		// the locked test stops two threads from both initializing. The lock is the class, so
		// every instance shares it.
		if (this.engine == null) {
			synchronized (SecurityEngineParent.class) {
				if (this.engine == null) {
					try {
						// Loads the bundled ErrorMsg.xml into the shared error table. An
						// IOException is only printed, and start-up continues.
						SecurityEngineExceptionData.getInstance().init(
								con.getAssets().open("ErrorMsg.xml"));
					} catch (IOException e) {
						e.printStackTrace();
					}
					String path = con.getApplicationContext().getFilesDir()
							.getAbsolutePath();
					if (path != null) {
						// Uses the parent of the app's files directory: for example,
						// "/d/app/files" cut at its last "/" becomes "/d/app".
						path = path.substring(0, path.lastIndexOf("/"));
					}

					try {
						// engine is assigned only after start-up succeeds, so a failed start-up
						// leaves it null and a later call tries again.
						SecurityEngine.Init(path);
						SecurityEngine newEngine = SecurityEngine.getInstance();
						// The proxy handle read here is stored on the engine and later passed on
						// by addNTLSProxyModule. With doProxyInit false, this method does not set
						// it.
						if (doProxyInit) {
							newEngine.ProxyInit();
							newEngine.proxyHandle = newEngine
									.GetEngineIntegerAttribute(16);
							this.httpProxyPort = newEngine
									.GetEngineIntegerAttribute(17);
							this.socksProxyPort = newEngine
									.GetEngineIntegerAttribute(18);
						}
						this.engine = newEngine;
						Log.i(tag, "initSecurityEngine...");
					} catch (SecurityEngineException ex) {
						int status = ex.getStatus();
						// The engine's status is kept unchanged in the SecEngineException, so
						// callers see the same code the engine reported.
						SecEngineException se = new SecEngineException(status);
						Log.e(tag, "initSecurityEngine", se);
						throw se;
					}
				}
			}
		}
	}

	/**
	 * 启用NTLS代理
	 * 
	 * @param socketHandle
	 *            套接字句柄
	 * @throws SecurityEngineException
	 */
	public void addNTLSProxyModule(int socketHandle)
			throws SecurityEngineException {
		// Uses the proxy handle that initSecurityEngine(con, true) stored. All other arguments are
		// fixed, and only socketHandle varies between calls.
		this.engine.AddNTLSProxyModuleEx2(this.engine.proxyHandle, 0, 5, "", 0, 0, 0,
				socketHandle, "");
	}

	/**
	 * 获取虚地址串。
	 * 
	 * @param attribute
	 *            属性索引
	 * @return 虚地址串
	 */
	public String GetGlobalAddressAttribute(int attribute)
			throws SecurityEngineException {
		// Reads string attribute group 37 at the caller's index; the route getter below uses group
		// 36 in the same way.
		return this.engine.GetStringGlobalStringAttributeNew(37, attribute);
	}

	/**
	 * 获取路由串。
	 * 
	 * @param attribute
	 *            属性索引
	 * @return 路由串
	 */
	public String GetGlobalRouteAttribute(int attribute)
			throws SecurityEngineException {
		return this.engine.GetStringGlobalStringAttributeNew(36, attribute);
	}

	/**
	 * 设置IBC服务器地址
	 * 
	 * @param address
	 *            IBC服务器地址
	 * @return 成功返回1
	 * @throws SecEngineException
	 */
	public int setIBCServer(String address) throws SecEngineException {
		try {
			// Returns successCode on success. A failure is logged twice, first at info level and
			// then at error level, before it is rethrown with its status.
			this.engine.SetIBCServer(address);
			Log.i(tag, "setIBCServer...");
			return successCode;
		} catch (SecurityEngineException e) {
			Log.i(tag, "setIBCServer", e);
			int status = e.getStatus();
			SecEngineException se = new SecEngineException(status);
			Log.e(tag, "setIBCServer", se);
			throw se;
		}
	}

	/**
	 * 修改密码
	 * 
	 * @param oldPassword
	 *            旧密码
	 * @param newPassword
	 *            新密码
	 * @throws SecEngineException
	 */
	public void changePassword(String oldPassword, String newPassword)
			throws SecEngineException {
		try {
			// The user name for the server change is taken from the engine's string attribute 7,
			// not from a parameter.
			String userName = this.engine.GetEngineStringAttribute(7);
			// The server password is changed before the local one. If the local change fails, the
			// catch below swaps the arguments to set the server back to oldPassword.
			this.engine.ModifyServerPassword(userName, oldPassword, newPassword);
			try {
				// If this fails and the restore below also fails, the restore's exception reaches
				// the outer catch, so its status is reported instead of this one.
				this.engine.ChangePassword(oldPassword, newPassword);
			} catch (SecurityEngineException e) {
				// 本地修改失败时恢复服务器端密码
				this.engine.ModifyServerPassword(userName, newPassword, oldPassword);
				int status = e.getStatus();
				SecEngineException se = new SecEngineException(status);
				Log.e(tag, "changePassword", se);
				throw se;
			}
			Log.i(tag, "changePassword done");
		} catch (SecurityEngineException e) {
			int status = e.getStatus();
			SecEngineException se = new SecEngineException(status);
			Log.e(tag, "changePassword", se);
			throw se;
		}
	}

	/**
	 * 重设设备PIN码
	 * 
	 * @param sKDeviceID
	 *            设备ID
	 * @param sOldPIN
	 *            旧密码
	 * @param sNewPIN
	 *            新密码
	 * @throws SecEngineException
	 */
	public void resetDevicePin(int sKDeviceID, String sOldPIN, String sNewPIN)
			throws SecEngineException {
		try {
			this.engine.ResetDevicePin(sKDeviceID, sOldPIN, sNewPIN);
			Log.i(tag, "resetDevicePin done");
		} catch (SecurityEngineException e) {
			int status = e.getStatus();
			SecEngineException se = new SecEngineException(status);
			Log.e(tag, "resetDevicePin", se);
			throw se;
		}
	}

	/**
	 * 获取设备私有属性
	 * 
	 * @param sName
	 *            属性名
	 * @return 属性值
	 * @throws SecEngineException
	 */
	public String getPrivateInfo(String sName) throws SecEngineException {
		try {
			// The engine's value is returned as it is, with no null check.
			String retStr = this.engine.GetPrivateInfo(sName);
			Log.i(tag, "getPrivateInfo" + " done");
			return retStr;
		} catch (SecurityEngineException e) {
			int status = e.getStatus();
			SecEngineException se = new SecEngineException(status);
			Log.e(tag, "getPrivateInfo", se);
			throw se;
		}
	}

	/**
	 * 获取已登陆的用户
	 * 
	 * @return 用户列表
	 * @throws SecEngineException
	 */
	public String[] enumUsers() throws SecEngineException {
		// Returns null when no device info is available, which includes the case where engine is
		// not set.
		String devicePrivateInfo = getDevicePrivateInfo();
		if (devicePrivateInfo == null) {
			return null;
		}
		String[] users;
		// The info is ";"-separated. Field 0 must be at least 1 or -2013 is thrown, field 1 is not
		// read, field 2 is the user count, and that many names follow from field 3, each
		// lower-cased. For example, "1;x;2;UserA;UserB" gives ["usera", "userb"].
		String[] infoFields = devicePrivateInfo.split(";");
		if (Integer.parseInt(infoFields[0]) < 1) {
			Log.i(tag, "enumUsers[请初始化设备]");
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
			// A count below 1 gives a one-element array holding an empty string, not an empty
			// array.
			users = new String[1];

			users[0] = "";
		}

		Log.i(tag, "enumUsers[" + users + "]");

		return users;
	}

	/**
	 * 获取设备的私有属性
	 * 
	 * @throws SecEngineException
	 */
	public String getDevicePrivateInfo() throws SecEngineException {
		String tempStr = null;
		// Without an engine no call is made and null is returned, which enumUsers passes on as
		// null.
		if (this.engine != null) {
			try {
				tempStr = this.engine.GetDevicePrivateInfo();
				Log.i(tag, "getDevicePrivateInfo done");
			} catch (SecurityEngineException e) {
				int status = e.getStatus();
				SecEngineException se = new SecEngineException(status);
				Log.e(tag, "getDevicePrivateInfo", se);
				throw se;
			}
		}
		return tempStr;
	}

	/**
	 * 发送随机码到手机或邮箱
	 * 
	 * @param account
	 *            手机或邮箱
	 * @param password
	 *            密码
	 * @throws SecEngineException
	 */
	public void getVerifyCode(String account, String password)
			throws SecEngineException {
		try {
			this.engine.GetVerifyCode(account, password);
			Log.i(tag, "getVerifyCode...");
		} catch (SecurityEngineException e) {
			int status = e.getStatus();
			SecEngineException se = new SecEngineException(status);
			Log.e(tag, "getVerifyCode", se);
			throw se;
		}
	}

	/**
	 * 用验证码上传标识并下载密钥
	 * 
	 * @param account
	 *            电话号码
	 * @param password
	 *            密码
	 * @param verifyCode
	 *            验证码
	 * @throws SecEngineException
	 */
	public void activeMobileIdAndDownloadKey(String account, String password,
			String verifyCode) throws SecEngineException {
		try {
			// A failing logout is only printed, so activation goes ahead either way.
			this.engine.Logout();
		} catch (SecurityEngineException e2) {
			e2.printStackTrace();
		}
		try {
			// Logs into the device with mode 0 and empty credentials before the activation call.
			this.engine.LoginLocalDevice(0, "", "");
			this.engine.ActiveMobileIdAndDownloadKey(account, password,
					verifyCode);
			Log.i(tag, "activeMobileIdAndDownloadKey...");
		} catch (SecurityEngineException e) {
			int status = e.getStatus();
			SecEngineException se = new SecEngineException(status);
			Log.e(tag, "activeMobileIdAndDownloadKey", se);
			throw se;
		}
	}

	/**
	 * 下载邮箱密钥
	 * 
	 * @param account
	 *            邮箱
	 * @param password
	 *            密码
	 * @throws SecEngineException
	 */
	public void downloadMailKey(String account, String password)
			throws SecEngineException {
		try {
			// As in activeMobileIdAndDownloadKey: a logout failure is ignored, then a mode 0 login
			// with empty credentials runs before the key download.
			this.engine.Logout();
		} catch (SecurityEngineException e1) {
			e1.printStackTrace();
		}
		try {
			this.engine.LoginLocalDevice(0, "", "");
			this.engine.DownloadMailKey(account, password);
			Log.i(tag, "downloadMailKey...");
		} catch (SecurityEngineException e) {
			int status = e.getStatus();
			SecEngineException se = new SecEngineException(status);
			Log.e(tag, "downloadMailKey", se);
			throw se;
		}
	}

	/**
	 * 注册电子邮箱
	 * 
	 * @param account
	 *            邮箱
	 * @param password
	 *            密码
	 * @throws SecEngineException
	 */
	public void registerMailId(String account, String password)
			throws SecEngineException {
		try {
			this.engine.RegisterMailId(account, password);
			Log.i(tag, "registerMailId...");
		} catch (SecurityEngineException e) {
			int status = e.getStatus();
			SecEngineException se = new SecEngineException(status);
			Log.e(tag, "registerMailId", se);
			throw se;
		}
	}

	/**
	 * 删除设备私有属性值函数
	 * 
	 * @param sName
	 *            删除属性
	 * @return 内核返回值
	 * @throws SecEngineException
	 */
	public int DeletePrivate(String sName) throws SecEngineException {
		// There is no try/catch here; the engine's int result is returned unchanged and only
		// logged.
		int ret = this.engine.DeletePrivate(sName);
		Log.i(tag, "DeletePrivate...");
		return ret;
	}

	/**
	 * 实现密码加密
	 * 
	 * @param sPlainText
	 *            明文
	 * @param dwPlainLen
	 *            明文长度
	 * @param sPassword
	 *            密码
	 * @param dwPasswordLen
	 *            密码长度
	 * @param dwAlgID
	 *            算法ID
	 * @param dwFlag
	 *            标志
	 * @param asIV
	 *            IV
	 * @param dwIVLen
	 *            IV长度
	 * @param sSalt
	 *            盐值
	 * @param dwSaltLen
	 *            盐值长度
	 * @param psCryptText
	 *            密文
	 * @param dwCryptLen
	 *            密文长度
	 * @throws SecEngineException
	 */
	public void CryptPBEncrypt(byte[] sPlainText, int dwPlainLen,
			byte[] sPassword, int dwPasswordLen, int dwAlgID, int dwFlag,
			byte[] asIV, int dwIVLen, byte[] sSalt, int[] dwSaltLen,
			byte[] psCryptText, int dwCryptLen) throws SecEngineException {
		try {
			// The arrays and lengths are forwarded unchanged to the engine, and this method
			// returns nothing itself.
			this.engine.CryptPBEncrypt(sPlainText, dwPlainLen, sPassword,
					dwPasswordLen, dwAlgID, dwFlag, asIV, dwIVLen, sSalt,
					dwSaltLen, psCryptText, dwCryptLen);
			Log.i(tag, "CryptPBEncrypt...");
		} catch (SecurityEngineException e) {
			int status = e.getStatus();
			SecEngineException se = new SecEngineException(status);
			Log.e(tag, "CryptPBEncrypt", se);
			throw se;
		}
	}

	/**
	 * 实现密码解密
	 * 
	 * @param sCryptText
	 *            密文
	 * @param dwCryptTextLen
	 *            密文长度
	 * @param sPassword
	 *            密码
	 * @param dwPasswordLen
	 *            密码长度
	 * @param dwAlgID
	 *            算法ID
	 * @param dwFlag
	 *            标志
	 * @param asIV
	 *            IV
	 * @param dwIVLen
	 *            IV长度
	 * @param sSalt
	 *            盐值
	 * @param dwSaltLen
	 *            盐值长度
	 * @param psPlainText
	 *            明文
	 * @param dwPlainLen
	 *            明文长度
	 * @throws SecEngineException
	 */
	public void CryptPBDecrypt(byte[] sCryptText, int dwCryptTextLen,
			byte[] sPassword, int dwPasswordLen, int dwAlgID, int dwFlag,
			byte[] asIV, int dwIVLen, byte[] sSalt, int[] dwSaltLen,
			byte[] psPlainText, int dwPlainLen) throws SecEngineException {
		try {
			this.engine.CryptPBDecrypt(sCryptText, dwCryptTextLen, sPassword,
					dwPasswordLen, dwAlgID, dwFlag, asIV, dwIVLen, sSalt,
					dwSaltLen, psPlainText, dwPlainLen);
			Log.i(tag, "CryptPBDecrypt...");
		} catch (SecurityEngineException e) {
			int status = e.getStatus();
			SecEngineException se = new SecEngineException(status);
			Log.e(tag, "CryptPBDecrypt", se);
			throw se;
		}
	}

	/**
	 * 判断字符串是否是手机号码
	 * 
	 * @param mobileNOs
	 * @return 是返回true，否则返回false 【判断逻辑：以1开头的11位数字】
	 */
	public static boolean isMobileNO(String mobileNOs) {
		// Matches exactly 11 digits starting with 1. For example, "13800000000" passes, while
		// "1380000000" (10 digits) and "23800000000" fail. The result is also printed to standard
		// output.
		Pattern p = Pattern.compile("^1\\d{10}$");
		Matcher m = p.matcher(mobileNOs);
		System.out.println(m.matches());
		return m.matches();
	}

	/**
	 * 多用户登录设备；登录失败且密钥不可用时，手机号获取验证码，否则下载密钥
	 * 
	 * @param name
	 *            登录用户名
	 * @param pwd
	 *            登录密码
	 * @param clientIp
	 *            客户端IP地址
	 * @param keyID
	 *            密钥ID
	 * @return 1：登录成功或已下载密钥，2：已发送验证码
	 * @throws SecEngineException
	 */
	public int loginLocalDeviceMultiEx(String name, String pwd, String clientIp, int keyID) throws SecEngineException {
		try {
			try {
				// Mode 1 login with name, password, client IP and key id. On success a
				// private-period check runs, its failures are only printed, and successCode is
				// returned.
				this.engine.LoginLocalDeviceMultiEx(1, name, pwd, clientIp, keyID);
				int[] indexAndUseYears = { 0 };
				try {
					this.engine.CheckPrivatePeriod("", indexAndUseYears);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Log.i(tag, "loginDevice...");
				return successCode;
			} catch (SecurityEngineException e) {

				// Only statuses -2002, -93 and -45 lead to the recovery path; any other status is
				// rethrown as it is.
				if (-2002 == e.getStatus() || -93 == e.getStatus() || -45 == e.getStatus()) {
					try {
						// A mode 1 login with empty credentials comes before the recovery call,
						// and its failure is printed and ignored.
						this.engine.LoginLocalDevice(1, "", "");
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					e.getStatus();
					// Mobile-number names get a verification code and return 2. Other names
					// download the key using the client IP and key id and return 1.
					if (isMobileNO(name)) {
						this.engine.GetVerifyCode(name, pwd);
						return 2;
					} else {
						this.engine.DownloadMailKeyEx(name, pwd, clientIp, keyID);
						return 1;
					}
				} else {
					int status = e.getStatus();
					SecEngineException se = new SecEngineException(status);
					Log.e(tag, "loginDevice", se);
					throw se;
				}
			}
		} catch (SecurityEngineException e) {
			int status = e.getStatus();
			SecEngineException se = new SecEngineException(status);
			Log.e(tag, "loginDevice", se);
			throw se;
		}
	}
	
	
	/**
	 * 登录设备
	 * 
	 * @param loginName
	 *            登录用户名
	 * @param loginPIN
	 *            登录密码
	 * @return 1：登录成功或已下载密钥，2：已发送验证码
	 * @throws SecEngineException
	 */
	public int loginLocalDevice(String loginName, String loginPIN)
			throws SecEngineException {
		try {
			int flag = 0;
			// A null list, meaning no engine or no device info, counts as no match.
			String[] users = enumUsers();
			if (users != null) {
				for (int i = 0; i < users.length; i++) {
					// Compares against loginName lower-cased, because enumUsers lower-cases every
					// stored name; for example, "UserA" matches "usera".
					if (users[i].equals(loginName.toLowerCase())) {
						flag = 1;
						break;
					}
				}
			}
			// A known user tries the multi-user login, and an unknown one goes straight to the
			// recovery path.
			if (flag != 0) {
				try {
					this.engine.LoginLocalDeviceMulti(1, loginName, loginPIN);
					int[] indexAndUseYears = { 0 };
					try {
						this.engine.CheckPrivatePeriod("", indexAndUseYears);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (SecurityEngineException e) {
					if (-2002 == e.getStatus() || -93 == e.getStatus() || -45 == e.getStatus()) {
						try {
							this.engine.LoginLocalDevice(1, "", "");
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						e.getStatus();
						if (isMobileNO(loginName)) {
							this.engine.GetVerifyCode(loginName, loginPIN);
							return 2;
						} else {
							// Unlike loginLocalDeviceMultiEx, this path downloads with
							// DownloadMailKey and passes no client IP or key id.
							this.engine.DownloadMailKey(loginName, loginPIN);
							return 1;
						}
					} else {
						int status = e.getStatus();
						SecEngineException se = new SecEngineException(status);
						Log.e(tag, "loginDevice", se);
						throw se;
					}
				}
			} else {
				// Same recovery for an unknown user, but a non-mobile name falls through to return
				// successCode (1) after the download.
				try {
					this.engine.LoginLocalDevice(1, "", "");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				if (isMobileNO(loginName)) {
					this.engine.GetVerifyCode(loginName, loginPIN);
					return 2;
				} else {
					this.engine.DownloadMailKey(loginName, loginPIN);
				}
			}
			Log.i(tag, "loginDevice...");
			return successCode;
		} catch (SecurityEngineException e) {
			int status = e.getStatus();
			SecEngineException se = new SecEngineException(status);
			Log.e(tag, "loginDevice", se);
			throw se;
		}
	}

	/**
	 * 注销设备
	 * 
	 * @throws SecEngineException
	 */
	public void logoutDevice() throws SecEngineException {
		// Does nothing when engine is null, so a logout before init or after free is silent.
		if (this.engine != null) {
			try {
				this.engine.Logout();
				Log.i(tag, "logoutDevice...");
			} catch (SecurityEngineException e) {
				int status = e.getStatus();
				SecEngineException se = new SecEngineException(status);
				Log.e(tag, "logoutDevice", se);
				throw se;
			}
		}
	}

	/**
	 * 关闭安全引擎
	 * 
	 * @throws SecEngineException
	 */
	public void freeSecurityEngine() throws SecEngineException {
		if (this.engine != null) {
			try {
				// engine is cleared after exitInstance, so a later initSecurityEngine on this
				// object starts it again.
				this.engine.exitInstance();
				this.engine = null;
				Log.i(tag, "freeSecurityEngine...");
			} catch (SecurityEngineException e) {
				int status = e.getStatus();
				SecEngineException se = new SecEngineException(status);
				Log.e(tag, "freeSecurityEngine", se);
				throw se;
			}
		}
	}
}
