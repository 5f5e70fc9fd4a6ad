/*
 * A process-wide registry where host code plugs in implementations of three provider interfaces.
 * Each provider is stored in one concurrent map under its interface's class name, and the matching
 * getter casts it back. A getter returns null until its register method has been called, and
 * registering again replaces the earlier provider.
 */
package com.galnovex.sns.im.manager;

import com.galnovex.sns.im.provider.IEsnApiProvider;
import com.galnovex.sns.im.provider.IEsnPageProvider;
import com.galnovex.sns.im.provider.IGroupFeedProvider;

import java.util.concurrent.ConcurrentHashMap;

public class YYIMUIProviderHandler {
	
	private static YYIMUIProviderHandler instance = new YYIMUIProviderHandler();
	/**
	 * Keys are fully qualified interface names, so each interface holds at most one provider.
	 * ConcurrentHashMap rejects null values, so registering null throws a NullPointerException.
	 */
	private ConcurrentHashMap<String, Object> cusProviders = new ConcurrentHashMap<String, Object>();

	public static synchronized YYIMUIProviderHandler getInstance() {
		return instance;
	}
	
	public void registerGroupFeedProvider(IGroupFeedProvider groupFeedProvider) {
		registerProvider(IGroupFeedProvider.class.getName(), groupFeedProvider);
	}
	
	public IGroupFeedProvider getGroupFeedProvider() {
		return (IGroupFeedProvider) cusProviders.get(IGroupFeedProvider.class.getName());
	}

	public void registerEsnPageProvider(IEsnPageProvider esnPageProvider) {
		registerProvider(IEsnPageProvider.class.getName(), esnPageProvider);
	}
	
	public IEsnPageProvider getEsnPageProvider() {
		return (IEsnPageProvider) cusProviders.get(IEsnPageProvider.class.getName());
	}

	/**
	 * Every register method funnels through here. A getter and its register method must use the
	 * same interface's class name as the key, or the lookup misses.
	 */
	private void registerProvider(String serviceName, Object provider) {
		cusProviders.put(serviceName, provider);
	}
	
	public IEsnApiProvider getEsnApieProvider() {
		return (IEsnApiProvider) cusProviders.get(IEsnApiProvider.class.getName());
	}
	
	public void registerEsnApiProvider(IEsnApiProvider esnApiProvide) {
		registerProvider(IEsnApiProvider.class.getName(), esnApiProvide);
	}
	
}
