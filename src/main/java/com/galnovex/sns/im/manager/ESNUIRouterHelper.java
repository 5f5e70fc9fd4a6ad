/*
 * Caches the ESNUIRouter singleton in a static field. Once it is set, the field is returned
 * without locking; otherwise it is fetched from ESNUIRouter.getInstance under a class lock.
 */
package com.galnovex.sns.im.manager;

public class ESNUIRouterHelper {
    private static ESNUIRouter sInstance;

    public static ESNUIRouter getInstance() {
        if (sInstance != null) {
            return sInstance;
        }
        synchronized (ESNUIRouter.class) {
            if (sInstance == null) {
                sInstance = ESNUIRouter.getInstance();
            }
            return sInstance;
        }
    }

}
