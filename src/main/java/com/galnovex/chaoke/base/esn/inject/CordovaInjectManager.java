/*
 * Decouples Cordova web features from their implementation. A provider registered through
 * registerCordovaProvider is stored in a concurrent map keyed by the ICordovaProvider class name.
 * The forwarding methods look it up on every call. Registering again replaces the earlier
 * provider. With no provider registered, each forwarding method returns without doing anything, so
 * the callbacks handed to it are never invoked.
 */
package com.galnovex.chaoke.base.esn.inject;

import android.content.Intent;

import com.galnovex.chaoke.base.esn.interfaces.ICallback;

import java.util.concurrent.ConcurrentHashMap;

/**
 * cordova 解耦
 */
public class CordovaInjectManager {

	private static CordovaInjectManager instance;
	
	/**
	 * One slot per provider type, keyed by interface class name, and only ICordovaProvider's name
	 * is used here. Entries are never removed, so once a provider is set the lookups stay
	 * non-null.
	 */
	private ConcurrentHashMap<String, Object> providers = new ConcurrentHashMap<String, Object>();
	
	private CordovaInjectManager() {}
	
	public static CordovaInjectManager getInstance() {
		if (instance == null) {
			synchronized (CordovaInjectManager.class) {
				if (instance == null) {
					instance = new CordovaInjectManager();
				}
			}
		}
		return instance;
	}
	
	/**
	 * 注册cordova数据提供者
	 * 
	 * @param provide
	 * @return
	 */
	public CordovaInjectManager registerCordovaProvider(ICordovaProvider provide) {
		registerProvider(ICordovaProvider.class.getName(), provide);
		// Returns this so registrations can be chained.
		return this;
	}
	
	/**
	 * 获取数据提供者
	 * 
	 * @return ICordovaProvider
	 */
	public ICordovaProvider getCordovaProvider() {
		return (ICordovaProvider)providers.get(ICordovaProvider.class.getName());
	}
	
	/**
	 * Web JS 调用跳转打开Summer客户端模块界面。
	 * 
	 * @param param
	 */
	public void webToSummer(String param) {
		if (getCordovaProvider() != null){
			getCordovaProvider().webToSummer(param);
		}
	}
	
    /** 人脸识别
     * 
     * @param iCallback
     */
    public void faceRecognition(ICallback<Intent> iCallback) {
    	// With no provider the callback is never called, so a caller waiting for the Intent gets
    	// no answer.
    	if (getCordovaProvider() != null){
			getCordovaProvider().faceRecognition(iCallback);
		}
    }
    
    /**解析人脸识别数据
     * @param requestCode
     * @param resultCode
     * @param data
     * @param iCallback
     */
    public void parseFaceRecogData(int requestCode, int resultCode, Intent data,ICallback<Integer> iCallback) {
    	// The request code, result code and data Intent reach the provider unchanged, and nothing
    	// here checks them.
    	if (getCordovaProvider() != null){
			getCordovaProvider().parseFaceRecogData(requestCode, resultCode, data, iCallback);
		}
    }
    
    private void registerProvider(String key, Object provider) {
    	// ConcurrentHashMap rejects null values, so registering a null provider throws
    	// NullPointerException instead of clearing the slot.
    	providers.put(key, provider);
	}
	
	public interface ICordovaProvider {
        
        /** Web JS 调用跳转打开Summer客户端模块界面。
         */
        void webToSummer(String param);
        
        /** 人脸识别
         * 
         * @param iCallback
         */
        void faceRecognition(ICallback<Intent> iCallback);
        
        /**解析人脸识别数据
         * @param requestCode
         * @param resultCode
         * @param data
         * @param iCallback
         */
        void parseFaceRecogData(int requestCode, int resultCode, Intent data,ICallback<Integer> iCallback);
    }
}
