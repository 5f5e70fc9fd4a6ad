/*
 * Stores and reads single values in one private SharedPreferences file, choosing the typed put or
 * get call from the runtime class of the value or default passed in. Writes go through commit,
 * which writes synchronously before returning. getData uses the default's type both to pick the
 * getter and as the result when the key is absent. Only Integer, Boolean, String, Float and Long
 * are handled.
 */
package com.draveto.summer.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences操作帮助类
 */
public class SharedPreferencesHelper {

	/**
	 * Every method opens this same file name, so all keys share one namespace.
	 */
	private static final String FILE_NAME = "YY_Summer_Y";

	/**
	 * 按值的类型保存数据
	 */
	public static void saveData(Context context, String key, Object object) {
		// A null object throws NullPointerException here; a value of any other type, such as a
		// Double, skips every branch and commit runs with nothing changed.
		String type = object.getClass().getSimpleName();
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		if ("Integer".equals(type)) {
			editor.putInt(key, (Integer) object);
		} else if ("Boolean".equals(type)) {
			editor.putBoolean(key, (Boolean) object);
		} else if ("String".equals(type)) {
			editor.putString(key, (String) object);
		} else if ("Float".equals(type)) {
			editor.putFloat(key, (Float) object);
		} else if ("Long".equals(type)) {
			editor.putLong(key, (Long) object);
		}
		editor.commit();
	}

	/**
	 * 按默认值的类型读取数据，类型不支持时返回null
	 */
	public static Object getData(Context context, String key,
			Object defaultObject) {
		// Passing 5 as the default reads with getInt; if the key holds a value of another type,
		// the SharedPreferences getter throws ClassCastException.
		String type = defaultObject.getClass().getSimpleName();
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				FILE_NAME, Context.MODE_PRIVATE);
		if ("Integer".equals(type)) {
			return sharedPreferences.getInt(key, (Integer) defaultObject);
		} else if ("Boolean".equals(type)) {
			return sharedPreferences.getBoolean(key, (Boolean) defaultObject);
		} else if ("String".equals(type)) {
			return sharedPreferences.getString(key, (String) defaultObject);
		} else if ("Float".equals(type)) {
			return sharedPreferences.getFloat(key, (Float) defaultObject);
		} else if ("Long".equals(type)) {
			return sharedPreferences.getLong(key, (Long) defaultObject);
		}
		return null;
	}

	/**
	 * 删除指定key的数据
	 */
	public void delete(Context context, String key) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.remove(key);
		editor.commit();
	}

	/**
	 * 清空所有数据
	 */
	public void deleteAll(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.clear();
		editor.commit();
	}
}
