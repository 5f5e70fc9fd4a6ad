package com.draveto.summer.core;

import org.apache.cordova.CordovaPlugin;
import org.json.JSONObject;

/**
 * Hands the result of a UAP service called from a summer page back to the page: execute calls the
 * page's "callback" function with the result, error calls its "error" function with the code and
 * message.
 */
public class IUAPServiceCallback implements com.galnovex.uap.um.service.ServiceCallback {
	private final CordovaPlugin plugin;
	private final String uri;
	private final JSONObject params;

	public IUAPServiceCallback(CordovaPlugin plugin, String uri, JSONObject params) {
		this.plugin = plugin;
		this.uri = uri;
		this.params = params == null ? new JSONObject() : params;
	}

	public String getUri() {
		return uri;
	}

	public void execute(JSONObject result) {
		call(params.optString("callback"), String.valueOf(result));
	}

	public void error(String code, String message) {
		JSONObject err = new JSONObject();
		try {
			err.put("code", code);
			err.put("msg", message);
		} catch (Exception e) {
			// two plain strings always fit
		}
		call(params.optString("error"), err.toString());
	}

	private void call(String function, String arg) {
		if (function == null || function.length() == 0 || plugin == null || plugin.webView == null) {
			return;
		}
		final String js = "javascript:" + function + "(" + arg + ")";
		if (plugin.cordova != null && plugin.cordova.getActivity() != null) {
			plugin.cordova.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					plugin.webView.loadUrl(js);
				}
			});
		}
	}
}
