/*
 * Contract for per-request cache handling: give it a CacheModelFactory, then write and read the
 * cached string.
 */
package com.galnovex.chaoke.base.esn.http;

/**
 * @description: 缓存自定义接口, 因为每个网络请求对于缓存文件内容可能有不同的需求
 */
public abstract class CacheUtilFactory {

    public abstract void writeToCache(String entity);
    public abstract String readCache();
    public abstract void setCacheModel(CacheModelFactory model);
}
