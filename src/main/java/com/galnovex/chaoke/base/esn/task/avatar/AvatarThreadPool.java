/*
 * Lazily created singleton that wraps one thread pool for avatar work, sized from the processor
 * count. With 4 cores it has 5 core threads and at most 9. Work submitted through execute runs on
 * that pool, and the executor itself is also exposed.
 */
package com.galnovex.chaoke.base.esn.task.avatar;

import com.galnovex.chaoke.base.esn.util.ThreadPoolManager;

import java.util.concurrent.ThreadPoolExecutor;

public class AvatarThreadPool {

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;

    private static AvatarThreadPool sInstance;
    private final ThreadPoolExecutor mThreadPool;

    /**
     * Zero-length array used only as the lock object when the singleton is created.
     */
    private static final byte[] INSTANCE_LOCK = new byte[0];

    private AvatarThreadPool() {
        mThreadPool = ThreadPoolManager.newThreadPool(AvatarThreadPool.class.getSimpleName(), CORE_POOL_SIZE, MAX_POOL_SIZE);
    }

    public static AvatarThreadPool getInstance() {
        if (sInstance == null) {
            synchronized (INSTANCE_LOCK) {
                // Checked again inside the lock, so concurrent first callers create only one pool.
                if (sInstance == null) {
                    sInstance = new AvatarThreadPool();
                }
            }
        }
        return sInstance;
    }

    public ThreadPoolExecutor getThreadPoolExecutor() {
        return mThreadPool;
    }

    public void execute(Runnable task) {
        mThreadPool.execute(task);
    }
}
