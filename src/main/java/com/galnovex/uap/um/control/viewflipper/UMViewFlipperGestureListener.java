/*
 * Turns a fling into a page change. With a listener set, a fling that ends over 20 px left of its
 * start calls flingToNext, one that ends over 20 px right calls flingToPrevious, and shorter
 * flings call nothing. The two interfaces are the callbacks a flipper supplies.
 */
package com.galnovex.uap.um.control.viewflipper;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class UMViewFlipperGestureListener extends
		GestureDetector.SimpleOnGestureListener {
	private OnFlingListener mOnFlingListener;

	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY) {
		// Without a listener the default handling applies. With one, the method returns false
		// whether or not it acted.
		if (mOnFlingListener == null)
			return super.onFling(e1, e2, velocityX, velocityY);

		final float x1 = e1.getX(); // 移動前x坐標
		final float x2 = e2.getX(); // 移動後x坐標

		if (x1 - x2 > 20) // 往左滑动的距离超过20, 向右滚动一屏
		{
			mOnFlingListener.flingToNext();
			return false;
		} else if (x2 - x1 > 20) // 往右滑动的距离超过20, 向左滚动一屏
		{
			mOnFlingListener.flingToPrevious();
			return false;
		}
		return false;
	}

	public OnFlingListener getOnFlingListener() {
		return mOnFlingListener;
	}

	public void setOnFlingListener(OnFlingListener mOnFlingListener) {
		this.mOnFlingListener = mOnFlingListener;
	}

	public interface OnFlingListener {
		public void addFlipperView(OnViewFlipperListener listener);

		public void flingToNext();

		public void flingToPrevious();
	}

	public interface OnViewFlipperListener {
		public View createView(Context context, int index);

		public View getPreviousView(Context context);

		public View getNextView(Context context);
	}
}
