/*
 * Wraps one ACache in a lazily created singleton so callers can store strings and Gson-serialized
 * objects with a fixed lifetime. Every write goes through put(key, value, time), either directly
 * or, for the two-argument string put, on a CommonThreadPoolExecutor thread. Reading a non-empty
 * string rewrites it, so entries that are often read keep living while unread ones expire.
 */
package com.galnovex.chaoke.base.esn.util;

import android.text.TextUtils;

import com.galnovex.chaoke.base.esn.ESNBaseApplication;

import java.lang.reflect.Type;

/**
 * 本地缓存工具类(ACache)
 * 
 */
public class ACacheUtil {

    private final String TAG = this.getClass().getSimpleName();

    /**
     * 50 * 1000 * 1000 is 50,000,000; with the count limit set to Integer.MAX_VALUE, only this
     * size bounds the cache.
     */
    private static final int MAX_SIZE = 50 * 1000 * 1000; // 50M
    /**
     * 30 days in seconds: 30 * 24 * 60 * 60 = 2,592,000.
     */
    public static final int DEFAULT_MAX_TIME = 30 * 24 * 60 * 60; // 缓存的最长存活时间:单位(秒)

    private static volatile ACacheUtil mInstance; // 单例对象
    private ACache mACache;

    private ACacheUtil() {
        // 缺省初始化缓存文件大小为50M和缓存文件个数最大值
        mACache = ACache.get(ESNBaseApplication.getContext(), MAX_SIZE,
                Integer.MAX_VALUE);
    }

    /**
     * 得到单例实例
     * 
     * @return ACacheUtil
     */
    public static ACacheUtil getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops a thread
        // that waited on the lock from building a second one.
        if (mInstance == null) {
            synchronized (ACacheUtil.class) {
                if (mInstance == null) {
                    mInstance = new ACacheUtil();
                }
            }
        }
        return mInstance;
    }

    /**
     * 保存String类型数据,以默认最长保存期限保存
     * 
     * @param key
     * @param value
     */
    public void put(final String key, final String value) {
        // The write runs on a pool thread, so a get right after this call may not see the value
        // yet.
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            
            @Override
            public void run() {
                put(key, value, DEFAULT_MAX_TIME);
            }
        });
    }

    public void put(String key, String value, int time) {
        if (mACache != null) {
            mACache.put(key, value, time);
        }
    }

    /**
     * 获取String类型数据,没有时返回空
     * 
     * @param key
     */
    public String get(String key) {
        if (mACache == null) {
            return null;
        } else {
            String string = mACache.getAsString(key);
            if (!TextUtils.isEmpty(string)) {
                // Rewriting with DEFAULT_MAX_TIME restarts the 30-day lifetime on each successful
                // read; empty results are not rewritten.
                put(key, string, DEFAULT_MAX_TIME);
            }
            return string;
        }
    }

    /**
     * 保存Bean类型对象
     * 
     * @param key
     * @param obj
     */
    public <T> void put(String key, T obj) {
        String value = GsonUtils.toJson(obj);
        put(key, value, DEFAULT_MAX_TIME);
    }

    /**
     * 获取Bean对象
     * 
     * @param key
     * @param type
     * @return T 泛型对象
     */
    public <T> T get(String key, Type type) {
        return get(key, type, false);
    }

    /**
     * 获取Bean对象
     * 
     * @param key
     * @param type
     * @param timeRenew
     *            设置自动续时(如果为true则以续时后缓存时间保存,如果为false则缓存时间保持不变)
     * @return T 泛型对象
     */
    public <T> T get(String key, Type type, boolean timeRenew) {
        if (mACache == null) {
            return null;
        } else {
            String value = mACache.getAsString(key);
            // With timeRenew false, reading leaves the entry's remaining lifetime unchanged.
            if (timeRenew) {
                put(key, value, DEFAULT_MAX_TIME);
            }
            return GsonUtils.toObject(value, type);
        }
    }

}
