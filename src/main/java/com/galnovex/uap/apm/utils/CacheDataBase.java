package com.galnovex.uap.apm.utils;

public class CacheDataBase {
	public void keep(String arg0, String arg1) {
	}

	public Object read(String arg0, String arg1) {
		return null;
	}
}
