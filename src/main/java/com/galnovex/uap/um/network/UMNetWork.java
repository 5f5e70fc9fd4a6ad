/*
 * Reports device connectivity through the system ConnectivityManager. getNetType classifies the
 * network in use as mobile, Wi-Fi or unknown, and getIsConnect answers whether any network is
 * connected at all. Both are stateless statics that need only a Context.
 */
package com.galnovex.uap.um.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

import com.galnovex.uap.um.log.Log;

public class UMNetWork {

	public enum HttpStatus {
		UNKNOWN, MOBILE, WIFI
	};

	/**
	 * 获取网络状态
	 * 
	 * @param context
	 * @return http状态
	 */
	public static HttpStatus getNetType(Context context) {
		HttpStatus status = HttpStatus.UNKNOWN;
		ConnectivityManager connectManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobNetInfo = connectManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetInfo = connectManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// A network type the device lacks gives null info. Mapping that to a null state makes the
		// comparisons below simply fail instead of throwing.
		State mobNetState = mobNetInfo != null ? mobNetInfo.getState() : null;
		State wifiNetState = wifiNetInfo != null ? wifiNetInfo.getState() : null;

		// 如果有网络
		if (mobNetState == State.CONNECTED || mobNetState == State.CONNECTING) {
			status = HttpStatus.MOBILE;
		}
		// This is checked after mobile, so Wi-Fi wins when both are up. For example, mobile
		// CONNECTED with Wi-Fi CONNECTING gives WIFI.
		if (wifiNetState == State.CONNECTED || wifiNetState == State.CONNECTING) {
			status = HttpStatus.WIFI;
		}
		return status;
	}

	/**
	 * 判断是否联网
	 * 
	 * @param context
	 * @return true:联网 false:未联网
	 */
	public static boolean getIsConnect(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			Log.i("NetWorkState", "Unavailabel");
		} else {
			NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
			if (networkInfo != null) {
				for (int i = 0; i < networkInfo.length; i++) {
					// Unlike getNetType, a CONNECTING state does not count here. Only a fully
					// CONNECTED entry returns true, and the first one found ends the loop.
					if (networkInfo[i].getState() == State.CONNECTED) {
						Log.i("NetWorkState", "Availabel");
						return true;
					}
				}
			}
		}
		return false;
	}

}
