package com.galnovex.uap.um.service;

public class HttpHelper {
	public static String HttpMethod;
}
