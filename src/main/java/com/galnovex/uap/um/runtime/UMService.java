package com.galnovex.uap.um.runtime;

import com.galnovex.uap.um.application.ApplicationContext;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.service.ServiceCallback;
import com.galnovex.uap.um.service.ServiceRuntime;
import com.galnovex.uap.um.service.UMDefaultService;

import org.json.JSONObject;

/**
 * Calls of the UAP server from a page. The event arguments (less the callback object, which the
 * call takes out of them) are sent as the request data to the "url" argument, or to
 * {@link #CORE_PATH} on the configured host; the answer goes to the "callback_object" (a
 * ServiceCallback) or to the page's default handling (context mapping and the "callback" action).
 * "isTask" true waits for the answer; "timeout" is in seconds (30 by default).
 */
public class UMService {
	public static final String CORE_PATH = "/umserver/core";
	private static final String CALLBACK_OBJECT = "callback_object";

	public static String callAction(UMEventArgs args) {
		return call(args, "action");
	}

	public static String callService(UMEventArgs args) {
		return call(args, "service");
	}

	public static String post(UMEventArgs args) {
		return call(args, "post");
	}

	private static String call(UMEventArgs args, String kind) {
		UMActivity activity = args.getUMActivity();
		Object cb = args.get(CALLBACK_OBJECT);
		// taken out, so that the handler, done with the answer, calls the page's "callback"
		// (RTHelper.execCallBack) and not itself again
		args.remove(CALLBACK_OBJECT);
		ServiceCallback callback = cb instanceof ServiceCallback ? (ServiceCallback) cb : new UMDefaultService(activity, args);
		JSONObject params = new JSONObject();
		try {
			JSONObject all = args.toJSONObject();
			for (java.util.Iterator<String> it = all.keys(); it.hasNext();) {
				String key = it.next();
				if (!CALLBACK_OBJECT.equals(key) && !"url".equals(key)) {
					params.put(key, all.opt(key));
				}
			}
			params.put("calltype", kind);
		} catch (Exception e) {
			callback.error("9999", e.getMessage());
			return "error";
		}
		String url = args.getString("url", "");
		if (url == null || url.length() == 0) {
			url = CORE_PATH;
		}
		int timeout = args.getInt("timeout", 30) * 1000;
		boolean isTask = args.getBoolean("isTask", false);
		return ServiceRuntime.callHttpRequest(activity, url, params, "none", isTask, callback, timeout,
				ApplicationContext.getCurrent(activity));
	}
}
