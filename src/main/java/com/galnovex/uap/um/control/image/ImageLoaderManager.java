package com.galnovex.uap.um.control.image;

import android.util.SparseArray;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Loads the images of the selector grid on a few background threads. A new task for a grid
 * position cancels the one still pending for it (the cell was reused for another image).
 */
public class ImageLoaderManager {
	private static final ImageLoaderManager INSTANCE = new ImageLoaderManager();

	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final SparseArray<Future<?>> tasks = new SparseArray<Future<?>>();

	public static ImageLoaderManager instance() {
		return INSTANCE;
	}

	public synchronized void addTask(int position, Runnable task) {
		Future<?> previous = tasks.get(position);
		if (previous != null) {
			previous.cancel(true);
		}
		tasks.put(position, executor.submit(task));
	}
}
