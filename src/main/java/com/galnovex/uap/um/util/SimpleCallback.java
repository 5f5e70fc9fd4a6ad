package com.galnovex.uap.um.util;

/**
 * Answer of an asynchronous job: a code (0 = success) and its data.
 */
public interface SimpleCallback {
	void callback(int code, Object data);
}
