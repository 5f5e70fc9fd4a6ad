/*
 * Keeps one lazily created instance that wraps an ACache taken from the first Context passed in.
 * Later calls ignore their context. String values are encoded through DESUtil with a key that
 * MD5Util2 derives from the cache key. Serializable values are stored through ACache as they are.
 * Every method does nothing, or returns null, until the ACache exists.
 */
package com.galnovex.chaoke.base.esn.http;

import android.content.Context;
import android.text.TextUtils;

import com.galnovex.chaoke.base.esn.util.ACache;
import com.galnovex.chaoke.base.esn.util.ACacheUtil;
import com.galnovex.chaoke.base.esn.util.DESUtil;
import com.galnovex.chaoke.base.esn.util.MD5Util2;

import java.io.Serializable;

public class CacheUtil {

    private static ACache mACache;
    private static volatile CacheUtil mInstance;

    /**
     * @description 用于实例化ACache实例
     * @param context 上下文信息, 在源码中用于获取缓存地址
     */
    public static CacheUtil newInstance(Context context) {
        // Double-checked locking on the volatile mInstance. mACache is assigned before mInstance
        // is published, so a thread that sees a non-null instance also sees the cache.
        if (mInstance == null) {
            synchronized (ACacheUtil.class) {
                if (mInstance == null) {
                    mACache = ACache.getCatch(context);
                    mInstance = new CacheUtil();
                }
            }
        }
        return mInstance;
    }

    private CacheUtil() {
    }

    public void put(String key, String value) {
        if (mACache != null) {
            // The encode key comes from the cache key itself, so only get(String) with the same
            // key can decode this value.
            String encode = DESUtil.enCode(MD5Util2.getMd5Str(key), value);
            mACache.put(key, encode);
        }
    }

    public void put(String key, Serializable value) {
        if (mACache != null) {
            // Stored without encoding, so read these entries back with getAsObject rather than
            // get.
            mACache.put(key, value);
        }
    }

    public void put(String key, Serializable value, int saveTime) {
        if (mACache != null) {
            mACache.put(key, value, saveTime);
        }
    }

    public Object getAsObject(String key) {
        // An empty or null key returns null without touching the cache.
        if ((mACache != null) && (!TextUtils.isEmpty(key))) {
            return mACache.getAsObject(key);
        }
        return null;
    }

    /**
     * @description 获取缓存
     */
    public String get(String key) {
        String deCode = null;
        if (mACache != null) {
            String cache = mACache.getAsString(key);
            // This decodes with the key-derived value that put(String, String) used when encoding.
            deCode = DESUtil.deCode(MD5Util2.getMd5Str(key), cache);
        }
        return deCode;
    }

    public void remove(String key) {
        if (mACache != null) {
            mACache.remove(key);
        }
    }

}
