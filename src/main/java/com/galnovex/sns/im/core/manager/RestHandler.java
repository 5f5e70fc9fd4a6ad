package com.galnovex.sns.im.core.manager;

import com.galnovex.sns.im.util.ThreadPoolManager;

import java.util.concurrent.ExecutorService;

/**
 * A handler of the IM's REST calls; their work runs on one shared pool.
 */
public abstract class RestHandler {

    private static ExecutorService pool;

    public synchronized ExecutorService getPool() {
        if (pool == null) {
            pool = ThreadPoolManager.newThreadPool(RestHandler.class.getSimpleName(), 2, 4);
        }
        return pool;
    }
}
