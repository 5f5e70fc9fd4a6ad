package com.galnovex.pushclient;

public class PushServiceManager {
	public static void Start() {
	}

	public static void registerServiceOnlineReceiver(PushServiceListenService arg0) {
	}

	public static void unregisterServiceOnlineReceiver(PushServiceListenService arg0) {
	}

	public static void Stop() {
	}
}
