/*
 * Collects device identity and screen data into JSON for Android, and converts size strings with
 * dp, xdp, px or sp suffixes into integer pixel values. The conversions read static density,
 * scaled density and display width and height. These stay at zero or -1 until setDensity,
 * setScaledDensity and setDefault are called from an Activity, so those calls must come first for
 * scaling to apply. The identity helpers query WifiManager and TelephonyManager from the given
 * Context on each call and keep no state.
 */
package com.galnovex.uap.apm.data;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UMDevice {
	/**
	 * 申请读取手机状态权限的请求码
	 */
	public static final int REQUEST_PERMISSION_READ_PHONE_STATE = 101;

	/**
	 * 得到wifi的ip地址
	 * @param context
	 * @return
     */
	public static String getWifiIP(Context context){
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    	WifiInfo wifiInfo = wm.getConnectionInfo();
    	// getIpAddress packs the address with the first octet in the low byte, so bytes are read
    	// from lowest to highest; for example 0x0100A8C0 prints as 192.168.0.1.
    	int ipAddress = wifiInfo.getIpAddress(); 
    	String ip = (ipAddress & 0xFF ) + "." +    
        ((ipAddress >> 8 ) & 0xFF) + "." +    
        ((ipAddress >> 16 ) & 0xFF) + "." +    
        ( ipAddress >> 24 & 0xFF) ; 
        return ip;
	}

	/**
	 * 获取设备信息
	 * @param context
	 * @return
     * @throws JSONException
     */
	@SuppressLint("NewApi")
	public static JSONObject getDeviceInfo(Context context) throws JSONException{
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		String macAddress=((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
		
		//系统版本信息
		JSONObject device = new JSONObject();
		
		// From API level 9 the serial is prefixed to the IMEI, the same rule getDevicesId uses, so
		// both produce the same identifier on one device.
		if(Build.VERSION.SDK_INT > 8){
			device.put("deviceid", Build.SERIAL + imei);
		} else {
			device.put("deviceid", imei);
		}
		device.put("wfaddress", macAddress);
		device.put("ssid", getSsid(context));
		device.put("imei", imei);
		device.put("model", Build.MODEL);
		device.put("os", "android");
		device.put("version", Build.VERSION.RELEASE);
		device.put("version_name", Build.VERSION.RELEASE);
		device.put("kversion", "3.4.5");
		device.put("cpu", android.os.Build.CPU_ABI);
		device.put("manufacturer", android.os.Build.MANUFACTURER); //设备生产厂商
		device.put("bootloader", android.os.Build.BOOTLOADER); //设备引导程序版本号
		DisplayMetrics metrics = new DisplayMetrics();
		// Screen data is added only when the context is an Activity, since the metrics are read
		// through its WindowManager; other contexts yield no screen key.
		if (context instanceof Activity){
			Activity activity = (Activity)context;
			// getRealMetrics, available from API 17, reports the full display size; older levels
			// fall back to getMetrics.
			if(Build.VERSION.SDK_INT >= 17){
				activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
			} else {
		    	activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			}
			// The density entry holds scaledDensity, which follows the user's font size setting
			// rather than the plain display density.
			float density = metrics.scaledDensity;
			JSONObject screen = new JSONObject();
			screen.put("width", metrics.widthPixels);
			screen.put("height", metrics.heightPixels);
			screen.put("density", density);
			device.put("screen", screen);
		}
		return device;
	}
	
	public static String getSsid(Context context){
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		String ssid = wm.getConnectionInfo().getSSID();
		// The SSID is reported wrapped in double quotes when it decodes as UTF-8; those quotes are
		// stripped, so "Home" in quotes becomes Home.
		if(ssid.endsWith("\"") && ssid.startsWith("\"")){
			ssid = ssid.substring(1, ssid.length()-1);
		}
		return ssid;
	}
	
	/**
	 * 获取设备标识符
	 * @param context
	 * @return
     */
	public static String getDevicesId(Context context){
		String imei = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		// 在API Level 9及以上在前面加上序列号
		if(Build.VERSION.SDK_INT > 8){
			imei = Build.SERIAL + imei;
		}
		return imei;
	}
	
	/**
	 * Display size captured by setDefault; -1 means not yet captured and turns off the width and
	 * height scaling in getSize and getPx2xdp.
	 */
	private static float width=-1;
	private static float height=-1;
	
	public static int getSize(String prame){
		return getSize(prame,0);
	}
	
	/**
	 * Returns 0 for null or empty input; otherwise the suffix picks the conversion, and any parse
	 * failure is rethrown as an Error carrying the input text. A flag of 1 scales a bare number by
	 * height/460 instead of width/320.
	 */
	public static int getSize(String prame, int flag){
		int ret = 0;
		if(prame != null && !prame.equalsIgnoreCase("")){
			try{
				// xdp also ends with dp, so it is excluded here to reach its own branch; replace
				// removes every dp occurrence before parsing. With density 2, "10dp" gives
				// 10*2+0.5 = 20.5, cast to 20.
				if (prame.endsWith("dp") && !prame.endsWith("xdp")){
					ret = (int)getPx2dp(Float.parseFloat(prame.replace("dp", "")));
				} else if (prame.endsWith("xdp")){
					ret = (int)getPx2xdp(Float.parseFloat(prame.replace("xdp", "")));
				} else if (prame.endsWith("px")){
					ret = (int)(Float.parseFloat(prame.replace("px", "")));
				} else if (prame.endsWith("sp")){
					ret = (int)getPx2sp(Float.parseFloat(prame.replace("sp", "")));
				} else {
					// Before setDefault a bare number is treated as dp; afterwards it is first
					// scaled by the captured size, e.g. 160 with width 720 gives 160*720/320 = 360
					// before the density step.
					if(width < 0){
						ret = (int)getPx2dp(Float.parseFloat(prame));
					} else if(flag == 1){
						
						ret = (int)getPx2dp(Float.parseFloat(prame)*height/460);
					} else {
						ret = (int)getPx2dp(Float.parseFloat(prame)*width/320);
					}
				}
			} catch(Exception e){
				throw new Error("无效的尺寸数字 - "+prame);
			}
		}
		
		return ret;
	}
	
		
	public static void setDefault(Activity activity){
		// Only the first call records the size, because width is no longer negative afterwards;
		// later calls keep the first Activity's values.
		if (width < 0){
			width = activity.getWindowManager().getDefaultDisplay().getWidth();
			height = activity.getWindowManager().getDefaultDisplay().getHeight();
		}
	}
	
	
	public static int getPx2dpInt(int number){
		return (int)getPx2dp(number);
	}
	
	/**
	 * Multiplies by the density set through setDensity and adds 0.5 so the later int cast rounds
	 * to nearest; while density is still 0 the number is returned unchanged.
	 */
	public static float getPx2dp(float number){
		float density = getDensity();
    	float ret = number;
    	if(density <= 0) ret = number;
    	else ret = number * density + 0.5f; 
		return ret;
	}
	
	/**
	 * Zero until setDensity runs, which leaves getPx2dp and getPx2xdp unscaled.
	 */
	private static float density;
	
	/**
	 * 需在activity中赋值
	 * @return
	 */
	private static float getDensity(){
		return density;
	}
	
	public static void setDensity(Activity activity){
		UMDevice.density= activity.getResources().getDisplayMetrics().density;
	}
	
	/**
	 * Applies getPx2dp and then divides by scaledDensity; with density 2 and scaledDensity 2, 14
	 * becomes 28.5/2+0.5 = 14.75, which the int cast in getSize turns into 14.
	 */
	private static float getPx2sp(float number){
		float scaledDensity = getScaledDensity();
    	float ret = number;
    	if(scaledDensity <= 0) ret = number;
    	else ret = getPx2dp(number) / scaledDensity + 0.5f; 
		return ret;
	}
	
	private static float scaledDensity;
	
	public static float getScaledDensity(){
		return scaledDensity;
	}
	
	public static void setScaledDensity(Activity activity){
		scaledDensity= activity.getResources().getDisplayMetrics().scaledDensity;
	}
	
	/**
	 * Scales only when density is set; the width factor applies only after setDefault, the same as
	 * in the bare-number branch of getSize.
	 */
	private static float getPx2xdp(float number){
		float density =  getDensity();
		float ret = number;
    	if(density <= 0) ret = number;
    	else {
    		ret = width < 0 ? getPx2dp(number) : getPx2dp(number * width / 320);
    	}
		return ret;
	}
    
    /**
     * Evaluated once when the class loads, using the loading thread's CPU time in milliseconds
     * rather than wall-clock time, so the name stays fixed for the process.
     */
    private static File photoName = new File(Environment.getExternalStorageDirectory(), "IMG_" + SystemClock.currentThreadTimeMillis() + ".jpg");
}
