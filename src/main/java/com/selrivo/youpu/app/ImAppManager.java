/*
 * Holds one lazily created instance, built under double-checked locking, that passes app-open
 * requests to UnifyAppManager. The caller's activity is held through a WeakReference.
 * requestWithThrottle drops a call made within 500 ms of the previous one. A dropped call also
 * restarts the timer, so taps 400 ms apart are all dropped after the first.
 */
package com.selrivo.youpu.app;

import android.app.Activity;

import com.galnovex.chaoke.base.esn.vo.ImApp;

import java.lang.ref.WeakReference;

public class ImAppManager {
    private static ImAppManager instance;

    private ImAppManager() {
    }

    public static ImAppManager getInstance() {
        if (instance == null) {
            synchronized (ImAppManager.class) {
                if (instance == null) {
                    instance = new ImAppManager();
                }
            }
        }
        return instance;
    }

    private WeakReference<Activity> activityRef;
    /**
     * lastClickTime is the millisecond time of the last call to requestWithThrottle, whether that
     * call was accepted or dropped.
     */
    private long lastClickTime;

    public void requestWithThrottle(Activity activity,
                                    String appExchangeNo,
                                    StringTaskListener listener) {
        // For example, a call 300 ms after the last one returns at once and moves lastClickTime
        // forward.
        if (System.currentTimeMillis() - lastClickTime < 500) {
            lastClickTime = System.currentTimeMillis();
            return;
        }

        lastClickTime = System.currentTimeMillis();
        activityRef = new WeakReference<>(activity);

        // The throttled path always sends an empty openAppType.
        UnifyAppManager.getInstance().openApp(appExchangeNo, "", activityRef, listener);
    }

    /**
     * request is not throttled and forwards the caller's openAppType.
     */
    public void request(Activity activity,
                        String appExchangeNo,
                        String openAppType,
                        StringTaskListener listener,
                        TaskResultListener<ImApp> resultListener) {
        activityRef = new WeakReference<>(activity);

        UnifyAppManager.getInstance().openApp(appExchangeNo, openAppType, activityRef, listener);
    }

}
