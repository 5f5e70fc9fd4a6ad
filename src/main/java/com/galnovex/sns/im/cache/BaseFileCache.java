package com.galnovex.sns.im.cache;

import android.content.Context;

import java.io.File;

/**
 * A cache of files in memory and, when enabled, in a folder of the app's cache.
 */
public class BaseFileCache {

    private final CacheParams params;

    public BaseFileCache(CacheParams params) {
        this.params = params;
        if (params.diskCacheEnabled && params.diskCacheDir != null) {
            params.diskCacheDir.mkdirs();
        }
    }

    public CacheParams getParams() {
        return params;
    }

    /** Where and how the cache keeps its entries. */
    public static class CacheParams {

        public boolean diskCacheEnabled = true;
        public File diskCacheDir;

        public CacheParams(Context context, String name) {
            if (context != null) {
                diskCacheDir = new File(context.getCacheDir(), name);
            }
        }
    }
}
