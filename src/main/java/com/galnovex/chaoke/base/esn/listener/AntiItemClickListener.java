/*
 * Drops AdapterView item clicks that come within the interval of the last accepted one. The window
 * is shared by the whole list, not kept per position.
 */
package com.galnovex.chaoke.base.esn.listener;

import android.view.View;
import android.widget.AdapterView;

/**
 * For 防止重复点击
 * 
 */
public abstract class AntiItemClickListener implements AdapterView.OnItemClickListener {

	/**
	 * 防快速点击的时间间隔
	 */
	public static final long INTERVAL = 500;

	/** 上次点击的时间 */
	private long mLastClickTime;
	private final long mInterval;

	public AntiItemClickListener() {
		this(INTERVAL);
	}

	public AntiItemClickListener(long interval) {
		mInterval = interval;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The first click passes because mLastClickTime starts at 0. With 500 ms, taps on item 2
		// at t=1000 and item 5 at t=1200 deliver only item 2.
		if (System.currentTimeMillis() - mLastClickTime >= mInterval) {
			mLastClickTime = System.currentTimeMillis();
			onValidClick(parent, view, position, id);
		}
	}

	/**
	 * 校验通过后的点击事件
	 * 
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	protected abstract void onValidClick(AdapterView<?> parent, View view, int position, long id);

}
