/*
 * Process-wide executor for background tasks, reached through getInstance. Its threads are named
 * task1, task2 and so on; since the queue is unbounded, tasks wait in it once the three core
 * threads are busy rather than starting more threads.
 */
package com.selrivo.youpu.library.download;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPool {

	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r) {
			return new Thread(r, "task" + mCount.getAndIncrement());
		}
	};

	/**
	 * Declared after sThreadFactory so the factory already exists when this constructor runs.
	 */
	private static ThreadPool executor = new ThreadPool();

	private ThreadPool(){}

	int poolSize = 3;        //核心线程数量3
	int maxPoolSize = 5;    //最大线程数量5
	long keepAliveTime = 5;

	ThreadPoolExecutor threadPool = null;
	final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();

	public static ThreadPool getInstance(){
		return executor;
	}

	{
		// This instance initializer sits after the pool fields, so poolSize, maxPoolSize and
		// keepAliveTime already hold their values here.
		threadPool = new ThreadPoolExecutor(poolSize, maxPoolSize, keepAliveTime, TimeUnit.SECONDS, queue, sThreadFactory, new RejectedExecutionHandler() {

			@Override
			public void rejectedExecution(Runnable r,
										  ThreadPoolExecutor executor) {
				if (!executor.isShutdown()) {
					executor.getQueue().poll();
					executor.submit(r);
				}
			}
		});
	}

	public void runTask(Runnable runnable){
		threadPool.submit(runnable);
	}

	public void shutDown(){
		threadPool.shutdown();
	}

}
