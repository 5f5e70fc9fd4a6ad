package com.galnovex.uap.um.log;

import android.util.Log;
import android.view.View;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.binder.IBinder;

/**
 * Log of the UM runtime: JS calls, services, actions, binders and HTTP traffic, under tag "UMLog".
 */
public class ULog {
	private static final String TAG = "UMLog";
	private static boolean logable = true;

	public static boolean isLogable() {
		return logable;
	}

	public static void setLogable(boolean value) {
		logable = value;
	}

	public static void writeLog(String msg) {
		if (logable) Log.d(TAG, String.valueOf(msg));
	}

	public static void logJS(String msg) {
		writeLog("[js] " + msg);
	}

	public static void logJS_D(String msg) {
		writeLog("[js-d] " + msg);
	}

	public static void logJSDebug(String msg) {
		writeLog("[js-debug] " + msg);
	}

	public static void logService(String path, UMEventArgs args) {
		writeLog("[service] " + path + " " + args);
	}

	public static void logAction(String action, View sender, UMEventArgs args) {
		writeLog("[action] " + action + " sender=" + (sender == null ? "null" : sender.getClass().getSimpleName()) + " " + args);
	}

	public static void logBinder(IBinder binder) {
		writeLog("[binder] " + binder.getClass().getSimpleName() + " -> " + binder.getBindInfo());
	}

	public static void logRequest(String msg) {
		writeLog("[request] " + msg);
	}

	public static void logResponse(String msg) {
		writeLog("[response] " + msg);
	}
}
