/*
 * Sends GET and POST requests through one static AsyncHttpClient, so every caller shares its
 * settings and its 20-second timeout. The methods return at once, and results reach the caller
 * only through the handler passed in.
 */
package com.galnovex.uap.um.runtime;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

public class HttpUtil {
	private static AsyncHttpClient client = new AsyncHttpClient();
	
	static{
		// This runs once when the class loads and applies to every request made here or through
		// getClient(); the value is in milliseconds.
		client.setTimeout(20000);
	}
	
	public static void get(String urlString,AsyncHttpResponseHandler res) {
		client.get(urlString,res);
	}

	public static void get(String urlString,RequestParams params, AsyncHttpResponseHandler res) {
		client.get(urlString,params, res);
	}

	public static void post(String urlString,RequestParams params,AsyncHttpResponseHandler res) {
		client.post(urlString,params, res);
	}
	
	public static void get(String urlString, JsonHttpResponseHandler res) {
		client.get(urlString,res);
	}
	
	public static void get(String urlString, RequestParams params, JsonHttpResponseHandler res){
		client.get(urlString,params, res);
	}
	
	public static void get(String urlString, BinaryHttpResponseHandler res){
		client.get(urlString, res);
	}
	
	/**
	 * This returns the shared client itself, so settings a caller changes on it affect all later
	 * requests made through this class.
	 */
	public static AsyncHttpClient getClient(){
		return client;
	}
}
