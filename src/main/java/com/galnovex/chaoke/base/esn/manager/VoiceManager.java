/*
 * Maps voice clip URLs to cache files in a "voice" storage folder, naming each file by the MD5 of
 * its URL, and tests whether a clip is present.
 */
package com.galnovex.chaoke.base.esn.manager;

import com.galnovex.chaoke.base.esn.util.FileUtil;
import com.galnovex.chaoke.base.esn.util.MD5Util;
import com.galnovex.chaoke.base.esn.util.NetWorkUtils;
import com.galnovex.chaoke.base.esn.util.StorageUtil;

import java.io.File;

public class VoiceManager {

    private static final String CACHE_DIR = "voice";

    public static File getCacheFileByWebUrl(String url) {
        String localName = getLocalName(url);
        File cachePath = getCacheDir();
        File file = new File(cachePath, localName);
        return file;
    }

    /**
     * The same URL always gives the same file name.
     */
    private static String getLocalName(String url) {
        String locadName = MD5Util.getMD5Str(url);
        return locadName;
    }

    /**
     * Web URLs are looked up in the cache folder; anything else is treated as a local file path.
     */
    public static boolean isCacheFileExists(String url) {
        boolean isExists = false;
        if (NetWorkUtils.isWebUrl(url)) {
            File cacheFile = getCacheFileByWebUrl(url);
            isExists =  null != cacheFile && cacheFile.exists();
        } else {
            isExists = new File(url).exists();
        }

        return isExists;
    }

    /**
     * A clip counts as read exactly when its file exists.
     */
    public static boolean isRead(String url) {
        return isCacheFileExists(url);
    }

    private static File getCacheDir() {
        File file = StorageUtil.getStoragePath(CACHE_DIR);
        return file;
    }

    /**
     * Deletes the whole voice folder.
     */
    public static void clearCache() {
        FileUtil.deleteFile(getCacheDir());
    }

}
