/*
 * Keeps a process-wide, in-memory registry of IUser entities, split by CacheType, with each type
 * holding its own key-to-entity HashMap. Callers store entities with cache and read them back
 * either generically or through the typed safeGet methods. Entries are dropped one at a time with
 * clear or all at once with release. The single instance is built eagerly and reached through
 * getInstance.
 */
package com.galnovex.sns.im.cache;

import android.text.TextUtils;

import com.galnovex.sns.im.entity.YYChatGroup;
import com.galnovex.sns.im.entity.YYPubAccount;
import com.galnovex.sns.im.entity.YYUser;
import com.galnovex.sns.im.entity.avatar.IUser;

import java.util.HashMap;
import java.util.Map;

/**
 * IOP缓存管理器
 */

public class YYIMEntityCacheManager {
    private static final YYIMEntityCacheManager ourInstance = new YYIMEntityCacheManager();

    /**
     * Two-level map from CacheType to an inner map, which is created on the first cache call for
     * that type.
     */
    private Map<CacheType, Map<String, IUser>> cache = new HashMap<CacheType, Map<String, IUser>>();

    private YYIMEntityCacheManager() {
    }

    public static YYIMEntityCacheManager getInstance() {
        return ourInstance;
    }

    public static enum CacheType {
        user, chatgroup, pubaccount;
    }

    /**
     * 缓存entity
     *
     * @param type   缓存Map类型
     * @param key    entity的键
     * @param entity entity
     */
    public void cache(CacheType type, String key, IUser entity) {
        // Null entities and null or empty keys are ignored, and storing under an existing key
        // replaces the earlier entity.
        if (entity == null || TextUtils.isEmpty(key)) {
            return;
        }
        if (cache == null) {
            cache = new HashMap<CacheType, Map<String, IUser>>();
        }
        Map<String, IUser> entityMap = cache.get(type);
        if (entityMap == null) {
            entityMap = new HashMap<String, IUser>();
        }
        entityMap.put(key, entity);
        cache.put(type, entityMap);
    }

    /**
     * 获取entityMap缓存，entityMap为HashMap
     *
     * @param type
     */
    public Map<String, IUser> getCache(CacheType type) {
        // Returns the stored inner map itself, so changes the caller makes alter the cache; it is
        // null if nothing of this type has been cached yet or after release.
        return cache.get(type);
    }

    public IUser getCache(CacheType type, String key) {
        Map<String, IUser> cacheMap = getCache(type);
        return cacheMap == null ? null : cacheMap.get(key);
    }

    public YYUser safeGetUserCache(String key) {
        try {
            IUser cache = getCache(CacheType.user, key);
            // An entry under this type that is not a YYUser makes the cast throw, which is caught,
            // so the call returns null as for a miss; the chat group and public account getters
            // behave the same way.
            return cache == null ? null : (YYUser) cache;
        } catch (Exception e) {

        }
        return null;
    }

    public YYChatGroup safeGetChatGroupCache(String key){
        try {
            IUser cache = getCache(CacheType.chatgroup, key);
            return cache == null ? null : (YYChatGroup) cache;
        } catch (Exception e) {

        }
        return null;
    }

    public YYPubAccount safeGetPubAccountCache(String key){
        try {
            IUser cache = getCache(CacheType.pubaccount, key);
            return cache == null ? null : (YYPubAccount) cache;
        } catch (Exception e) {

        }
        return null;
    }

    public void clear(CacheType type, String key) {
        if (cache != null) {
            Map<String, IUser> entityMap = cache.get(type);
            if (entityMap != null) {
                entityMap.remove(key);
            }
        }
    }

    /**
     * 清理IOP全部缓存
     */
    public void release() {
        try {
            if (cache != null) {
                for (CacheType type : CacheType.values()) {
                    // Removes the inner map of every type, so the next cache call for a type
                    // starts a fresh map.
                    cache.remove(type);
                }
            }
        } catch (Exception e) {

        }
    }
}
