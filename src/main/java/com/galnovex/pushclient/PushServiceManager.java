package com.galnovex.pushclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.galnovex.uap.um.upush.PushServiceListenService;

import java.util.HashMap;
import java.util.Map;

/**
 * The push client as the app runs it: started and stopped with the listen service, which while
 * registered receives each online push ({@link #ACTION_ONLINE}, extra "message") and hands it on
 * as a broadcast of {@link PushServiceListenService#getAction()} in its own package.
 */
public class PushServiceManager {
	public static final String ACTION_ONLINE = "com.galnovex.pushclient.SERVICE_ONLINE";
	public static final String EXTRA_MESSAGE = "message";

	private static boolean started;
	private static final Map<Context, BroadcastReceiver> RECEIVERS = new HashMap<Context, BroadcastReceiver>();

	public static synchronized void Start() {
		started = true;
	}

	public static synchronized void Stop() {
		started = false;
	}

	public static synchronized boolean isStarted() {
		return started;
	}

	public static synchronized void registerServiceOnlineReceiver(final Context service) {
		if (RECEIVERS.containsKey(service)) {
			return;
		}
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (!isStarted()) {
					return;
				}
				Intent out = new Intent(PushServiceListenService.getAction());
				out.setPackage(context.getPackageName());
				out.putExtra(EXTRA_MESSAGE, intent.getStringExtra(EXTRA_MESSAGE));
				context.sendBroadcast(out);
			}
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			service.registerReceiver(receiver, new IntentFilter(ACTION_ONLINE), Context.RECEIVER_NOT_EXPORTED);
		} else {
			service.registerReceiver(receiver, new IntentFilter(ACTION_ONLINE));
		}
		RECEIVERS.put(service, receiver);
	}

	public static synchronized void unregisterServiceOnlineReceiver(Context service) {
		BroadcastReceiver receiver = RECEIVERS.remove(service);
		if (receiver != null) {
			service.unregisterReceiver(receiver);
		}
	}
}
