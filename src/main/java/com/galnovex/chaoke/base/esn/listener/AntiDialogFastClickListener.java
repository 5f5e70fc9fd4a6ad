/*
 * Filters repeated dialog button clicks so that a burst inside the interval counts as one click.
 * Only a click that passes the time check reaches onValidClick.
 */
package com.galnovex.chaoke.base.esn.listener;

import android.content.DialogInterface;

/**
 *
 * 防止dialog双击(连续快速的多次点击相当于一次点击)
 * 
 *
 */
public abstract class AntiDialogFastClickListener implements DialogInterface.OnClickListener{

	/**
	 * 防快速点击的时间间隔
	 */
	public static final long INTERVAL = 500;

	/** 上次点击的时间 */
	private long mLastClickTime;
	private final long mInterval;

	public AntiDialogFastClickListener(){
		this(INTERVAL);
	}
	public AntiDialogFastClickListener(long interval){
		mInterval = interval;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// mLastClickTime starts at 0, so the first click always passes. With the 500 ms default, a
		// click at t=1000 passes, t=1300 is dropped, and t=1500 passes.
		if (System.currentTimeMillis() - mLastClickTime >= mInterval) {
			mLastClickTime = System.currentTimeMillis();
			onValidClick(dialog, which);
		}
	}
	
	/**
	 * 校验通过后的点击事件
	 * @param dialog
	 * @param which
	 */
	protected abstract void onValidClick(DialogInterface dialog, int which);

}
