/*
 * Reports the device's IP address as text, either from the Wi-Fi connection info, whose packed
 * integer is turned into dotted form, or from the first non-loopback address found on any network
 * interface.
 */
package com.galnovex.sns.im.util.net;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.galnovex.sns.im.log.YYIMLogger;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class IpUtil {

	/**
	 * 获取手机连接wifi时的IP地址
	 * 
	 */
	public static String getWifiIp(Context context) {
		String strIp = null;
		// 获取wifi服务    
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);    
		// 判断wifi是否开启    
		if (!wifiManager.isWifiEnabled()) {    
		    return intToIp(0);
		}        
		
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();    
		int ipAddress = wifiInfo.getIpAddress();    
		strIp = intToIp(ipAddress);   
		return strIp;
	}
	
	private static String intToIp(int i) {       
		return (i & 0xFF)+ "." +       
        (( i >> 8 ) & 0xFF) + "." +       
        (( i >> 16 ) & 0xFF) + "." +       
        ( i >> 24 & 0xFF);   
	}  
	
	/**
	 * 获取手机连接移动网络GPRS时的IP地址
	 */
	public static String getGPRSIp() {
		String ipaddress = "";
		try {
			Enumeration<NetworkInterface> enNetI = NetworkInterface
					.getNetworkInterfaces();
			while (enNetI.hasMoreElements()) {
				NetworkInterface netI = enNetI.nextElement();
				Enumeration<InetAddress> enumIpAddr = netI.getInetAddresses();
				while (enumIpAddr.hasMoreElements()) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					// Takes the first non-loopback address of any family, so IPv6 text can come
					// back.
					if (!inetAddress.isLoopbackAddress()) {
						ipaddress = inetAddress.getHostAddress().toString();
						return ipaddress;
					}
				}
			}
		} catch (SocketException e) {
			YYIMLogger.d("IpUtil", e.getMessage());
		}
		// Empty when no such address turns up or the interface list could not be read.
		return ipaddress;
	}
}
