/*
 * Reads the app key from the application's manifest meta-data and splits it at its last '#' into
 * an organization part and an app part. It also creates a device id and stores it in
 * RPPreferenceManager. The name getters re-read the package info on every call and share only the
 * singleton. initDeviceId does nothing once a non-empty id is already stored.
 */
package com.ralnebex.redpacketsdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 该类用户获取appKey，orgName，appName，用户获取从Application里面读取数据，帮助客户设置OrgName与AppName数据
 */
public class AppInfoHelper {

	private static AppInfoHelper instance;
	private AppInfoHelper() {}

	public static AppInfoHelper getInstance() {
		if (instance == null) {
			synchronized (AppInfoHelper.class) {
				if (instance == null) {
					instance = new AppInfoHelper();
				}
			}
		}
		return instance;
	}

	private ApplicationInfo loadApplicationInfo(Context context) {
		ApplicationInfo appInfo = null;
		try {
			appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appInfo;
	}

	/**
	 * Throws NullPointerException when the package lookup failed. Returns null when there is no
	 * meta-data bundle or no string under that key.
	 */
	private String getAppKey(Context context) {
		ApplicationInfo appInfo = loadApplicationInfo(context);
		if (appInfo == null) {
			throw new NullPointerException("ApplicationInfo is null");
		}
		String appKey = appInfo.metaData != null ? appInfo.metaData.getString("EASEMOB_APPKEY") : null;
		return appKey;
	}

	/**
	 * 获取 orgName
	 *
	 * @param context Context object
	 * @return The organization name
	 */
	public String getOrgName(Context context) {
		String appKey = getAppKey(context);
		String orgName = null;
		if (!TextUtils.isEmpty(appKey) && appKey.contains("#")) {
			// lastIndexOf keeps any earlier '#' in the org part: "a#b#c" gives org "a#b", and
			// getAppName gives "c". A key without '#' gives null for both.
			orgName = appKey.substring(0, appKey.lastIndexOf("#"));
		}
		return orgName;
	}

	/**
	 * 获取 appName
	 *
	 * @param context Context object
	 * @return App name
	 */
	public String getAppName(Context context) {
		String appKey = getAppKey(context);
		String appName = null;
		if (!TextUtils.isEmpty(appKey) && appKey.contains("#")) {
			appName = appKey.substring(appKey.lastIndexOf("#") + 1, appKey.length());
		}
		return appName;
	}

	public void initDeviceId(Context mContext) {
		String deviceId = RPPreferenceManager.getInstance().getDeviceId();
		// nameUUIDFromBytes always maps the same input to the same UUID. A null ANDROID_ID makes
		// getBytes throw inside the try, so a random UUID is used instead.
		if (TextUtils.isEmpty(deviceId)) {
			String androidId = Settings.Secure.getString(
					mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

			try {
				// When ANDROID_ID equals this fixed value, the telephony device id is hashed
				// instead, or a random UUID is used if that id is null.
				if (!"9774d56d682e549c".equals(androidId)) {
					deviceId = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"))
							.toString();
				} else {
					String telephonyId = ((TelephonyManager) mContext
							.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
					deviceId = telephonyId != null ? UUID.nameUUIDFromBytes(
							telephonyId.getBytes("utf8"))
							.toString() : UUID.randomUUID().toString();
				}
			} catch (Exception e) {
				deviceId = UUID.randomUUID().toString();
			}
			RPPreferenceManager.getInstance().setDeviceId(deviceId);
		}
	}

}
