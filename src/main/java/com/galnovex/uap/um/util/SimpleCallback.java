package com.galnovex.uap.um.util;

public interface SimpleCallback {
	void callback(int arg0, Object arg1);

	void callback(int arg0, String arg1);
}
