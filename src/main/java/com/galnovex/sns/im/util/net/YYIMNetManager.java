package com.galnovex.sns.im.util.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.galnovex.sns.im.core.YYIMChat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the connectivity broadcast while at least one listener is registered, and tells the
 * listeners when the network comes or goes.
 */
public class YYIMNetManager {

    private static YYIMNetManager instance = new YYIMNetManager();

    private final List<INetworkListener> listeners = new CopyOnWriteArrayList<INetworkListener>();
    private BroadcastReceiver receiver;

    private YYIMNetManager() {
    }

    public static YYIMNetManager getInstance() {
        return instance;
    }

    public synchronized void registerHandlerAndRun(INetworkListener listener) {
        if (listener == null) {
            return;
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        Context context = YYIMChat.getInstance().getAppContext();
        if (receiver == null && context != null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    dispatch(c);
                }
            };
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public synchronized void unregisterHandlerAndStop(INetworkListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
        Context context = YYIMChat.getInstance().getAppContext();
        if (listeners.isEmpty() && receiver != null && context != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                // not registered any more
            }
            receiver = null;
        }
    }

    private void dispatch(Context context) {
        boolean connected = YMNetworkUtil.isNetworkConnected(context);
        YMNetworkUtil.NetType type = YMNetworkUtil.getAPNType(context);
        for (INetworkListener l : listeners) {
            if (connected) {
                l.onConnect(type);
            } else {
                l.onDisConnect();
            }
        }
    }
}
