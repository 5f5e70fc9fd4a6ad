/*
 * Application that installs MultiDex before creation, then initializes SummerRes, xUtils and the
 * ApmService. Afterwards it copies two manifest meta-data flags into static booleans. The statics
 * start with debugging on and crash display off, and only the exact strings "false" and "true"
 * change them.
 */
package com.draveto.summer.application;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.galnovex.uap.apm.utils.ApmService;
import com.draveto.summer.resource.SummerRes;
import com.draveto.summer.util.FileUtils;

import org.xutils.x;

public class YYSApplication extends com.galnovex.emm.core.YYApplication {

	public static final String SHOW_CRASH_LOG = "showCrashLog";
	public static final String WEB_CONTENTS_DEBUGGING_ENABLED = "webContentsDebuggingEnabled";
	private static boolean debugIsAbled = true;
	private static boolean crashException = false;

	public static boolean isDebugIsAbled() {
		return debugIsAbled;
	}

	public static void setDebugIsAbled(boolean debugIsAbled) {
		YYSApplication.debugIsAbled = debugIsAbled;
	}

	public static boolean isCrashException() {
		return crashException;
	}

	public static void setCrashException(boolean crashException) {
		YYSApplication.crashException = crashException;
	}

	@Override
     public void onCreate() {
		// SummerRes is initialized before the parent onCreate, and the meta-data flags are read
		// only after xUtils and ApmService are set up.
		SummerRes.initResourceValue(this);
		super.onCreate();
        x.Ext.init(this);
		ApmService apmService = ApmService.getInstance(this);
		apmService.init(this);
		setDebugIsAbled();
     }

	public static boolean getDebug(){
		return debugIsAbled;
	}

	/**
	 * attachBaseContext runs before onCreate, so MultiDex.install(this) runs before any of the setup there.
	 */
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

	/**
	 * Only "false" turns debugging off and only "true" turns crash display on, so a value like
	 * "FALSE" keeps the defaults. The method never sets them back, so calling it again cannot
	 * re-enable debugging.
	 */
	public void setDebugIsAbled() {
		String webContentsDebuggingEnabled = FileUtils.getMetaDataValue(getApplicationContext(),
				WEB_CONTENTS_DEBUGGING_ENABLED);
		if (webContentsDebuggingEnabled.equals("false")) {
			setDebugIsAbled(false);
		}
		String showCrashLog = FileUtils.getMetaDataValue(getApplicationContext(), SHOW_CRASH_LOG);
		if (showCrashLog.equals("true")) {
			setCrashException(true);
		}
	}
}
