/*
 * Throttles view clicks by time and can also lock each view id until the caller releases it. A
 * click must first be at least mInterval after the last accepted click. In checkStatus mode it
 * must also find its view id unlocked; it then locks the id, and setClickable(v) unlocks it,
 * typically after the click's work completes.
 */
package com.galnovex.chaoke.base.esn.listener;

import android.util.SparseBooleanArray;
import android.view.View;

/**
 * For 防止单击和双击事件
 * 
 * 防止频繁点击一般有两种做法：一种是当开始处理事件时就设置一个标志位，等到事件结束时再将这个标志位清除，
 * 在这之前监听事件的时候先判断这个标志位，这样响应的就只有第一次点击事件，其他的点击事件忽略掉。
 * 
 * 第二种就是使用当前系统事件做判断，当点击之后会立刻记录当前时间，然后
 * 下一个点击会判断当前时间与上次点击的时间相差多少，如果小于或大于指定的时间，我就响应这个事件，否则取消。
 * 
 * 使用：view.setOnClickListener(new AntiFastClickListener() {
 */
public abstract class AntiFastClickListener implements View.OnClickListener {

	/**
	 * 防快速点击的时间间隔
	 */
	public static final long INTERVAL = 500;

	/** 上次点击的时间 */
	private long mLastClickTime;
	private final long mInterval;
	/** 是否监测连点 */
	private final boolean mCheckStatus;
	/** 是否监测连点 正在点击的view集合 */
	private final SparseBooleanArray mClickingViews;

	public AntiFastClickListener() {
		this(INTERVAL, false);
	}

	public AntiFastClickListener(long interval, boolean checkStatus) {
		mInterval = interval;
		mCheckStatus = checkStatus;

		if (mCheckStatus) {
			mClickingViews = new SparseBooleanArray();
		} else {
			mClickingViews = null;
		}
	}

	@Override
	public void onClick(View v) {
		if (System.currentTimeMillis() - mLastClickTime >= mInterval) {
			// Views with id 0 and null views skip the lock and are limited only by time.
			if (mCheckStatus && mClickingViews != null && v != null && v.getId() != 0) {
				synchronized (mClickingViews) {
					if (mClickingViews.get(v.getId())) {
						// A click rejected by the lock returns before mLastClickTime is updated,
						// so it does not restart the interval.
						return;
					} else {
						mClickingViews.put(v.getId(), true);
					}
				}
			}
			mLastClickTime = System.currentTimeMillis();
			onValidClick(v);
		}
	}

	public void setClickable(View v) {
		if (v != null) {
			// In time-only mode the map is null and this does nothing. Releasing an id that is not
			// locked has no effect either.
			if (mClickingViews != null && v != null && v.getId() != 0) {
				synchronized (mClickingViews) {
					mClickingViews.delete(v.getId());
				}
			}
		}
	}

	/**
	 * 校验通过后的点击事件
	 * 
	 * @param v
	 */
	protected abstract void onValidClick(View v);

}
