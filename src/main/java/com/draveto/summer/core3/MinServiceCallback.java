/*
 * Delivers a service result or error back to a page. It rewrites a script template taken from the
 * request parameters and loads it in the WebView as a javascript: URL, inside a try/catch that
 * alerts any exception. Every "()" in the template is replaced by the argument: for example,
 * callback "done()" with result {"a":1} becomes done({"a":1}).
 */
package com.draveto.summer.core3;

import android.text.TextUtils;
import android.webkit.WebView;

import com.galnovex.uap.um.service.ServiceCallback;

import org.json.JSONObject;

public class MinServiceCallback implements ServiceCallback{
	
	private String method ;
	private WebView webview ;
	private JSONObject params;
	
	public MinServiceCallback(WebView webview,String method,JSONObject params) {
		this.webview = webview;
		this.method = method;
		this.params = params;
	}

	@Override
	public void execute(JSONObject result) {
		String callback = params.optString("callback", "");
		// The callback object and callback name travel inside the request; they are stripped so
		// they are not serialized back into the page.
		if(result.has("callback_object")){
			result.remove("callback_object");
		}

		if(result.has("callback")){
			result.remove("callback");
		}

		// Single quotes are removed from the JSON text before it is inlined into the script.
		String data = toScriptLiteral(result.toString().replace("'", ""));

		callback = callback.replace("()", "(" + data + ")");
		if(webview != null){
		  webview.loadUrl("javascript:try{" + callback +"}catch(e){"+"alert(e)"+"}");
		}
	}

	@Override
	public void error(String code, String msg) {
		String errorcallback = params.optString("error" , "");
		if (!TextUtils.isEmpty(errorcallback)) {
			if (webview != null) {
				// 错误信息作为转义后的字符串字面量传入脚本
				errorcallback = errorcallback.replace("()","({'err_msg':" + toScriptLiteral(JSONObject.quote(msg)) + "})");
				webview.loadUrl("javascript:try{" + errorcallback +"}catch(e){"+"alert(e)"+"}");
			}
		}
	}

	/**
	 * Escapes percent signs and the U+2028/U+2029 separators, which would otherwise act as line
	 * breaks inside the script.
	 */
	private static String toScriptLiteral(String json) {
		return json.replace("%", "%25")
				.replace(String.valueOf((char) 0x2028), "\\u2028")
				.replace(String.valueOf((char) 0x2029), "\\u2029");
	}

}
