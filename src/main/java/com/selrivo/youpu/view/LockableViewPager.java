/*
 * A ViewPager that ignores touch paging unless the flag is set. Both touch hooks defer to
 * ViewPager only when it is true and otherwise return false. The flag starts false, so swiping is
 * off until setTouchIntercept(true) is called.
 */
package com.selrivo.youpu.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;



@SuppressLint("WrongCall")
public class LockableViewPager extends ViewPager {

	private boolean touchInterceptEnabled;

	protected LockableViewPager() {
		super(null);
	}

	public LockableViewPager(Context context) {
		super(context);
	}

	public LockableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent arg0) {
		if (touchInterceptEnabled) {
			return super.onInterceptTouchEvent(arg0);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent arg0) {
		if (touchInterceptEnabled) {
			return super.onTouchEvent(arg0);
		}
		return false;
	}

	/**
	 * Passing true enables touch paging; passing false blocks it.
	 */
	public void setTouchIntercept(boolean lock) {
		this.touchInterceptEnabled = lock;
	}

}
