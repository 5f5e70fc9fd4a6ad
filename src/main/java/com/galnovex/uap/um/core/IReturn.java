package com.galnovex.uap.um.core;

/**
 * Takes a value that a called page hands back.
 */
public interface IReturn {
	void onReturn(String key, Object value);
}
