/*
 * Names a cache entry from the URL and its parameters, minus the ones that must not affect it. The
 * name is MD5(url), an underscore, then the MD5 of all kept key-value pairs joined with no
 * separators. Pairs with an empty key, "et", "ek" and any key in the exclude set are skipped.
 */
package com.galnovex.chaoke.base.esn.http;

import android.text.TextUtils;

import com.galnovex.chaoke.base.esn.util.MD5Util;

import java.util.Map;
import java.util.Set;

/**
 * Description: Cache model, cache previous request option.
 */
public class NewCacheModel extends CacheModelFactory{

    public NewCacheModel(String url, Map<String, String> map){
        this(url, map, null);
    }

    public NewCacheModel(String url, Map<String, String> map, Set<String> paramsExcludeFromCacheKey) {
        super(url, map, paramsExcludeFromCacheKey);
    }

    @Override
    protected void productCacheName() {
        mCacheName = MD5Util.getMD5Str(mUrl)
                + "_"
                + getPairsMd5(mPairs); // 要md5加密完整url文件路径过长的问题
    }

    /**
     * Example: pairs {page=1, size=20} in that iteration order give MD5("page1size20"). The order
     * follows the map's iteration order. If every pair is skipped, the digest is taken of an empty
     * string.
     */
    public String getPairsMd5(Map<String, String> map) {
        StringBuilder paramsBuilder = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String key = entry.getKey();
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            //et/ek不参与缓存名称计算
            if("et".equals(key) || "ek".equals(key)){
                continue;
            }
            if(mParamsExcludeFromCacheKey != null && mParamsExcludeFromCacheKey.contains(key)){
                continue;
            }
            paramsBuilder.append(entry.getKey()).append(entry.getValue());
        }
        return MD5Util.getMD5Str(paramsBuilder.toString());
    }
}
