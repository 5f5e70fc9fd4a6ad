package com.galnovex.uap.apm.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A small named key-value store (shared preferences of that name).
 */
public class CacheDataBase {
	private final SharedPreferences prefs;

	public CacheDataBase(Context context, String name) {
		prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public void keep(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public String read(String key, String defaultValue) {
		return prefs.getString(key, defaultValue);
	}

	public void remove(String key) {
		prefs.edit().remove(key).commit();
	}
}
