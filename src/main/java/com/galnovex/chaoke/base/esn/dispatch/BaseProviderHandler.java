/*
 * Keeps one eagerly created, process-wide registry that maps an interface's class name to its
 * implementation: registerBaseProvider stores an IBaseProvider under that key, replacing any
 * earlier one, and getBaseProvider casts it back, returning null until one is registered.
 */
package com.galnovex.chaoke.base.esn.dispatch;

import java.util.concurrent.ConcurrentHashMap;

public class BaseProviderHandler {

    private static BaseProviderHandler instance = new BaseProviderHandler();

    public static synchronized BaseProviderHandler getInstance() {
        return instance;
    }

    private ConcurrentHashMap<String, Object> providers = new ConcurrentHashMap<String, Object>();

    public void registerBaseProvider(IBaseProvider provider) {
        registerProvider(IBaseProvider.class.getName(), provider);
    }

    public IBaseProvider getBaseProvider() {
        return (IBaseProvider) providers.get(IBaseProvider.class.getName());
    }

    private void registerProvider(String type, Object provider) {
        providers.put(type, provider);
    }
}
