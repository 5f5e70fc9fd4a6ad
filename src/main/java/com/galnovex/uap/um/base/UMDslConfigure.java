package com.galnovex.uap.um.base;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings of a DSL-built part (e.g. the position a cursor listener works on), by name.
 */
public class UMDslConfigure {
	private final Map<String, String> values = new HashMap<String, String>();

	public void put(String key, String value) {
		values.put(key, value);
	}

	public String getString(String key, String defaultValue) {
		String v = values.get(key);
		return v == null ? defaultValue : v;
	}

	public int getInt(String key, int defaultValue) {
		try {
			return Integer.parseInt(values.get(key));
		} catch (Exception e) {
			return defaultValue;
		}
	}
}
