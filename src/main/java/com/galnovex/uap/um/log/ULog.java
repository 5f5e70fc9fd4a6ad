package com.galnovex.uap.um.log;

import android.view.View;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.binder.IBinder;

public class ULog {
	public static void logAction(String arg0, View arg1, UMEventArgs arg2) {
	}

	public static void logJS_D(String arg0) {
	}

	public static void logJS(String arg0) {
	}

	public static void logJSDebug(String arg0) {
	}

	public static void logService(String arg0, UMEventArgs arg1) {
	}

	public static boolean isLogable() {
		return false;
	}

	public static void logBinder(IBinder arg0) {
	}

	public static void writeLog(String arg0) {
	}

	public static void logResponse(String arg0) {
	}

	public static void logRequest(String arg0) {
	}
}
