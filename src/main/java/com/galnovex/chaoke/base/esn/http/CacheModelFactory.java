package com.galnovex.chaoke.base.esn.http;

import java.util.Map;
import java.util.Set;

/**
 * A request's cache entry: its name is made from the url and the params (without the excluded
 * ones) by productCacheName.
 */
public abstract class CacheModelFactory {

    protected String mUrl;
    protected Map<String, String> mPairs;
    protected Set<String> mParamsExcludeFromCacheKey;
    protected String mCacheName;

    protected CacheModelFactory(String url, Map<String, String> pairs, Set<String> paramsExcludeFromCacheKey) {
        mUrl = url;
        mPairs = pairs;
        mParamsExcludeFromCacheKey = paramsExcludeFromCacheKey;
        productCacheName();
    }

    protected abstract void productCacheName();

    public String getmCacheName() {
        return mCacheName;
    }
}
