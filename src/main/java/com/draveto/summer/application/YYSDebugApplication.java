/*
 * Application that installs MultiDex before creation and initializes SummerRes before, and xUtils
 * after, the parent onCreate. It holds two static flags that default to debugging on and crash
 * display off.
 */
package com.draveto.summer.application;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.draveto.summer.resource.SummerRes;
import com.draveto.summer.util.FileUtils;

import org.xutils.x;

public class YYSDebugApplication extends com.galnovex.emm.core.YYApplication {

	private static boolean debugIsAbled = true;
	private static boolean crashException = false;

	public static boolean isDebugIsAbled() {
		return debugIsAbled;
	}

	public static void setDebugIsAbled(boolean debugIsAbled) {
		YYSDebugApplication.debugIsAbled = debugIsAbled;
	}

	public static boolean isCrashException() {
		return crashException;
	}

	public static void setCrashException(boolean crashException) {
		YYSDebugApplication.crashException = crashException;
	}

	@Override
     public void onCreate() {
		SummerRes.initResourceValue(this);
		super.onCreate();
        x.Ext.init(this);
     }

	public static boolean getDebug(){
		return debugIsAbled;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

	/**
	 * An exact "false" for webContentsDebuggingEnabled disables debugging, and an exact "true" for
	 * showCrashLog enables crash display. Other values leave the flags untouched, and until this
	 * runs the static defaults apply.
	 */
	public void setDebugIsAbled() {
		if (FileUtils.getMetaDataValue(getApplicationContext(), "webContentsDebuggingEnabled").equals("false")) {
			setDebugIsAbled(false);
		}
		if (FileUtils.getMetaDataValue(getApplicationContext(), "showCrashLog").equals("true")) {
			setCrashException(true);
		}
	}
}
