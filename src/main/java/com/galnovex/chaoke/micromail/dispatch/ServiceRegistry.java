/*
 * Process-wide holder for the mail providers. Setters store an implementation in a
 * ConcurrentHashMap keyed by its interface's class name and return this for chaining, and getters
 * cast it back. A getter returns null until its setter runs, and a second set replaces the first.
 * Passing null throws NullPointerException because ConcurrentHashMap rejects null values.
 */
package com.galnovex.chaoke.micromail.dispatch;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 服务注册器
 *
 */
public class ServiceRegistry
{
    // 单例
    private static ServiceRegistry instance = new ServiceRegistry();
    // 已注册服务
    private ConcurrentHashMap<String, Object> services;

    /**
     * The constructor is public, so a separately built registry has its own empty map, unrelated
     * to the one behind getInstance.
     */
    public ServiceRegistry()
    {
        services = new ConcurrentHashMap<String, Object>();
    }

    /**
     * 获取单例
     *
     * @return 单例
     */
    public static synchronized ServiceRegistry getInstance()
    {
        return instance;
    }

    /**
     * 设置Intent提供者
     */
    public ServiceRegistry setIntentProvider(MailIntentProvider intentProvider)
    {
        register(MailIntentProvider.class.getName(), intentProvider);
        return this;
    }

    /**
     * 设置Info提供者
     */
    public ServiceRegistry setInfoProvider(MailInfoProvider infoProvider)
    {
        register(MailInfoProvider.class.getName(), infoProvider);
        return this;
    }

    /**
     * 获取Intent提供者
     *
     * @return IntentProvider
     */
    public MailIntentProvider getIntentProvider()
    {
        return (MailIntentProvider) services.get(MailIntentProvider.class.getName());
    }

    /**
     * 获取Info提供者
     *
     * @return InfoProvider
     */
    public MailInfoProvider getInfoProvider()
    {
        return (MailInfoProvider) services.get(MailInfoProvider.class.getName());
    }

    /**
     * 注册服务
     */
    private void register(String key, Object object)
    {
        services.put(key, object);
    }

}
