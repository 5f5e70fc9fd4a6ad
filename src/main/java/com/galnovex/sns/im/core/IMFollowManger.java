/*
 * Process-wide singleton that answers whether a user is followed by delegating to an Injection
 * supplied through init; only the first init call takes effect, because compareAndSet succeeds
 * just once.
 */
package com.galnovex.sns.im.core;

import java.util.concurrent.atomic.AtomicBoolean;

public class IMFollowManger {
    private final AtomicBoolean mHadInit = new AtomicBoolean(false);
    private Injection mInjection;

    private IMFollowManger() {}

    public interface Injection {
        boolean isFollowed(String userId);
    }

    public static IMFollowManger getInstance() {
        if (sInstance != null) {
            return sInstance;
        }
        synchronized (IMFollowManger.class) {
            if (sInstance != null) {
                return sInstance;
            }
            sInstance = new IMFollowManger();
            return sInstance;
        }
    }

    private static IMFollowManger sInstance;

    public void init(Injection injection){
        if (mHadInit.compareAndSet(false, true)) {
            mInjection = injection;
        }
    }

    /**
     * init must run first; until then mInjection is null and this call throws
     * NullPointerException.
     */
    public boolean isFollowed(String userId) {
        return mInjection.isFollowed(userId);
    }
}
