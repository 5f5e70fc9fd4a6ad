/*
 * Keeps one process-wide instance that returns the access token and member id from an injected
 * provider. Call init before either getter, because both read the stored provider directly. Only
 * the first init call stores its argument.
 */
package com.galnovex.sns.im.core.manager;

import java.util.concurrent.atomic.AtomicBoolean;

public class IMUserInfoManger {

    private static IMUserInfoManger sInstance;

    private final AtomicBoolean mHadInit = new AtomicBoolean(false);
    private Injection mInjection;

    private IMUserInfoManger() {
    }

    public static IMUserInfoManger getInstance() {
        if (sInstance == null) {
            synchronized (IMUserInfoManger.class) {
                if (sInstance == null) {
                    sInstance = new IMUserInfoManger();
                }
            }
        }
        return sInstance;
    }

    public void init(Injection injection) {
        // compareAndSet lets exactly one call win, even when calls run at once. A null argument
        // still uses up the single init, and later calls are ignored.
        if (mHadInit.compareAndSet(false, true)) {
            this.mInjection = injection;
        }
    }

    public String getAccessToken() {
        return mInjection.getAccessToken();
    }

    public String getMemberId() {
        return mInjection.getMemberId();
    }

    public interface Injection {
        String getAccessToken();

        String getMemberId();
    }
}
