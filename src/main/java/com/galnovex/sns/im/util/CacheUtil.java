/*
 * Wraps one ACache for app-wide key/value caching, encrypting String values before storage and
 * decrypting them on read. The first call to newInstance fixes the cache from its context; later
 * calls return the same wrapper and ignore their context. Each operation does nothing or returns
 * null when the cache is absent.
 */
package com.galnovex.sns.im.util;

import android.content.Context;
import android.text.TextUtils;

import com.galnovex.chaoke.base.esn.util.ACache;
import com.galnovex.chaoke.base.esn.util.DESUtil;

import java.io.Serializable;

/**
 * 缓存工具类
 */
public class CacheUtil {

	private static ACache mACache;
	private static volatile CacheUtil mInstance;

	private CacheUtil() {
	}

	public static CacheUtil newInstance(Context context) {
		if (mInstance == null) {
			// Double-checked locking on the volatile field lets only one thread create the cache
			// and the wrapper.
			synchronized (CacheUtil.class) {
				if (mInstance == null) {
					mACache = ACache.getCatch(context);
					mInstance = new CacheUtil();
				}
			}
		}

		return mInstance;
	}

	/**
	 * 缓存String。
	 * @param key
	 * @param value
     */
	public void put(String key, String value) {
		if (mACache != null) {
			// The DES key is the MD5 of the cache key itself, so get must be given the same key to
			// decode; the entry is stored under the plain key.
			String md5UserId = MD5Util2.getMd5Str(key);
			String enCodeStr = DESUtil.enCode(md5UserId, value);
			mACache.put(key, enCodeStr);
		}
	}

	/**
	 * 缓存Serializable。
	 * @param key
	 * @param serializable
     */
	public void put(String key, Serializable serializable) {
		if (mACache != null) {
			// Serializable values are stored as given, without the encryption applied to strings.
			mACache.put(key, serializable);
		}
	}

	/**
	 * 缓存Serializable.
	 * @param key
	 * @param serializable
	 * @param saveTime
     */
	public void put(String key, Serializable serializable, int saveTime) {
		if (mACache != null) {
			mACache.put(key, serializable, saveTime);
		}
	}

	/**
	 * 获取缓存中Serializable.
	 * @param key
     * @return
     */
	public Object getAsObject(String key) {
		// An empty or null key returns null without touching the cache.
		return mACache != null && !TextUtils.isEmpty(key) ? mACache.getAsObject(key) : null;
	}

	/**
	 * get cacheData
	 * 
	 * @param key
	 * @return
	 */
	public String get(String key) {
		if (mACache == null) {
			return null;
		} else {
			String asString = mACache.getAsString(key);
			// Reverses put(String, String): the same MD5-derived key, then a DES decode of the
			// stored text.
			String md5UserId = MD5Util2.getMd5Str(key);
			String deCodeStr = DESUtil.deCode(md5UserId, asString);
			return deCodeStr;
		}
	}

	/**
	 * remove cache data
	 * 
	 * @param key
	 */
	public void remove(String key) {
		if (mACache != null) {
			mACache.remove(key);
		}
	}
}
