/*
 * A process-wide facade over SecurityEngine. initSecurityEngine runs its setup once: it loads
 * error messages from the ErrorMsg.xml asset, initializes the engine with the parent of the app's
 * files directory, and optionally sets up the proxy and reads engine attributes 16–18. Only then
 * does it publish the engine. Engine exceptions are rethrown as SecEngineException with the same
 * status. The instance accessors forward to the shared engine and need a prior successful init.
 * freeSecurityEngine and exitInstance clear the engine so that a later init builds it again.
 */
package com.velrolor;

import android.content.Context;
import android.util.Log;

import com.velrolor.api.SecEngineException;

import java.io.IOException;
import java.io.InputStream;

public class GlobalSecurityEngine {
	public static String TAG = "SecurityEngine_Method";
	/**
	 * volatile makes the double-checked lazy creation in getInstance publish a fully built object.
	 */
	private static volatile GlobalSecurityEngine instance;
	public final int errorCode = -101;
	/**
	 * Shared by all instances and the static methods; it stays null before init and after a free
	 * or exit.
	 */
	private static volatile SecurityEngine engine;
	public final int version = 1;
	public static int engineIntegerAttr17;
	public static int engineIntegerAttr18;

	public static GlobalSecurityEngine getInstance() {
		if (instance == null) {
			synchronized (GlobalSecurityEngine.class) {
				if (instance == null) {
					instance = new GlobalSecurityEngine();
				}
			}
		}
		return instance;
	}

	public  void initSecurityEngine(Context context) throws SecEngineException {
		initSecurityEngine(context, true);
	}

	public void initSecurityEngine(Context context, boolean isInitEngine) throws SecEngineException {
		if (engine == null) {
			synchronized (SecurityEngineParent.class) {
				if (engine == null) {
					try {
						// A missing or unreadable asset is only printed, and init continues
						// without the error-message data.
						InputStream inputStream = context.getAssets().open("ErrorMsg.xml");
						SecurityEngineExceptionData.getInstance().init(inputStream);
					} catch (IOException e) {
						e.printStackTrace();
					}
					String path = context.getApplicationContext().getFilesDir().getAbsolutePath();
					if (path != null) {
						// Drops the last path segment, e.g. "/x/app/files" becomes "/x/app".
						path = path.substring(0, path.lastIndexOf("/"));
					}
					try {
						// The static proxy flag is set before Init; when isInitEngine is false it
						// is left as it was.
						if (isInitEngine)
							SecurityEngine.useProxy = true;
						SecurityEngine.Init(path);
						SecurityEngine newEngine = SecurityEngine.getInstance();
						if (isInitEngine) {
							newEngine.ProxyInit();
							newEngine.engineIntegerAttr16 = newEngine.GetEngineIntegerAttribute(16);
							engineIntegerAttr17 = newEngine.GetEngineIntegerAttribute(17);
							engineIntegerAttr18 = newEngine.GetEngineIntegerAttribute(18);
						}
						// Assigned last, so a concurrent caller that sees a non-null engine sees a
						// finished setup.
						engine = newEngine;
						Log.i(TAG, "initSecurityEngine...");
					} catch (SecurityEngineException e) {
						int sta = e.getStatus();
						SecEngineException e2 = new SecEngineException(sta);
						Log.e(TAG, "initSecurityEngine", e2);
						throw e2;
					}
				}
			}
		}
	}

	public int setIBCServer(String ibcURL) throws SecEngineException {
		try {
			engine.SetIBCServer(ibcURL);
			Log.i(TAG, "setIBCServer...");
			// Success always returns 1; any failure is thrown.
			return 1;
		} catch (SecurityEngineException e) {
			int sta = e.getStatus();
			SecEngineException e2 = new SecEngineException(sta);
			Log.e(TAG, "setIBCServer", e2);
			throw e2;
		}
	}

	/**
	 * engine is cleared here, so a later initSecurityEngine starts it again.
	 */
	public void freeSecurityEngine() throws SecEngineException {
		if (engine != null) {
			try {
				engine.exitInstance();
				engine = null;
				Log.i(TAG, "freeSecurityEngine...");
			} catch (SecurityEngineException e) {
				int sta = e.getStatus();
				SecEngineException e2 = new SecEngineException(sta);
				Log.e(TAG, "freeSecurityEngine", e2);
				throw e2;
			}
		}
	}

	/**
	 * Unlike the other wrappers, this one lets SecurityEngineException through unconverted and
	 * does no logging.
	 */
	public static void setGlobalIntegerAttribute(int nAttribute, int lAttributeValue) throws SecurityEngineException {
		SecurityEngine.SetGlobalIntegerAttribute(nAttribute, lAttributeValue);
	}

	public static void setDebugMode(int dwMode, int dwFlags, String strPath) throws SecEngineException {
		try {
			SecurityEngine.SetDebugMode(dwMode, dwFlags, strPath);
			Log.i(TAG, "SetDebugMode...");
		} catch (SecurityEngineException e) {
			// The failure is logged at info level before the status is rethrown.
			Log.i(TAG, "SetDebugMode", e);
			int sta = e.getStatus();
			throw new SecEngineException(sta);
		}
	}

	public static void setGlobalStringAttribute(int nAttribute, String pwzAttributeValue) throws SecurityEngineException {
		SecurityEngine.SetGlobalStringAttribute(nAttribute, pwzAttributeValue);
	}

	/**
	 * Reads the shared engine directly, so initSecurityEngine must have succeeded first.
	 */
	public int getEngineIntegerAttribute(int nAttribute) {
		return engine.GetEngineIntegerAttribute(nAttribute);
	}

	public void setEngineIntegerAttribute(int nAttribute, int dwAttributeValue) {
		engine.SetEngineIntegerAttribute(nAttribute, dwAttributeValue);
	}

	public String getEngineStringAttribute(int nAttribute) {
		return engine.GetEngineStringAttribute(nAttribute);
	}

	public void setEngineStringAttribute(int nAttribute, String pwzAttributeValue) {
		engine.SetEngineStringAttribute(nAttribute, pwzAttributeValue);
	}

	public void SetEngineStringAttribute(int nlevel, String strPath) {
		engine.SetEngineStringAttribute(nlevel, strPath);
	}

	public void exitInstance() throws SecurityEngineException {
		engine.exitInstance();
		engine = null;
	}
}
