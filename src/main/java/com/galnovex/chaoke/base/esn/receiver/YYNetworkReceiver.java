/*
 * Listens for connectivity-change broadcasts through one static receiver instance and forwards
 * each change to a single static observer. registerNetworkStateReceiver attaches that instance to
 * the application context. On each CONNECTIVITY_ACTION broadcast, onReceive reads the current
 * active network type and puts it under NET_TYPE_CURRENT, with the last seen type under
 * NET_TYPE_PRE. It then notifies the observer and stores the current type as the new last seen
 * one. Broadcast and observer registration are independent, so an observer gets nothing until the
 * receiver is also registered.
 */
package com.galnovex.chaoke.base.esn.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.util.NetWorkUtils;

import java.util.HashMap;

public class YYNetworkReceiver extends BroadcastReceiver {

    private static final String TAG = "YYNetworkReceiver";
    /**
     * Shared by register and unregister, so the object removed is the same one that was added.
     */
    private static BroadcastReceiver instance = new YYNetworkReceiver();

	private static INetWorkChangeObserver mNetWorkChangeObserver;
    /**
     * 当前网络状态
     */
    public static final String NET_TYPE_CURRENT = "current";
    /**
     * 之前的网络状态
     */
    public static final String NET_TYPE_PRE = "pre";
    /**
     * 网络状态
     */
    public int oldNetType = NetWorkUtils.getCurrentActiveNetworkType(ESNBaseApplication.getContext());

    private YYNetworkReceiver(){
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {//判断网络状态是否改变
            int currentNetType = NetWorkUtils.getCurrentActiveNetworkType(context);
            HashMap<String,Integer> map = new HashMap<String,Integer>();
            map.put(NET_TYPE_CURRENT, currentNetType);
            map.put(NET_TYPE_PRE, oldNetType);
            notifyObserver(map);
            // Updated only after notifying, so the observer sees the old value under pre; the
            // first change is compared against the type read when the instance was created.
            oldNetType = currentNetType;
        }
    }

    /**
     * 注册网络状态广播
     */
    public static void registerNetworkStateReceiver(Context context) {
        try{
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.getApplicationContext().registerReceiver(instance, filter);
        }catch (Exception e){
        }
    }

    /** 
     * 注销网络状态广播
     */
    public static void unRegisterNetworkStateReceiver(Context context) {
        if(instance != null){
            try{
                context.getApplicationContext().unregisterReceiver(instance);
            }catch (Exception e){
            }
        }
    }
    
	private void notifyObserver(HashMap<String,Integer> map) {
		if (mNetWorkChangeObserver != null) {
			mNetWorkChangeObserver.onNetTypeChange(map);
		}
	}
	

	/**
	 * 注册观察者
	 * 
	 * @param observer
	 */
	public static void registerObserver(INetWorkChangeObserver observer) {
		// Replaces any earlier observer, since only one is kept.
		mNetWorkChangeObserver = observer;
	}
	
	public static void unregisterObserver(INetWorkChangeObserver observer){
		// Clears the observer only when the one passed in is the one currently registered.
		if (mNetWorkChangeObserver == observer) {
			mNetWorkChangeObserver = null;
		}
	}

}
