/*
 * Application that initializes SummerRes values at startup and publishes itself as a static
 * instance carrying an in-memory string map for the whole process.
 */
package com.draveto.summer.application;

import android.app.Application;

import com.draveto.summer.resource.SummerRes;

import java.util.HashMap;

public class YYApplication extends Application {

	private static YYApplication sInstance;
	private HashMap<String, String> mCache = null;
	
	 @Override
     public void onCreate() {
        SummerRes.initResourceValue(this);
        mCache = new HashMap<String, String>();
        sInstance = this;
          super.onCreate();
     }
	 
	 public synchronized static YYApplication getInstance() {
		 return sInstance;
	 }
	 
	 public void setValue(String key, String value) {
		 if (mCache != null) {
			 mCache.put(key, value);
		 }
	 }

	 /**
	  * Returns an empty string, not null, for keys never set, and for every key before onCreate
	  * has built the map.
	  */
	 public String getValue(String key) {
		 if (mCache != null && mCache.containsKey(key)) {
			 return mCache.get(key);
		 }else {
			 return "";
		 }
	 }
}
