/*
 * Reads device and network facts from Android system services, Build fields and the filesystem,
 * and returns them as strings or flags. The Wi-Fi MAC lookup chains three sources: the connection
 * info first, then the wlan0 network interface, then the sysfs address file, which it reads while
 * Wi-Fi is briefly switched on. Network type, a UUID derived from telephony and settings
 * identifiers, and a root check that lists su binaries complete the set. All methods are static
 * and keep no state between calls.
 */
package com.galnovex.chaoke.base.esn.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * <!-- 设备信息获取 类 -->
 */
public class DeviceInfoUtils {

	/**
	 * 获取wifi获取当前连接的无线的MAC地址
	 * 
	 * @param context
	 * @return
	 */
	public static String getWifiMacAddress(Context context) {
		// Empty string is the result for a null context, a null connection info or a null BSSID,
		// so this method does not hand back null.
		String macBssid = "";
		if (context == null) {
			return macBssid;
		}

		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo != null) {
			macBssid = wifiInfo.getBSSID();
		}

		if (macBssid == null) {
			macBssid = "";
		}
		return macBssid;
	}

	public static String getWifiName(Context context) {

		WifiManager wifiMgr = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
		String wifiId = "";
		if (wifiInfo != null) {
			wifiId = wifiInfo.getSSID();
		}

		// On API 17 and later an SSID wrapped in double quotes, such as "Office" with the quotes,
		// is unquoted to Office; unquoted names pass through unchanged.
		if ((Build.VERSION.SDK_INT >= 17)) {
			if (wifiId.startsWith("\"") && wifiId.endsWith("\"")) {
				if (wifiId.startsWith("\"") && wifiId.endsWith("\"")) {
					wifiId = wifiId.substring(1, wifiId.length() - 1);
				}
			}
		}
		return wifiId;
	}

	// 获取无线的MAC地址
	public static String getMacAddress(Context context) {

		WifiManager wifiMrg = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);

		// A missing WifiManager or connection info leaves the default address below as the result.
		WifiInfo info = wifiMrg == null ? null : wifiMrg.getConnectionInfo();

		String macAddress = "02:00:00:00:00:00";

		if (info != null && !TextUtils.isEmpty(info.getMacAddress())) {
			macAddress = info.getMacAddress();
			// 如果返回的是默认MAC地址，改用网卡接口或系统文件获取
			if (macAddress.equals("02:00:00:00:00:00")) {
				try {
					String defaultMac = getAdressMacByInterface();
					if (!TextUtils.isEmpty(defaultMac)) {
						macAddress = defaultMac;
					} else {
						macAddress = getAddressMacByFile(wifiMrg);
					}
				} catch (IOException e) {
					Log.e("TAG", "IOException getMacAddress");
				} catch (Exception e) {
					Log.e("TAG", "Exception getMacAddress");
				}
			}

		}

		return macAddress;
	}

	/**
	 * Remembers the Wi-Fi state and turns Wi-Fi on so the address file can be read. The finally
	 * block turns it back on only if the saved state was WIFI_STATE_ENABLED, so states such as
	 * enabling or unknown end with Wi-Fi off. Read errors propagate to getMacAddress after the
	 * state is restored.
	 */
	private static String getAddressMacByFile(WifiManager wifiMgr)
			throws Exception {
		String ret;
		int wifiState = wifiMgr.getWifiState();

		wifiMgr.setWifiEnabled(true);
		try {
			File fl = new File("/sys/class/net/wlan0/address");
			FileInputStream fin = new FileInputStream(fl);
			// Trimming removes surrounding whitespace such as a line break after the address.
			ret = crunchifyGetStringFromStream(fin).trim();
			fin.close();
		} finally {
			boolean enabled = WifiManager.WIFI_STATE_ENABLED == wifiState;
			wifiMgr.setWifiEnabled(enabled);
		}
		return ret;
	}

	/**
	 * Reads the whole stream as UTF-8 in 2048-char chunks into a StringWriter and closes the
	 * stream even if reading fails; a null stream yields the literal "No Contents" instead of
	 * throwing.
	 */
	private static String crunchifyGetStringFromStream(
			InputStream crunchifyStream) throws IOException {
		if (crunchifyStream != null) {
			Writer crunchifyWriter = new StringWriter();

			char[] crunchifyBuffer = new char[2048];
			try {
				Reader crunchifyReader = new BufferedReader(
						new InputStreamReader(crunchifyStream, "UTF-8"));
				int counter;
				while ((counter = crunchifyReader.read(crunchifyBuffer)) != -1) {
					crunchifyWriter.write(crunchifyBuffer, 0, counter);
				}
			} finally {
				crunchifyStream.close();
			}
			return crunchifyWriter.toString();
		} else {
			return "No Contents";
		}

	}

	/**
	 * 根据wlan0网卡接口获取MAC地址
	 * 
	 * @return
	 */
	private static String getAdressMacByInterface() {
		// Returns the wlan0 hardware address as upper-case colon-separated hex, "" when wlan0 has
		// no hardware address, and null when no wlan0 interface exists or enumeration throws.
		try {
			List<NetworkInterface> all = Collections.list(NetworkInterface
					.getNetworkInterfaces());
			for (NetworkInterface nif : all) {

				if (nif.getName().equalsIgnoreCase("wlan0")) {

					byte[] macBytes = nif.getHardwareAddress();
					if (macBytes == null) {
						return "";
					}

					StringBuilder res1 = new StringBuilder();
					for (byte b : macBytes) {
						// %02X prints each byte as two unsigned hex digits, so bytes 0x00, 0x1A,
						// 0xF3 build "00:1A:F3:" and the trailing colon is removed below, giving
						// "00:1A:F3".
						res1.append(String.format("%02X:", b));
					}

					if (res1.length() > 0) {
						res1.deleteCharAt(res1.length() - 1);
					}

					return res1.toString();
				}

			}

		} catch (Exception e) {
			Log.e("TAG", "Exception getAdressMacByInterface");
		}

		return null;
	}

	/**
	 * 生成UUID
	 * 
	 * @param context
	 * @return
	 */
	public static String getUUID(Activity context) {
		final TelephonyManager tm = (TelephonyManager) context
				.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		final String tmDevice, tmSerial, androidId;
		// Concatenating with "" turns a null from any source into the text "null", so hashCode can
		// still be taken.
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = ""
				+ Settings.Secure.getString(context
						.getContentResolver(),
						Settings.Secure.ANDROID_ID);
		// The ANDROID_ID hash becomes the high 64 bits; the device-id hash shifted left by 32 is
		// OR'ed with the SIM serial hash to form the low 64 bits, so the same three values give
		// the same UUID rather than a random one.
		UUID deviceUuid = new UUID(androidId.hashCode(),
				((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		String deviceId = deviceUuid.toString();

		return deviceId;
	}

	/**
	 * 获取手机信号类型
	 * 
	 * @param context
	 * @return
	 */
	public static String getNetworkType(Activity context) {
		// Results are "none" with no connected active network, "WIFI", a generation label for
		// mobile, and "" for any other connection type.
		String netType = "none";
		ConnectivityManager connectMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectMgr.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				netType = "WIFI";
			} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				String subType_name = info.getSubtypeName();
				int type = info.getSubtype();
				// Listed subtype constants map straight to 2G, 3G or 4G; anything else goes to the
				// default branch, which matches on the subtype name text instead.
				switch (type) {
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_IDEN:
					netType = "2G";
					break;

				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				case TelephonyManager.NETWORK_TYPE_EHRPD:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_HSPAP:
					netType = "3G";
					break;
				case TelephonyManager.NETWORK_TYPE_LTE:
					netType = "4G";
					break;
				default:
					// TD-SCDMA、WCDMA、CDMA2000 三种3G制式
					if (subType_name.equalsIgnoreCase("TD-SCDMA")
							|| subType_name.equalsIgnoreCase("WCDMA")
							|| subType_name.equalsIgnoreCase("CDMA2000")) {
						netType = "3G";
					} else {
						// Any other subtype, including ones newer than LTE, reports "unknown".
						netType = "unknown";
					}
					break;
				}
			} else {
				netType = "";
			}

		}
		return netType;
	}

	/**
	 * 判断设备是否root
	 * 
	 * @return
	 */
	public static boolean isRoot() {
		// && binds tighter than ||, so the device counts as rooted when either /system/bin/su or
		// /system/xbin/su both exists and shows an execute or setuid bit.
		return new File("/system/bin/su").exists()
				&& isExecutable("/system/bin/su")
				|| new File("/system/xbin/su").exists()
				&& isExecutable("/system/xbin/su");
	}

	private static boolean isExecutable(String path) {
		Process process = null;
		try {
			// 列出文件权限
			process = Runtime.getRuntime().exec("ls -l " + path);
			// 获取返回内容

			BufferedReader reader = new BufferedReader(
					new InputStreamReader(process.getInputStream()));
			// In ls -l output such as "-rwsr-xr-x", index 3 is the owner execute position, where
			// 's' is setuid with execute and 'x' plain execute; a line shorter than four
			// characters, no output or an IOException yields false.
			String str = reader.readLine();
			if ((str != null) && (str.length() >= 4)) {
				char c = str.charAt(3);
				if ((c == 's') || (c == 'x'))
					return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The process is destroyed on every path, including the early return true.
			if (process != null)
				process.destroy();
		}
		return false;
	}

	/**
	 * 获取系统版本
	 * 
	 * @return
	 */
	public static String getOSVersion() {
		String version = Build.VERSION.RELEASE;
		return version;
	}

	/**
	 * 获取设备制造商名称
	 * 
	 * @return
	 */
	public static String getManufacturer() {
		String manufacturer = Build.MANUFACTURER;
		return manufacturer;
	}

	/**
	 * 获取产品的名称
	 * 
	 * @return
	 */
	public static String getProductName() {
		return Build.PRODUCT;
	}

	/**
	 * 获取手机型号
	 * 
	 * @return
	 */
	public static String getPhoneName() {
		return Build.MODEL;
	}
}
