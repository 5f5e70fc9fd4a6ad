/*
 * Works out the server base URL and sends service requests from activities. getHostEx prefers the
 * "HOST" and "PORT" entries in the "umservice_configure" preferences. Without them it falls back
 * to the setting provider through SettingHelper, which also sets the global HTTPS flag.
 * callHttpRequest puts that base in front of relative action URLs, packs the "tp" and "data" form
 * fields, and starts a new ServiceProxy. A UMActivity caller is passed as the sync-finish
 * listener.
 */
package com.galnovex.uap.um.service;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.galnovex.uap.um.application.ApplicationContext;
import com.galnovex.uap.um.common.Common;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.log.ULog;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class ServiceRuntime {

	private static final Uri hosturi = Uri
			.parse("content://com.galnovex.uap.setting.provider/host/");

	/**
	 * 只获得服务器地址
	 * 
	 * @param ctx
	 * @return ret
	 */
	public static String getHost(Context ctx) {
			// Reads the lowercase "host" key, which is separate from the "HOST" key used by
			// getHostEx. Any stored value is returned as is, with no scheme or port added. An
			// empty value falls back to the built-in address.
			String result = "";
			String port = "";
			SharedPreferences preferences = ctx.getSharedPreferences("umservice_configure", Context.MODE_PRIVATE);
			
			result = preferences.getString("host", "");
			if ("".equals(result)) {
				result ="http://10.11.98.93:8080/";
			} else {
				port = preferences.getString("port", "80");
			}
			
			return result;
	}
	
	private static String getHostEx(Context ctx, boolean throwEx) throws UMServiceException {
		String ret = "";
		String result = "";
		String port = "";
		
		SharedPreferences preferences = ctx.getSharedPreferences("umservice_configure", Context.MODE_PRIVATE);
		
		result = preferences.getString("HOST", "");
		if (Common.isEmpty(result)) {
			SettingInfo info = SettingHelper.getSetting(ctx);
			if (info != null) {
				result = info.getHost();
				port = info.getPort();
				// Only the provider path updates the static HTTPS flag. The preference path keeps
				// whatever value was set before.
				ApplicationContext.setHttps(info.isHttps());
			}
		} else {
			if(throwEx){
				port = preferences.getString("PORT", "");				
			}else{
				port = preferences.getString("PORT", "80");
				
			}
			ApplicationContext app = ApplicationContext
					.getCurrent(ctx);
			// Using a host from preferences clears the MASsotoken on the current
			// ApplicationContext.
			app.setMASsotoken("");
		}
		
		if (Common.isEmpty(result)) {
			if(throwEx){
				throw new UMServiceException("请设置服务器地址");
			}else{
				ret = "";
			}
		} else {
			if (Common.isEmpty(port)) {
				if (throwEx) {
					throw new UMServiceException("请设置服务器端口");
				}else {
					port = "80";
				}
			}
			if(ApplicationContext.getHttps()){
				ret = "https://" + result + ":" + port + "/";
			}else{
				ret = "http://" + result + ":" + port + "/";
			}
		}

		return ret;
	}

	public static String getHostEx(Context ctx) {
		String ret = "";
		
		try {
			// With throwEx false no exception is thrown, so the catch is empty.
			ret = getHostEx(ctx, false);
		} catch (UMServiceException e) {
			// 不会触发
		}
		return ret;
	}

	public static String callHttpRequest(Activity activity, String actionUrl,
			JSONObject params, String paramType, final boolean isTask,
			ServiceCallback callback, int timeout, ApplicationContext appCtx) {
		boolean bActivityType = false; // UMActivity Class
		String status = "success";
		String url1="";
		if (activity instanceof UMActivity)
			bActivityType = true;

		if (params == null) {
			params = new JSONObject();
		}
		HashMap<String, String> hasMap = new HashMap<String, String>();

		try {
			// Absolute URLs are used unchanged. Relative ones need a configured host, otherwise
			// the exception is reported below as callback error "9999".
			if (actionUrl.startsWith("http")) {
				url1 = actionUrl;
			} else {
				url1 = new StringBuilder(String.valueOf(getHostEx(activity,
						true))).append(actionUrl).toString();
			}
			// The whole params JSON travels as the "data" field, and "mauploadpath" is
			// additionally copied as its own field.
			hasMap.put("tp", paramType);
			if (params.has("mauploadpath")) {
				hasMap.put("mauploadpath", params.getString("mauploadpath"));
			}
			hasMap.put("data", params.toString());
			
			if (ULog.isLogable()) {
				ULog.logRequest("url : " + url1);
				for (Iterator<?> p = params.keys(); p.hasNext();) {
					String s = p.next().toString();
					ULog.logRequest(new StringBuilder(String.valueOf(s)).append(
							" : ").append(params.optString(s)).toString());
				}
			}

			if (bActivityType) {
				// The activity is passed as the finish listener, so it is notified after the
				// receiver has handled the response.
				new ServiceProxy(activity, appCtx).start(url1, hasMap,
						callback, isTask, timeout, (UMActivity) activity);
			} else {
				new ServiceProxy(activity, appCtx).start(url1, hasMap,
						callback, isTask, timeout, null);
			}
		} catch (Exception e) {
			status = "error";
			Log.w("UMService.callAction",
					new StringBuilder(String.valueOf(url1)).append("(")
							.append(isTask ? "sync" : "async").append(")")
							.toString());
			Log.w("UMService.callAction", hasMap.toString());
			Log.w("UMService.callAction", e.getMessage());
			callback.error("9999", e.getMessage());
		}
		// "error" only reflects failures before the proxy starts. ServiceProxy.start's own return
		// value is not examined.
		return status;
	}

}
