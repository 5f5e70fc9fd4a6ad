/*
 * Android service that, on every start command, schedules JUMPManager's daemon alarm. When started
 * with a boot-completed extra, it also re-initialises YYIMChat with the application context.
 * Binders get the service itself through LocalBinder. A receiver for screen on/off broadcasts
 * holds a partial wake lock while the screen is off and releases it when the screen turns on. On
 * destroy, the receiver is unregistered and any held lock is released.
 */
package com.galnovex.sns.im.core;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;

import com.galnovex.sns.im.log.YYIMLogger;

/**
 * IM service
 */
public class YYIMService extends Service {

    private static final String TAG = "YYIMService";
    public static final String EXTRA_START_ACTION = "EXTRA_START_ACTION";

    /**
     * Null whenever no lock is held. acquireWakeLock creates it and releaseWakeLock clears it, so
     * at most one lock exists at a time.
     */
    private PowerManager.WakeLock wakeLock = null;
    private powerReceiver receiver = new powerReceiver();

    private final IBinder binder = new LocalBinder();

    @Override
    public void onCreate() {
        super.onCreate();
        YYIMLogger.i(TAG, "northwind im service created");

        // One receiver is registered with two separate filters. The single unregisterReceiver call
        // in onDestroy removes both registrations.
        registerReceiver(receiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
        registerReceiver(receiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));

    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start command, before the boot check below.
        JUMPManager.getInstance().startDemonAlarm(this, 1);
        // The intent can be null when the system restarts the service. The boot action is read
        // from the extra, not from the intent's own action.
        if(intent != null && Intent.ACTION_BOOT_COMPLETED.equals(intent.getStringExtra(EXTRA_START_ACTION))){
            YYIMChat.getInstance().init(getApplicationContext());
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private class powerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                releaseWakeLock();
            }else if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
                acquireWakeLock();
            }

        }
    }

    /**
     * 获取唤醒锁
     */
    private void acquireWakeLock() {
        // Skipped when a lock already exists, so repeated screen-off events do not stack locks.
        if (null == wakeLock) {
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getCanonicalName());
            if (null != wakeLock) {
                YYIMLogger.i(TAG, "call acquireWakeLock");
                wakeLock.acquire();
            }
        }
    }

    /**
     * 释放唤醒锁
     */
    private void releaseWakeLock() {
        // The isHeld check avoids releasing a lock that is no longer held. Clearing the field lets
        // the next screen-off create a fresh lock.
        if (null != wakeLock && wakeLock.isHeld()) {
            YYIMLogger.i(TAG, "call releaseWakeLock");
            wakeLock.release();
            wakeLock = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        YYIMLogger.d(TAG, "service onBind");
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind when clients bind again later.
        return true;
    }

    public class LocalBinder extends Binder {
        YYIMService getService() {
            return YYIMService.this;
        }
    }


    @Override
    public void onDestroy() {
        // The receiver goes first, so no late screen-off broadcast can create a new lock after it
        // has been released.
        unregisterReceiver(receiver);
        releaseWakeLock();
        super.onDestroy();
    }
}
