package com.galnovex.sns.im.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes named thread pools: core threads as given, at most max threads, idle ones end after a
 * minute, tasks queue without bound.
 */
public class ThreadPoolManager {

    public static ThreadPoolExecutor newThreadPool(final String name, int corePoolSize, int maxPoolSize) {
        final AtomicInteger count = new AtomicInteger();
        // an unbounded queue never lets the pool grow past its core size, so at least one
        // core thread runs the tasks
        int core = Math.max(1, Math.max(corePoolSize, maxPoolSize));
        ThreadPoolExecutor pool = new ThreadPoolExecutor(core, core, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r, name + "-" + count.incrementAndGet());
                        t.setDaemon(true);
                        return t;
                    }
                });
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }
}
