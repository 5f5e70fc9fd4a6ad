/*
 * Gives request code one entry point to the encoded file cache: writes are handed to the shared
 * thread pool, while reads run on the caller's thread, both through CacheFileUtil.
 */
package com.galnovex.chaoke.base.esn.http;

import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;

public class CacheManager {

    // 在线程池中异步写入缓存
    public static void writeToCache(final String cacheName, final String result) {

        // Because the write is queued, a readCache issued right after may not see the new value
        // yet.
        CommonThreadPoolExecutor.getInstance().execute(
                new Runnable() {
                    @Override
                    public void run() {
                        CacheFileUtil.writeToCache(cacheName, result);
                    }
                }
        );
    }

    public static String readCache(String cacheName) {

        return CacheFileUtil.readCache(cacheName);
    }

    /**
     * A null model skips the write without error.
     */
    public static void writeToCache(NewCacheModel cacheModel, String result) {
        if (cacheModel != null) {
            writeToCache(cacheModel.getmCacheName(), result);
        }
    }

    /**
     * Unlike the write overload, this expects a non-null model.
     */
    public static String readCache(NewCacheModel cacheModel) {
        return readCache(cacheModel.getmCacheName());
    }

}
