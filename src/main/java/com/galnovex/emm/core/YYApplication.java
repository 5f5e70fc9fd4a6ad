/*
 * Keeps one process-wide application object that holds a string cache and a keyed registry of
 * activities, both created in onCreate, and wraps the default HTTPS hostname verifier with a
 * delegate that passes each check to the earlier default. Other code reaches the object through
 * getInstance, which returns null until onCreate has run. The set and get helpers skip writes and
 * return empty results while the maps are still null, and closseAtc finishes every registered
 * activity.
 */
package com.galnovex.emm.core;

import android.app.Activity;
import android.support.multidex.MultiDexApplication;

import java.util.HashMap;
import java.util.Iterator;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class YYApplication extends MultiDexApplication {

    public static final String HTTP = "http";
    public static final String HOST = "host";
    public static final String PORT = "port";
    public static final String URL_AGENT = "url_agent";
    /** emm的ip地址 */
    public static final String EMM_HOST = "emm_host";
    /** emm的port */
    public static final String EMM_PORT = "emm_port";
    public static final String USER = "user";
    private static YYApplication sInstance;
    /***
     * 设备编号
     */
    public static final String DEVICESID = "devicesid";

    /***
     * 存放固定值
     */
    private HashMap<String, String> mCache = null;

    private HashMap<String, Activity> mAtcs = null;

    @Override
    public void onCreate() {
        super.onCreate();

        mCache = new HashMap<String, String>();

        mAtcs = new HashMap<String, Activity>();
        sInstance = this;

        // The default is captured before the replacement is installed, so the wrapper calls the
        // earlier verifier rather than itself.
        final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {

            @Override
            public boolean verify(String hostname, SSLSession session) {
                return defaultVerifier.verify(hostname, session);
            }
        });
    }

    public synchronized static YYApplication getInstance() {
        return sInstance;
    }

    public void setValue(String key, String value) {
        if(mCache != null) {
            mCache.put(key, value);
        }
    }

    /**
     * Returns an empty string for an unknown key, but null if null was stored under that key,
     * since containsKey is true for it.
     */
    public String getValue(String key) {
        String str = "";
        if(mCache != null && mCache.containsKey(key)) {
            str = mCache.get(key);
        }

        return str;
    }

    public void setAtc(String key, Activity act) {
        if(mAtcs != null) {
            mAtcs.put(key, act);
        }
    }

    public Activity getAtc(String key) {
        Activity act = null;
        if(mAtcs != null && mAtcs.containsKey(key)) {
            act = mAtcs.get(key);
        }

        return act;
    }

    /**
     * Finishes each registered activity in key order of the map, skipping keys mapped to null.
     */
    public void closseAtc() {
        if(mAtcs != null && mAtcs.size() > 0) {
            Iterator it = mAtcs.keySet().iterator();
            String key = "";
            Activity act = null;
            while (it.hasNext()) {
                key = it.next().toString();
                act = mAtcs.get(key);
                if(act != null) {
                    act.finish();
                }
            }
        }
    }

}
