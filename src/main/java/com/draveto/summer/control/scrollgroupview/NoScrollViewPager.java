package com.draveto.summer.control.scrollgroupview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

/**
 * A ViewPager that the user cannot swipe (unless scrolling is turned on); pages change through
 * setCurrentItem.
 */
public class NoScrollViewPager extends ViewPager {
	private boolean scrollable = false;

	public NoScrollViewPager(Context context) {
		super(context);
	}

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return scrollable && super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return scrollable && super.onInterceptTouchEvent(ev);
	}
}
