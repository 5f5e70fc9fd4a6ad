package com.galnovex.chaoke.base.esn.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The app's shared background pool, and a scheduler for delayed work.
 */
public class CommonThreadPoolExecutor {

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;

    private static final int MAX_POOL_SIZE = CPU_COUNT * 3 + 1;

    private static volatile CommonThreadPoolExecutor sInstance;

    private final ThreadPoolExecutor mThreadPool;

    private final ScheduledExecutorService mScheduler;

    private CommonThreadPoolExecutor() {
        mThreadPool = ThreadPoolManager.newThreadPool(CommonThreadPoolExecutor.class.getSimpleName(),
                CORE_POOL_SIZE, MAX_POOL_SIZE);
        mScheduler = Executors.newSingleThreadScheduledExecutor();
    }

    public static CommonThreadPoolExecutor getInstance() {
        if (sInstance == null) {
            synchronized (CommonThreadPoolExecutor.class) {
                if (sInstance == null) {
                    sInstance = new CommonThreadPoolExecutor();
                }
            }
        }
        return sInstance;
    }

    public void execute(Runnable command) {
        mThreadPool.execute(command);
    }

    /**
     * For work that runs after a delay.
     */
    public ScheduledExecutorService getExecutor() {
        return mScheduler;
    }
}
