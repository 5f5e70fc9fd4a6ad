/*
 * Keeps one process-wide ThreadPoolExecutor, built through ThreadPoolManager and sized from the
 * CPU count, behind a lazily created singleton that execute forwards to. destroy shuts the pool
 * down with shutdownNow and clears the singleton, so the next getInstance builds a fresh pool.
 */
package com.galnovex.sns.im.util;

import java.util.concurrent.ThreadPoolExecutor;

public class CommonThreadPoolExecutor {

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    /**
     * With 4 processors this gives 5 core threads and at most 13.
     */
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;

    private static final int MAX_POOL_SIZE = CPU_COUNT * 3 + 1;

    private static volatile CommonThreadPoolExecutor sInstance;

    private static final byte[] INSTANCE_LOCK = new byte[0];

    private ThreadPoolExecutor mThreadPool;

    private CommonThreadPoolExecutor() {
        mThreadPool = ThreadPoolManager.newThreadPool(CommonThreadPoolExecutor.class.getSimpleName(),
                CORE_POOL_SIZE, MAX_POOL_SIZE);
    }

    public static CommonThreadPoolExecutor getInstance() {
        // Double-checked locking: volatile makes the fully built instance visible to threads that
        // skip the lock.
        if (sInstance == null) {
            synchronized (INSTANCE_LOCK) {
                if (sInstance == null) {
                    sInstance = new CommonThreadPoolExecutor();
                }
            }
        }

        return sInstance;
    }

    public static void destroy() {
        synchronized (INSTANCE_LOCK) {
            if (sInstance != null) {
                sInstance.getThreadPoolExecutor().shutdownNow();
                sInstance = null;
            }
        }
    }

    public ThreadPoolExecutor getThreadPoolExecutor() {
        return mThreadPool;
    }

    public void execute(Runnable command) {
        mThreadPool.execute(command);
    }
}
