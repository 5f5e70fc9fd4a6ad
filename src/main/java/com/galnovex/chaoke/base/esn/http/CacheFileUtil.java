/*
 * Stores text in the shared ACacheUtil cache with the default lifetime after encoding it through
 * DESUtil under ESNUrlConstants.FILE_ENCRYPT_KEY, and reads it back by decoding with the same key.
 */
package com.galnovex.chaoke.base.esn.http;

import com.galnovex.chaoke.base.esn.contants.ESNUrlConstants;
import com.galnovex.chaoke.base.esn.util.ACacheUtil;
import com.galnovex.chaoke.base.esn.util.DESUtil;

/**
 * 缓存文件的加密读写
 */
public class CacheFileUtil {

    private static final String TAG = "CacheFileUtil";

    public static void writeToCache(String mCacheName, String result) {
        try {
            String encode = DESUtil.enCode(ESNUrlConstants.FILE_ENCRYPT_KEY, result);
            ACacheUtil.getInstance().put(mCacheName, encode, ACacheUtil.DEFAULT_MAX_TIME);
        } catch (Exception e) {
            // Any failure is printed and swallowed, so a failed write simply leaves nothing new
            // cached.
            e.printStackTrace();
        }

    }

    public static String readCache(String mCacheName) {
        String deCode = null;
        try {
            String cache = ACacheUtil.getInstance().get(mCacheName);
            // If the read or the decode throws, deCode stays null, so callers must treat null as a
            // cache miss.
            deCode = DESUtil.deCode(ESNUrlConstants.FILE_ENCRYPT_KEY, cache);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deCode;
    }

}
