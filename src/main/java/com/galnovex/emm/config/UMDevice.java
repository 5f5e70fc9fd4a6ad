/*
 * Static helpers for device identity, Wi-Fi details and size conversion. getDeviceInfo and
 * getDevicesId may start a runtime phone-state permission request when given an Activity, then
 * read the telephony device ID, which becomes null when access is denied. getSize turns strings
 * such as "12dp", "8sp" or "100px" into pixels. It relies on static density, scaled density and
 * screen size, which stay unset until setDensity, setScaledDensity and setDefault are called with
 * an Activity. Until then the conversions pass values through unchanged or unscaled.
 */
package com.galnovex.emm.config;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UMDevice {

	/**
	 * Request code passed to requestPermissions, for matching in the Activity's permission-result
	 * callback.
	 */
	public static final int REQUEST_PERMISSION_READ_PHONE_STATE = 101;
	private static File photoName = new File(Environment.getExternalStorageDirectory(),
			"IMG_" + SystemClock.currentThreadTimeMillis() + ".jpg");
    
    public static String getWifiIP(Context context){
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiinfo = wifiManager.getConnectionInfo();
        int i = wifiinfo.getIpAddress();
        String ip = (i & 0xFF) + "." + ((i >> 8 ) & 0xFF) + "." + ((i >> 16) & 0xFF)
        + "." + ( i >> 24 & 0xFF);
        return ip;
    }
    
    @SuppressLint("NewApi")
	public static JSONObject getDeviceInfo(Context context) throws JSONException {
		// The permission request is asynchronous, so this call still reads the device ID under the
		// current permission state.
		if (context instanceof Activity)
			getPhoneStatePermission((Activity)context);
    	TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String DEVICE_ID = readDeviceId(tm);

        String macAddress = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();

        JSONObject info = new JSONObject();

        // Above API 8 the ID is the build serial followed by the device ID. A null device ID is
        // appended as the text "null".
        if (Build.VERSION.SDK_INT > 8) {
            info.put("deviceid", Build.SERIAL+DEVICE_ID);
        }else{
            info.put("deviceid", DEVICE_ID);
        }

        info.put("wfaddress", macAddress);
        info.put("ssid",getSsid(context));
        info.put("imei", DEVICE_ID);
        info.put("model", Build.MODEL);
        info.put("os", "android");
        info.put("version", Build.VERSION.RELEASE);
        info.put("version_name", Build.VERSION.RELEASE);
        info.put("kversion", "3.4.5");
        info.put("cpu", Build.CPU_ABI);
        info.put("manufacturer", android.os.Build.MANUFACTURER);
        info.put("bootloader", android.os.Build.BOOTLOADER);

        DisplayMetrics dm = new DisplayMetrics();

        // The "screen" object is added only for Activity contexts. Other contexts get no screen
        // data.
        if (context instanceof Activity){
            Activity act = (Activity)context;
            // From API 17, getRealMetrics reports the full display size, including system
            // decorations.
            if (Build.VERSION.SDK_INT >= 17)
                act.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
            else {
                act.getWindowManager().getDefaultDisplay().getMetrics(dm);
            }
            float density = dm.scaledDensity;

            JSONObject screen = new JSONObject();
            screen.put("width", dm.widthPixels);
            screen.put("height", dm.heightPixels);
            screen.put("density", density);
            info.put("screen", screen);

        }

        return info;
    }

    /**
     * Wi-Fi SSIDs are returned wrapped in double quotes when readable as text, so "\"Office\""
     * becomes Office. An unquoted value is returned as is.
     */
    public static String getSsid(Context context){
        WifiManager wiFiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wiFiManager.getConnectionInfo();
        String ssd = info.getSSID();
        if (ssd.endsWith("\"") && ssd.startsWith("\""))
            return ssd.substring(1,ssd.length()-1);
        return ssd;
    }

    public static String getDevicesId(Context context){
		if (context instanceof Activity)
			getPhoneStatePermission((Activity)context);
    	String id = "";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String DEVICE_ID = readDeviceId(tm);
        if (Build.VERSION.SDK_INT > 8) {
            id = Build.SERIAL+DEVICE_ID;
        }else{
        	id = DEVICE_ID;
        }
        return id;
    }



	/**
	 * A value of -1 marks the screen size as not yet set. setDefault fills it once.
	 */
	private static float width = -1, height = -1;
    public static int getSize(String size){
    	return getSize(size, 0);
    }

    /**
     * A null or empty string gives 0. tp 1 scales plain numbers by height, and any other tp scales
     * them by width.
     */
    public static int getSize(String size, int tp){
    	if (size == null || size.equalsIgnoreCase(""))
    		return 0;
    	try{		
	    	float res;
	    	// "xdp" must be tested before "dp" because it also ends in "dp".
	    	if (size.endsWith("xdp"))
	    		res = getPx2xdp(Float.parseFloat(size.replace("xdp", "")));
	    	else if (size.endsWith("dp"))
	    		res = getPx2dp(Float.parseFloat(size.replace("dp", "")));
	    	else if (size.endsWith("px"))
	    		res = Float.parseFloat(size.replace("px", ""));
	    	else if (size.endsWith("sp"))
	    		res = getPx2sp(Float.parseFloat(size.replace("sp", "")));
	    	else{
	    		// A unitless number counts as dp until setDefault has run. After that it is scaled
	    		// against a 320-wide or 460-high base. Example: "10" with width 1080 and density 3
	    		// gives 33.75, then 101.75, returned as 101.
	    		if (width < 0)
	    			res = getPx2dp(Float.parseFloat(size));
	    		else{
	    			if (tp == 1)
	    				res = getPx2dp(Float.parseFloat(size)*height/460);
	    			else
	    				res = getPx2dp(Float.parseFloat(size)*width/320);
	    		}
	    	}
	    	return (int) res;
    	}catch(Exception e){
    		// Any parse failure is rethrown as an Error carrying the bad string.
    		throw new Error("无效的尺寸数字 - "+size);
    	}
    }
	
	/**
	 * The size is recorded only on the first call, and later calls keep it.
	 */
	public static void setDefault(Activity context) {		
		if (width < 0) {
			width = context.getWindowManager().getDefaultDisplay().getWidth();
			height = context.getWindowManager().getDefaultDisplay().getHeight();
		}
    }
	
	public static int getPx2dpInt(int in){
		return (int) getPx2dp(in);
	}
	
	/**
	 * Multiplies by density and adds 0.5, so the int casts in callers round to nearest. Before
	 * setDensity the value passes unchanged.
	 */
	public static float getPx2dp(float in){
		if (getDensity() <= 0)
			return in;
		return in * getDensity() + 0.5f;
	}
	
	/**
	 * Scales against a 320-wide base once the width is known. Before that it behaves like dp.
	 */
	private static float getPx2xdp(float in){
		if (getDensity() <= 0)
			return in;
		return width < 0 ? getPx2dp(in) : getPx2dp(in * width / 320f);
	}
	
	private static float density;
	private static float getDensity() {
		return density;
	}
	
	public static void setDensity(Activity context) {		
		UMDevice.density = context.getResources().getDisplayMetrics().density;
    }
	
	
	private static float scaledDensity;
	public static float getScaledDensity() {
		return scaledDensity;
	}
	
	public static void setScaledDensity(Activity context) {		
		UMDevice.scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
    }
	
	
	
	/**
	 * Example: 14 with density 2 and scaledDensity 2 gives 28.5, divided to 14.25, plus 0.5 for
	 * 14.75.
	 */
	private static float getPx2sp(float in){
		if (getScaledDensity() <= 0)
			return in;
		return getPx2dp(in)/getScaledDensity() + 0.5f;
	}

	/**
	 * Returns null instead of throwing when the phone-state permission is missing.
	 */
	private static String readDeviceId(TelephonyManager tm) {
		try {
			return tm.getDeviceId();
		} catch (SecurityException e) {
			return null;
		}
	}

	// Android 6.0+ 需在运行时申请读取手机状态权限
	private static void getPhoneStatePermission(Activity activity) {
		if (Build.VERSION.SDK_INT >= 23) {
			if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) !=
					PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(activity,
						new String[]{Manifest.permission.READ_PHONE_STATE},
						REQUEST_PERMISSION_READ_PHONE_STATE);
			}
		}
	}
}
