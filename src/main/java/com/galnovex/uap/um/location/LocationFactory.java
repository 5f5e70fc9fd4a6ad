/*
 * Chooses the location processor from the manifest meta-data key mapsdk. The value gaode, in any
 * letter case, gives the AMap processor; any other value or a missing entry gives MobileProcessor.
 */
package com.galnovex.uap.um.location;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class LocationFactory {
	
	private static final String AMAP = "gaode";
	private static final String BAIDU = "baidu";
	private static final String SDK_NAME="mapsdk";
	
	public static LocationProcessor getProcessor(Context ctx){
		/**
		 * 规则：
		 * xml里配置了meta-data为高德，那么用高德的SDK，否则用系统定位
		 */
		String sdk = getMetaDataValue(SDK_NAME,"",ctx);
		if(sdk.equalsIgnoreCase(AMAP)){
			return new AMapLocProcessor(ctx);
		}
		return new MobileProcessor(ctx);
	}
	
	/**
	 * 读取 meta-data，读取失败时返回默认值
	 */
	private static String getMetaDataValue(String name, String defaultValue,
			Context context) {
		// Swallows the RuntimeExceptions of the two-argument lookup, so a missing package or key
		// returns defaultValue, which is empty for mapsdk.
		try {
			String value = getMetaDataValue(name,context);
			if (value != null) {
				defaultValue = value;
			}
		} catch (Exception e) {
		}
		return defaultValue;
	}
	/**
	 * Throws RuntimeException when the package info cannot be read or the key is absent. A
	 * non-string value, such as a number, is returned through toString.
	 */
	private static String getMetaDataValue(String name,Context context) {
	    Object value = null;
	    PackageManager packageManager = context.getPackageManager();
	    ApplicationInfo applicationInfo;
	    try {
	        applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
	        if (applicationInfo != null && applicationInfo.metaData != null) {
	            value = applicationInfo.metaData.get(name);
	        }
	    } catch (PackageManager.NameNotFoundException e) {
	        throw new RuntimeException("Could not read the name in the manifest file.", e);
	    }
	    if (value == null) {
	        throw new RuntimeException("The name '" + name + "' is not defined in the manifest file's meta data.");
	    }
	    return value.toString();
	}
}
