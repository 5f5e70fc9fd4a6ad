package com.draveto.summer.yuc.threadpool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Thread pools for the YUC runtime: ThreadPoolHelp.Builder.cached().builder() gives the shared
 * cached pool, fixed(n) a pool of n threads, single() one thread.
 */
public class ThreadPoolHelp {
	private static ExecutorService cachedPool;

	public static class Builder {
		private final int kind;
		private final int size;

		private Builder(int kind, int size) {
			this.kind = kind;
			this.size = size;
		}

		public static Builder cached() {
			return new Builder(0, 0);
		}

		public static Builder fixed(int size) {
			return new Builder(1, size);
		}

		public static Builder single() {
			return new Builder(2, 1);
		}

		public ExecutorService builder() {
			switch (kind) {
			case 1:
				return Executors.newFixedThreadPool(size);
			case 2:
				return Executors.newSingleThreadExecutor();
			default:
				synchronized (ThreadPoolHelp.class) {
					if (cachedPool == null) {
						cachedPool = Executors.newCachedThreadPool();
					}
					return cachedPool;
				}
			}
		}
	}
}
