/*
 * Holds one process-wide map from FriendId to avatar image URL, built by mapsMerger joining two
 * maps and read through getImgUrl. Each merge replaces the whole map rather than adding to it.
 */
package com.galnovex.chaoke.base.esn.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 
 * 存储批量获取头像接口中请求的公司成员集合和返回的头像列表的图片集合<br>
 * 以及获取指定成员id对应的头像的图片url的下载地址
 *
 */
public class AvatarPlusImgCache {

    private Map<String, String> cacheMap = new HashMap<String, String>(); // key为FriendId,value为对应头像的图片url下载地址
    
    private static volatile AvatarPlusImgCache mInstance;
    
    private AvatarPlusImgCache() {}
    
    /**
     * 得到单例实例引用
     * @return
     */
    public static AvatarPlusImgCache getInstance() {
        if (mInstance == null) {
            synchronized (AvatarPlusImgCache.class) {
                if (mInstance == null) {
                    mInstance = new AvatarPlusImgCache();
                }
            }
        }
        return mInstance;
    }

    /**
     * 从集合中取出图片地址
     * @param key
     * @return
     */
    public String getImgUrl(String key) {
        // Returns null for unknown ids and for ids whose URL lookup failed in the last merge.
        return cacheMap.get(key);
    }
    
    /**
     * 清空图片缓存
     */
    public void clearAll() {
        if (cacheMap != null) {
            cacheMap.clear();
        }
    }
    
    /**
     * 匹配{@code keymap}
     * @param facenumbermap key固定为FriendId
     * @param keymap value表示图片url下载地址
     */
    public void mapsMerger(Map<String, String> keymap, Map<String, String> facenumbermap) {
        // Old entries go first, so the map reflects only the latest merge; both arguments must be
        // non-null.
        cacheMap.clear();
        
        if (facenumbermap.size() > 0) {
            Iterator<Entry<String, String>> entryIterator = facenumbermap.entrySet().iterator();
            Entry<String, String> tempEntry = null;
            String url = null;
            String key = null;
            while (entryIterator.hasNext()) {
                tempEntry = entryIterator.next();
                key = tempEntry.getKey(); // key = FriendId
                // The join goes through the value: facenumbermap {"u1" → "k9"} with keymap {"k9" →
                // "url9"} stores "u1" → "url9"; if keymap lacks "k9", "u1" maps to null.
                url = keymap.get(tempEntry.getValue()); // url = 下载地址
                cacheMap.put(key, url);
            }
        }
    }
    
}
