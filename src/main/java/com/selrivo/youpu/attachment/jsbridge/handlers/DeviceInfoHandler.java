/*
 * Answers device queries from the web page, choosing one operation by the action string fixed at
 * construction. The operations are wifi name and MAC, identifiers, network type, device details,
 * installed-package checks, or launching another app. handle reads the optional "parameters"
 * object and dispatches, and each operation replies through the shared callback. Each reply is a
 * Jmodel serialized to JSON: code "0" for success, or code "1" with a message for failure.
 */
package com.selrivo.youpu.attachment.jsbridge.handlers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v4.app.FragmentActivity;

import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeHandler;
import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;
import com.galnovex.chaoke.base.esn.util.DeviceInfoUtils;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceInfoHandler extends JsBridgeHandler {

	/**
	 * The action selects the operation in handle; an action matching none of the known names does
	 * nothing and sends no reply.
	 */
	private String action;
	public DeviceInfoHandler(WVJBWebViewClient.WVJBResponseCallback callback,String action) {
		super(callback);
		this.action=action;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	@Override
	public void execute2() {
		
	}

	@Override
	public void handle(WebBrowserFragment page, JSONObject param) {
		JSONObject paramsJson=param.optJSONObject("parameters");
		// An empty object is used when "parameters" is absent, so the app operations can read keys
		// without null checks; missing keys then read as empty strings or null.
		if (paramsJson==null) {
			paramsJson=new JSONObject();
		}
		if ("getWifiInfo".equals(action)) {
			getWifiInfo(page.getActivity());
		}
		else if ("getUUID".equals(action)) {
			getUUID(page.getActivity());
		}
		else if ("checkInstalledApps".equals(action)) {
			checkInstalledApps(paramsJson,page);
		}
		else if ("launchApp".equals(action)) {
			launchApp(paramsJson,page);
		}
		else if ("getNetworkType".equals(action)) {
			getNetworkType(page);
		}
		else if ("getDeviceUUID".equals(action)) {
			getDeviceUUID(page.getActivity());
		}
		else if ("getDeviceInfo".equals(action)) {
			getDeviceInfo(page.getContext());
		}
	}
	
	private void getNetworkType(WebBrowserFragment page) {
		// A detached fragment has no activity, and in that case no reply is sent.
		if (page.getActivity()!=null) {
			Map<String, String> map=new HashMap<String, String>();
			map.put("result", DeviceInfoUtils.getNetworkType(page.getActivity()));
			callbackSuccess(map);
		}
	}
	
	private void launchApp(JSONObject paramsJson, WebBrowserFragment page) {
		Activity activity=page.getActivity();
		if (activity!=null) {
			String packageName=paramsJson.optString("app");
			String className=paramsJson.optString("activity");
			// 未指定启动页时查找应用的启动Activity
			if (StringUtil.isEmptyOrNull(packageName) || StringUtil.isEmptyOrNull(className)) {
				if (!isAppInstalled(activity, packageName)) {
					callbackError("应用不存在");
				}
				else{
					PackageInfo pi = null;  
					PackageManager packageManager = activity.getPackageManager();
				    try {
						 // A NameNotFoundException here leaves pi null, which leads to the
						 // not-installed error below.
						 pi = packageManager.getPackageInfo(packageName, 0);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				    if (pi != null) {
				    	Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);  
				           resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				           resolveIntent.setPackage(pi.packageName);  

				           // Finds the package's activities that answer MAIN with the LAUNCHER
				           // category and takes the first one, e.g. a package with one launcher
				           // icon yields its main activity class.
				           List<ResolveInfo> apps = packageManager.queryIntentActivities(resolveIntent, 0);

				           ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
				           if (ri != null) {
				               String packageCompleteName = ri.activityInfo.packageName;  
				               String mainActivityClassName = ri.activityInfo.name;  
				               startApp(activity, packageName, mainActivityClassName);
				           }
				           else {
				               callbackError("未找到启动页");
				           }

					}
				    else {
				    	callbackError("应用不存在");
				    }
				}
			}
			else{
				startApp(activity, packageName, className);
			}
			
		}
	}

	/**
	 * Builds an explicit MAIN/LAUNCHER intent for the package and class. If the activity is
	 * missing or the system refuses the launch, the exception is caught and an error reply is
	 * sent; otherwise the reply is success with an empty map.
	 */
	private void startApp(Activity activity, String packageName, String mainActivityClassName) {
		Intent intent = new Intent(Intent.ACTION_MAIN);  
        intent.addCategory(Intent.CATEGORY_LAUNCHER);  
        // 设置ComponentName参数1:packagename参数2:MainActivity路径  
        ComponentName cn = new ComponentName(packageName, mainActivityClassName);  
        intent.setComponent(cn);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            e.printStackTrace();
            callbackError("启动应用失败");
            return;
        }
        callbackSuccess(new HashMap<String, String>());
	}

	private void checkInstalledApps(JSONObject paramsJson,WebBrowserFragment page) {
		FragmentActivity activity=page.getActivity();
		if (activity!=null) {
			List<String> installedApps=new ArrayList<String>();
			JSONArray apps=paramsJson.optJSONArray("apps");
			// Each name is checked on its own and only installed ones are kept, e.g. ["a.b","c.d"]
			// with only a.b present replies {"installed":["a.b"]}. A null or empty list sends no
			// reply.
			if (apps!=null&&apps.length()>0) {
				for (int i = 0; i < apps.length(); i++) {
					String packageName=apps.optString(i);
					if (isAppInstalled(activity,packageName)) {
						installedApps.add(packageName);
					}
				}
				Map<String, Object> map=new HashMap<String, Object>();
				map.put("installed", installedApps.toArray());
				callbackSuccess(map);
			}
		}
	}
	
	/**
	 * A package counts as installed when PackageManager returns info for it; the not-found
	 * exception is caught and yields false.
	 */
	private boolean isAppInstalled(Context context, String packagename) {
		PackageInfo packageInfo = null;      
	    try {
	           PackageManager packageManager = context.getPackageManager();
	           packageInfo = packageManager.getPackageInfo(packagename, 0);  
	    } catch (PackageManager.NameNotFoundException e) { 
	           e.printStackTrace();
	    } 
	    return packageInfo!=null;
	}

	private void getWifiInfo(Activity activity) {
		 Jmodel jmodel = new Jmodel();
		 Map<String, String> map=new HashMap<String, String>();
		 // The success codes are set before the lookups. Any exception while reading the wifi name
		 // or MAC reaches the catch, which overwrites them with code "1" and an error description.
		 try {
			 jmodel.setError_description("成功");  
			 jmodel.setError_code("0");  
			 map.put("name", DeviceInfoUtils.getWifiName(activity));
			 map.put("mac", DeviceInfoUtils.getWifiMacAddress(activity));
			 jmodel.setData(map);
			 callback.callback(jmodel.toJson());
		 } catch (Exception e) {
			 e.printStackTrace();
			 jmodel.setError_description("未能获取到相关信息"); //错误描述
			 jmodel.setError_code("1");
			 callback.callback(jmodel.toJson());
		 }
	}
	
	private void getUUID(Activity activity) {
		 Jmodel jmodel = new Jmodel();
		 
		 jmodel.setError_description("成功");  
		 jmodel.setError_code("0");  
		 Map<String, String> map=new HashMap<String, String>();
		 // The "uuid" value here comes from DeviceInfoUtils.getMacAddress, whereas getDeviceUUID
		 // and getDeviceInfo take it from Util.getDeviceId.
		 map.put("uuid", DeviceInfoUtils.getMacAddress(activity));
		 jmodel.setData(map);
		 callback.callback(jmodel.toJson());
	}
	//获取设备唯一标识
	private void getDeviceUUID(Activity activity) {
		Jmodel jmodel = new Jmodel(); 
		jmodel.setError_description("成功");  
		jmodel.setError_code("0");  
		Map<String, String> map=new HashMap<String, String>();
		map.put("uuid", Util.getDeviceId(activity));
		jmodel.setData(map);
		callback.callback(jmodel.toJson());
	}
	//获取设备信息
	private void getDeviceInfo(Context context) {
		 Jmodel jmodel = new Jmodel(); 
		 jmodel.setError_description("成功");  
		 jmodel.setError_code("0");  
		// Gathers OS version, manufacturer, product name and device id into one map, so the page
		// gets them all in a single reply.
		Map<String, String> resultMap = new HashMap<String, String>();
		resultMap.put("osVersion", DeviceInfoUtils.getOSVersion());
		resultMap.put("manufacturer", DeviceInfoUtils.getManufacturer());
		resultMap.put("productName", DeviceInfoUtils.getProductName());
		resultMap.put("uuid", Util.getDeviceId(context));
		jmodel.setData(resultMap);
		callback.callback(jmodel.toJson());
	}
	
	/**
	 * Wraps any data object, such as a string map or a map holding an array, in a success Jmodel.
	 */
	private void callbackSuccess(Object data){
		Jmodel jmodel = new Jmodel();
		jmodel.setError_code("0");  
		jmodel.setError_description("成功");  //错误描述
		jmodel.setData(data);
		callback.callback(jmodel.toJson());
	}
	
	

	/**
	 * Failure replies carry no data, only code "1" and the message.
	 */
	private void callbackError(String errorMessage){
		Jmodel jmodel=new Jmodel();
		jmodel.setError_code("1");  
		jmodel.setError_description(errorMessage);  //错误描述
		callback.callback(jmodel.toJson());
	}
}
