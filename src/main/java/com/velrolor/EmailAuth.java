/*
 * A Java wrapper over the native library emailauth4j, exposed as one instance created in the
 * static initializer. getInstance loads the library on its first successful call; when loading
 * fails it prints the error and returns null. Callers then use the public methods ending in 2,
 * which fill in default arguments and forward to private native methods. startVerify2 keeps the
 * native result string in authResult only for one specific check code.
 */
package com.velrolor;

public class EmailAuth {
	private static final EmailAuth instance;
	
	private static boolean libraryLoaded = false;

	public String authResult;

	private EmailAuth() {
	}

	/**
	 * Once the library has loaded, later calls skip loading and return the same instance. After a
	 * failed load the next call tries again.
	 */
	public static EmailAuth getInstance() {
		if (!libraryLoaded) {
			try {
				System.loadLibrary("emailauth4j");
				libraryLoaded = true;
				return instance;
			} catch (UnsatisfiedLinkError e) {
				System.out.println("Could not load EmailAuth's library!");
				System.out.println(e.getMessage());
			}
			return null;
		} else {
			return instance;
		}
	}

	/**
	 * A zero argument selects a default: for example, nTimeOut 0 becomes 3000, nPort 0 becomes 110
	 * and nSSLPort 0 becomes 995. Nonzero values pass through unchanged.
	 */
	public int setAuthServer2(String strAddr, String sAppID, int nTimeOut,
			int nPort, int nSSLPort) {
		if (nTimeOut == 0) {
			nTimeOut = 3000;
		}
		if (nPort == 0) {
			nPort = 110;
		}
		if (nSSLPort == 0) {
			nSSLPort = 995;
		}
		return setAuthServer(strAddr, sAppID, nTimeOut, nPort, nSSLPort);
	}

	public int setAuthData2(Object obj) {
		return setAuthData(obj, null);
	}

	public int startVerify2(String strMailBox) {
		// authResult is reset first, so it stays empty unless this call returns 5531.
		authResult = "";

		// A one-element array serves as an out parameter that the native call fills with the
		// status code.
		int[] checkCode = new int[1];
		String authServer = startVerify(strMailBox, 0, checkCode);

		if (checkCode[0] == 5531) {
			authResult = authServer;
		}
		
		return checkCode[0];
		
	}

	/**
	 * Forwards with an empty user string.
	 */
	public int startXTFA2(String strAuthResult) {
		return startXTFA(strAuthResult, "");
	}

	/**
	 * Forwards with sslType 0.
	 */
	public int startBindSSL2(String subject, String sCertSN, String signAlgo) {
		return startBindSSL(subject, sCertSN, signAlgo, 0);
	}

	public int setErrorMsgFileName2(String sFileName) {
		return setErrorMsgFileName(sFileName);
	}

	public String getErrorMsgData2(int iLanguageType, int nErrCode) {
		return getErrorMsgData(iLanguageType, nErrCode);
	}

	public int initAuthenticationEx2(int engineID) {
		return initAuthenticationEx(engineID);
	}

	public int loadPrivate2(String path) {
		return loadPrivate(path);
	}

	private native int disconnectNtls();

	private native int getLocalPorts(int[] ports);

	private native int getLocalPortsEx(int[] ports);

	private native int getNtlsConnectedCount();

	private native int initAuthentication(String LibDir);

	private native int initAuthenticationEx(int engineID);

	private native int loadPrivate(String path);

	private native int loginNtls(String certSN);

	private native int setAuthData(Object key, String strPwd);

	private native int setAuthServer(String strAddr, String sAppID, int nTimeOut, int nPort, int nSSLPort);

	private native int setErrorMsgFileName(String sFileName);

	private native int startBindSSL(String subject, String sCertSN, String signAlgo, int sslType);

	private native String startVerify(String strMailBox, int dwMode, int[] checkCode);

	private native int startXTFA(String strAuthResult, String strUser);

	private native int deleteVerifyEmail(String strMailBox);

	private native String getErrorMsgData(int iLanguageType, int nErrCode);

	/**
	 * The last two natives are public and are called directly without a wrapper.
	 */
	public native int addSignCard(String strMailBox);

	public native int registerUser(String mobile, String strMailBox, String osType);

	static {
		instance = new EmailAuth();
	}
}
