/*
 * Reports network connectivity to callers through ConnectivityManager and WifiManager. isAvailable
 * checks the active network; getNetworkInfo calls it first and returns the plain string "false"
 * when there is none, otherwise a JSON string whose "Type" is "Mobile" or "Wifi", with SSID and
 * dotted IP added for Wi-Fi.
 */
package com.galnovex.uap.um.runtime;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.core.UMActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提供了网络信息相关服务。包括判断网络是否可用、获得当前网络信息等功能。
 */
public class UMNetwork {

	/**
	 * 判断网络是否可用。
	 * 
	 * @param args
	 * @return
	 */
	public static boolean isAvailable(UMEventArgs args) {
		UMActivity activity = args.getUMActivity();
		ConnectivityManager cm = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = null;

		try {
			// Any exception here leaves info null, which is reported as no network.
			info = cm.getActiveNetworkInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (info != null) {
			return info.isAvailable();
		} else {
			return false;
		}
	}

	/**
	 * 获得网络信息。
	 * 
	 * @param args
	 * @return
	 */
	public static String getNetworkInfo(UMEventArgs args) {
		// This result is the literal text "false", not a JSON object.
		if (!isAvailable(args)) {
			return "false";
		}

		UMActivity activity = args.getUMActivity();

		ConnectivityManager cm = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		String _name = "";
		String _ip = "";
		NetworkInfo.State mobileState = null;
		// getNetworkInfo can return null when the device has no mobile network type; the resulting
		// NullPointerException is swallowed and mobileState stays null.
		try {
			mobileState = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
					.getState();
		} catch (Exception e) {
		}
		NetworkInfo.State wifiState = null;
		NetworkInfo wifiNetInfo = cm
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiNetInfo != null) {
			wifiState = wifiNetInfo.getState();
		}
		// If an active network exists but neither mobile nor Wi-Fi is connected or connecting, the
		// result is "{}".
		JSONObject obj = new JSONObject();
		// 移动网络
		if ((mobileState == NetworkInfo.State.CONNECTED)
				|| (mobileState == NetworkInfo.State.CONNECTING)) {
			try {
				obj.put("Type", "Mobile");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// 连接Wifi
		if ((wifiState == NetworkInfo.State.CONNECTED)
				|| (wifiState == NetworkInfo.State.CONNECTING)) {
			WifiManager wifiManager = (WifiManager) activity
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			_name = wifiInfo.getSSID();
			_ip = intToIp(wifiInfo.getIpAddress());
			try {
				obj.put("Type", "Wifi");
				obj.put("name", _name);
				obj.put("ip", _ip);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return obj.toString();
	}

	/**
	 * 将整型的Ip地址转化为字符串。
	 * 
	 * @param i
	 * @return
	 */
	private static String intToIp(int i) {
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
				+ "." + (i >> 24 & 0xFF);
	}

}
