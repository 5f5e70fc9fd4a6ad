package com.galnovex.uap.um.runtime;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.c_2;
import com.loopj.android.http.f;
import com.loopj.android.http.i;

public class HttpUtil {
	private static AsyncHttpClient client = new AsyncHttpClient();
	
	static{
		client.a(20000);
	}
	
	public static void get(String urlString,c_2 res) {
		client.a(urlString,res);
	}

	public static void get(String urlString,RequestParams params, c_2 res) {
		client.a(urlString,params, res);
	}

	public static void post(String urlString,RequestParams params,c_2 res) {
		client.b(urlString,params, res);
	}
	
	public static void get(String urlString, i res) {
		client.a(urlString,res);
	}
	
	public static void get(String urlString, RequestParams params, i res){
		client.a(urlString,params, res);
	}
	
	public static void get(String urlString, f res){
		client.a(urlString, res);
	}
	
	public static AsyncHttpClient getClient(){
		return client;
	}
}
