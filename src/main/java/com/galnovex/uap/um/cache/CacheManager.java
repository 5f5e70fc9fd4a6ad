/*
 * Keeps bitmaps in a lazily created static two-level map. The outer map is keyed by the Context's
 * hash code, with a null context mapped to the fixed key NULL_HASH_CODE, and the inner map is
 * keyed by a string. putBitmap creates the inner map on first use for a context and getBitmap
 * reads from it. clear recycles every bitmap held for that context and drops its inner map. Empty
 * keys and null bitmaps are rejected before the shared map is touched.
 */
package com.galnovex.uap.um.cache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.galnovex.uap.um.log.Log;

import java.util.HashMap;

@SuppressLint("NewApi")
public class CacheManager {

	private static XBitmapCache bitmapCache = null;

	private static class BitmapCache extends HashMap<String, Bitmap> {
	}

	private static class XBitmapCache extends
			HashMap<Integer, BitmapCache> {

		private static final String TAG = "CacheManager";

		private static final int NULL_HASH_CODE = 117;

		public XBitmapCache() {
		}

		private static int hashCodeOf(Context context) {
			// Contexts are told apart only by hashCode, so two contexts with equal hash codes, or
			// a context whose hash code is 117 and a null context, share one inner map.
			return context == null ? NULL_HASH_CODE : context.hashCode();
		}

		public void recycleBitmap(Context context) {
			int hashcode = hashCodeOf(context);
			if (this.containsKey(hashcode)) {
				BitmapCache cache = this.get(hashcode);
				Log.d(TAG, "recycle bitmap. - " + cache.size());
				synchronized (this) {
					for (Bitmap bitmap : cache.values()) {
						// Bitmaps already recycled elsewhere are skipped, so recycle is called at
						// most once per bitmap here.
						if (!bitmap.isRecycled()) {
							bitmap.recycle();
						}
					}
					cache.clear();
					// After removal, getItem for this context returns null until putItem creates a
					// fresh inner map.
					this.remove(hashcode);
				}
			}
		}

		public Bitmap getItem(Context context, String key) {
			Integer hashcode = hashCodeOf(context);
			if (this.containsKey(hashcode)) {
				return this.get(hashcode).get(key);
			} else {
				return null;
			}
		}

		public void putItem(Context context, String key, Bitmap bitmap) {
			Integer hashcode = hashCodeOf(context);
			if (!this.containsKey(hashcode)) {
				BitmapCache cache = new BitmapCache();
				this.put(hashcode, cache);
			}
			BitmapCache cache = this.get(hashcode);
			cache.put(key, bitmap);
		}

	}

	private static synchronized XBitmapCache getBitmapCache() {
		if (bitmapCache == null) {
			bitmapCache = new XBitmapCache();
		}
		return bitmapCache;
	}

	public static Bitmap getBitmap(Context context, String key) {
		if (TextUtils.isEmpty(key)) {
			return null;
		}
		return getBitmapCache().getItem(context, key);
	}

	public static void putBitmap(Context context, String key, Bitmap bitmap) {
		if (TextUtils.isEmpty(key) || null == bitmap) {
			return;
		}
		getBitmapCache().putItem(context, key, bitmap);
	}

	public static void clear(Context context) {
		getBitmapCache().recycleBitmap(context);
	}
}
