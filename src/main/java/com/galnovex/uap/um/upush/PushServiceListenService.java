/*
 * Keeps the push client running for the service's lifetime: it starts the client and registers its
 * online receiver on creation, then unregisters and stops them in reverse order on destroy.
 */
package com.galnovex.uap.um.upush;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.galnovex.pushclient.PushServiceManager;

public class PushServiceListenService extends Service {
	private final static String ACTION = "com.galnovex.uap.um.upush.PUSH_LISTENSERVICE";

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		PushServiceManager.Start();
		PushServiceManager.registerServiceOnlineReceiver(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		PushServiceManager.unregisterServiceOnlineReceiver(this);
		PushServiceManager.Stop();
	}

	public static String getAction() {
		return ACTION;
	}
}
