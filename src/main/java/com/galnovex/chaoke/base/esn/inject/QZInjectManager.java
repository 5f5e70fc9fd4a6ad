/*
 * Routes circle-switch housekeeping to a provider registered from outside. The provider sits in a
 * concurrent map under the IQzProvider class name, and each handle method fetches it and forwards
 * the call. The mail, cache, IM and contact hooks are independent: nothing here runs them together
 * or in a set order, so whoever performs a switch decides which to call. With no provider
 * registered, every handle method does nothing.
 */
package com.galnovex.chaoke.base.esn.inject;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 圈子注入管理
 */
public class QZInjectManager {

	private static QZInjectManager instance;
	
	private ConcurrentHashMap<String, Object> providers = new ConcurrentHashMap<String, Object>();
	
	private QZInjectManager() {}
	
	public static QZInjectManager getInstance() {
		if (instance == null) {
			synchronized (QZInjectManager.class) {
				if (instance == null) {
					instance = new QZInjectManager();
				}
			}
		}
		return instance;
	}
	
	/**
	 * 注册圈子
	 * 
	 * @param provide
	 * @return
	 */
	public QZInjectManager registerQzProvider(IQzProvider provide) {
		// Re-registering replaces the earlier provider, and a null provider makes
		// ConcurrentHashMap throw NullPointerException.
		registerProvider(IQzProvider.class.getName(), provide);
		return this;
	}
	
	/**
	 * 获取圈子数据提供者
	 * 
	 * @return IQzProvider
	 */
	public IQzProvider getQzProvider() {
		return (IQzProvider)providers.get(IQzProvider.class.getName());
	}
	
	/**
	 * <p>圈子切换处理邮件的操作</p>
	 */
	public void handleMailOnQzSwitched() {
		if (getQzProvider() != null){
			getQzProvider().handleMailOnQzSwitched();
		}
	}
	
	/**
	 * 圈子切换时处理缓存
	 * 
	 * @param dao
	 * @param path
	 */
	public void handleCacheOnQzSwitched(int dao, String path) {
		// dao and path are forwarded unchanged without any check.
		if (getQzProvider() != null){
			getQzProvider().handleCacheOnQzSwitched(dao, path);
		}
	}
	
	/**
	 * 圈子切换IM的操作
	 */
	public void handleIMOnQzSwitched() {
		if (getQzProvider() != null){
			getQzProvider().handleIMOnQzSwitched();
		}
	}
	
	/**
	 * 圈子切换联系人的处理
	 */
	public void handleContactOnQzSwitched() {
		if (getQzProvider() != null){
			getQzProvider().handleContactOnQzSwitched();
		}
	}
	
	private void registerProvider(String key, Object provider) {
		providers.put(key, provider);
	}
	
	public static interface IQzProvider {
		
		/**
		 * 圈子切换处理邮件的操作
		 */
		void handleMailOnQzSwitched();
		
		/**
		 * 圈子切换时处理缓存
		 * 
		 * @param dao
		 * @param path
		 */
		void handleCacheOnQzSwitched(int dao, String path);
		
		/**
		 * 圈子切换IM的操作
		 */
		void handleIMOnQzSwitched();
		
		/**
		 * 圈子切换联系人的处理
		 */
		void handleContactOnQzSwitched();
	}
}
