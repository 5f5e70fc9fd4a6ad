package com.draveto.summer.cordovaex;

import android.app.Activity;

import com.draveto.summer.core.FrameView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The host of the plugins of one frame.
 */
public class SummerInterfaceImpl implements SummerInterface {
	private static final ExecutorService THREAD_POOL = Executors.newCachedThreadPool();

	private final Activity activity;
	private final FrameView frameView;

	public SummerInterfaceImpl(Activity activity, FrameView frameView) {
		this.activity = activity;
		this.frameView = frameView;
	}

	@Override
	public Activity getActivity() {
		return activity;
	}

	@Override
	public ExecutorService getThreadPool() {
		return THREAD_POOL;
	}

	@Override
	public FrameView getFrameView() {
		return frameView;
	}
}
