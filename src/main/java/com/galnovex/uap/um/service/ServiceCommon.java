package com.galnovex.uap.um.service;

public class ServiceCommon {
	public static boolean isEmpty(String arg0) {
		return false;
	}
}
