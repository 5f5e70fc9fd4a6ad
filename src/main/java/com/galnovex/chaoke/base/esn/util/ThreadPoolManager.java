package com.galnovex.chaoke.base.esn.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Builds the named thread pools of the app.
 */
public class ThreadPoolManager {

    private static final long KEEP_ALIVE_SECONDS = 60L;

    /**
     * A pool whose threads are named after name. Tasks beyond the core threads wait in an
     * unbounded queue, so at most max(core, 1) threads run; idle core threads end after a minute.
     */
    public static ThreadPoolExecutor newThreadPool(final String name, int corePoolSize, int maxPoolSize) {
        int core = Math.max(corePoolSize, 1);
        ThreadPoolExecutor executor = new ThreadPoolExecutor(core, Math.max(core, maxPoolSize),
                KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                new ThreadFactory() {
                    private final AtomicInteger count = new AtomicInteger(1);

                    @Override
                    public Thread newThread(Runnable r) {
                        return new Thread(r, name + "#" + count.getAndIncrement());
                    }
                });
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }
}
