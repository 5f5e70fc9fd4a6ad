/*
 * Gathers device, subscriber, network, SIM and app package details into maps keyed by fixed
 * strings. The context and TelephonyManager are static fields set only by the constructor.
 * getDeviceId, getUserData, getAppData and getAppConfigData therefore need an instance to have
 * been created first. getDeviceData instead takes its own context and caches its map in a static
 * field.
 */
package com.galnovex.uap.um.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
@SuppressWarnings("unused")
class DeviceRuntime {
	private static Context mContext;

	private static TelephonyManager tm = null;

	/**
	 * Filled on the first getDeviceData call and returned as the same map afterwards.
	 */
	private static Map<String, Object> deviceData = null;

	public DeviceRuntime(Context context) {
		DeviceRuntime.mContext = context;
		tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public String getDeviceId() {
		return tm.getDeviceId();
	}

	public static Map<String, Object> getDeviceData(Context context) {
		// Once cached, later calls ignore their context argument and return the first map, which
		// all callers share.
		if (deviceData == null) {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
			deviceData = new HashMap<String, Object>();

			// 设备型号
			String MODEL = Build.MODEL;
			deviceData.put("Model", MODEL);
			// 系统版本号
			String osVersion = Build.VERSION.RELEASE;
			deviceData.put("Version", osVersion);
			// 设备ID
			String deviceID = telephonyManager.getDeviceId();
			deviceData.put("Device", deviceID);
			// 电话类型
			int phoneType = telephonyManager.getPhoneType();
			// Phone type goes in as a boxed Integer, so not every value in the map is a string.
			deviceData.put("PhoneType", phoneType);
		}

		return deviceData;
	}

	public static Map<String, Object> getUserData() {
		// A new map is built on each call, unlike getDeviceData.
		Map<String, Object> userdatamap = new HashMap<String, Object>();

		String usercode = tm.getSubscriberId();

		userdatamap.put("usercode", usercode);

		return userdatamap;
	}

	public static Map<String, Object> getAppData() {
		Map<String, Object> mapdata = new HashMap<String, Object>();

		// Both package lookups run before any put, so a NameNotFoundException leaves the map empty
		// rather than partly filled.
		try {
			String pakgename = mContext.getPackageName();
			//包名
			String appname = mContext.getPackageManager().getPackageInfo(pakgename, 0).versionName;
			//版本名
			int appversion = mContext.getPackageManager().getPackageInfo(pakgename, 0).versionCode;
			//版本号

			mapdata.put("PackageName", pakgename);
			mapdata.put("AppName", appname);
			mapdata.put("AppVersion", appversion);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return mapdata;
	}

	public static Map<String, Object> getAppConfigData() {
		Map<String, Object> configdatamap = new HashMap<String, Object>();

		// 获取网络所在国家
		String networkCountryIso = tm.getNetworkCountryIso();
		configdatamap.put("NetWorkCountryIso", networkCountryIso);

		// 获取网络运营商名称
		String networkOperatorName = tm.getNetworkOperatorName();
		configdatamap.put("NetworkOperatorName", networkOperatorName);

		// 获取网络类型
		int networkType = tm.getNetworkType();
		configdatamap.put("NetworkType", networkType);

		// 获取SIM卡的国家代码
		String simcountryiso = tm.getSimCountryIso();
		configdatamap.put("SIMCountryIso", simcountryiso);

		// 获取SIM卡运营商的名字
		String operatorname = tm.getSimOperatorName();
		configdatamap.put("SIMOperatorName", operatorname);

		// SDK版本
		String SDKVersion = Build.VERSION.SDK;
		// SDK level is stored as the string Build.VERSION.SDK.
		configdatamap.put("SDK", SDKVersion);

		return configdatamap;
	}
}
