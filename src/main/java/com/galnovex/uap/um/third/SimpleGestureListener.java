/*
 * Turns gestures recognised by Android's GestureDetector on a UMControl into script calls. A
 * SimpleGestureTouchEvent feeds its touches to a detector built around this listener. Each
 * callback reads the touched view from that owner, looks up the handler name stored as a control
 * property, and runs it through the view's UMActivity with fresh UMEventArgs. Long press, double
 * tap and confirmed single tap map to the long-click, double-tap and click properties. A fling
 * records its raw start and end points, and setFling picks a swipe direction from them; the other
 * callbacks only log.
 */
package com.galnovex.uap.um.third;

import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.log.Log;

/**
 * 
 *滑动触屏事件监听器处理
 * 
 */

class SimpleGestureListener extends GestureDetector.SimpleOnGestureListener {
	private float startX; //按下时的X坐标
	private float endX;   //弹起时的X坐标
	private float startY; //按下时的Y坐标
	private float endY;   //弹起时的Y坐标
	/**
	 * 是否移动过
	 */
	private boolean isMove;
	private boolean islong;
	
	/**
	 * 当前手势所在的控件
	 */
	com.galnovex.uap.um.base.UMControl ctl;


	/**
	 * This is the touch listener that owns the detector. Its view field is updated on every touch,
	 * so callbacks act on the view last touched, which must be a UMControl inside a UMActivity.
	 */
	final ThirdControl.SimpleGestureTouchEvent owner;

	SimpleGestureListener(ThirdControl.SimpleGestureTouchEvent simpleTouch) {
		super();
		this.owner = simpleTouch;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		UMActivity activity = (UMActivity) owner.view.getContext();
		UMEventArgs ea = UMEventArgs.obtain(activity);
		ctl = (com.galnovex.uap.um.base.UMControl) owner.view;
		
		if(!TextUtils.isEmpty(ctl.getProperty(ThirdControl.ON_LONG_CLICK))){
			activity.run(ctl.getProperty(ThirdControl.ON_LONG_CLICK),ea,owner.view);
		}
		
		Log.v("GestureDetector", "onLongPress");
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		Log.v("GestureDetector", "onScroll");
		return super.onScroll(e1, e2, distanceX, distanceY);

	}

	@Override
	public void onShowPress(MotionEvent e) {
		super.onShowPress(e);
		Log.v("GestureDetector", "onShowPress");
	}

	@Override
	public boolean onDown(MotionEvent e) {
		Log.v("GestureDetector", "onDown");
		// The return value does not decide consumption, because SimpleGestureTouchEvent.onTouch
		// returns true after every touch it feeds to the detector.
		return super.onDown(e);
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		
		return super.onSingleTapUp(e);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		isMove = false;
		// Raw screen coordinates are used, so the swipe distance does not depend on where the view
		// sits.
		startX = e1.getRawX();
		endX = e2.getRawX();
		startY = e1.getRawY();
		endY = e2.getRawY();
		ctl = (com.galnovex.uap.um.base.UMControl) owner.view;
		
		return setFling();

	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		UMActivity activity = (UMActivity) owner.view.getContext();
		UMEventArgs ea = UMEventArgs.obtain(activity);
		ctl = (com.galnovex.uap.um.base.UMControl) owner.view;
		
		if(!TextUtils.isEmpty(ctl.getProperty(ThirdControl.ON_DOUBLE_TAP))){
			activity.run(ctl.getProperty(ThirdControl.ON_DOUBLE_TAP),ea,owner.view);
		}
		
		Log.v("GestureDetector", "onDoubleTap");
		
		// Returning true reports the double tap as handled even when no double-tap property is
		// set.
		return true;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		// GestureDetector calls this only once the double-tap timeout passes with no second tap,
		// so a double tap does not also fire the click handler.
		UMActivity activity = (UMActivity) owner.view.getContext();
		UMEventArgs ea = UMEventArgs.obtain(activity);
		ctl = (com.galnovex.uap.um.base.UMControl) owner.view;
		
		if(!TextUtils.isEmpty(ctl.getProperty(ThirdControl.ON_CLICK))){
			activity.run(ctl.getProperty(ThirdControl.ON_CLICK),ea,owner.view);
		}
		
		Log.v("GestureDetector", "onSingleTapUp");
		return super.onSingleTapConfirmed(e);
	}
	
	public boolean setFling(){
		boolean result = false;
		// Each axis test needs strictly more than 100 raw pixels, so a swipe of exactly 100 px
		// matches no direction.
		float distance = 100;  //多少个像素的距离，可调整
		// Directions are tried in order: left, right, up, down. Only the first whose distance test
		// passes and whose handler exists is considered, except that a mostly vertical fling skips
		// left and right. Left and right need horizontal movement
		// at least as large as vertical; up and down need the reverse. For example, a fling from
		// (300,200) to (150,260) moves dx 150 > 100 and |dy| 60 < 150, so it is a left swipe.
		if (startX - endX > distance && ctl
				.getProperty(ThirdControl.ON_SWIPE_LEFT) != null
				&& Math.abs(startY - endY) <= Math.abs(startX - endX)) {
			// A mostly vertical fling does not enter this branch; it is tried as up or down
			// instead.
			UMActivity activity = (UMActivity) owner.view.getContext();
			UMEventArgs ea = UMEventArgs.obtain(activity);
			activity.run(ctl.getProperty(ThirdControl.ON_SWIPE_LEFT),
					ea, owner.view);
			isMove = true;
			result = true;
		} else {
			Log.v("GestureDetector", "onFling");

			if (endX - startX > distance && ctl.getProperty(ThirdControl.ON_SWIPE_RIGHT) != null
					&& Math.abs(startY - endY) <= Math.abs(startX - endX)) {

				UMActivity activity = (UMActivity) owner.view.getContext();
				UMEventArgs ea = UMEventArgs.obtain(activity);
				isMove = true;
				activity.run(ctl
						.getProperty(ThirdControl.ON_SWIPE_RIGHT),
						ea, owner.view);
				result = true;
			} else {

				// The up test needs only a non-null property, while the down test below needs a
				// non-empty one.
				if (startY - endY > distance && ctl.getProperty(ThirdControl.ON_SWIPE_UP) != null) {
					// A mostly horizontal fling reaches this empty branch when its left or right
					// handler is missing, and it runs nothing and returns false. For example,
					// (100,300) to (400,150) with no right handler moves 150 up, which passes the
					// 100 threshold, but 150 < 300 horizontally, so the result is false.
					if (Math.abs(startY - endY) < Math.abs(startX - endX)) {

					} else {
						
						UMActivity activity = (UMActivity) owner.view.getContext();
						UMEventArgs ea = UMEventArgs.obtain(activity);
						activity.run(ctl
								.getProperty(ThirdControl.ON_SWIPE_UP), ea,
								owner.view);
						isMove = true;
						result = true;
					}
				} else {

					if (endY - startY > distance && !TextUtils.isEmpty(ctl.getProperty(ThirdControl.ON_SWIPE_DOWN))) {
						if (Math.abs(startY - endY) < Math.abs(startX - endX)) {

						} else {
							UMActivity activity = (UMActivity) owner.view.getContext();
							UMEventArgs ea = UMEventArgs.obtain(activity);
							activity.run(ctl.getProperty(ThirdControl.ON_SWIPE_DOWN),
									ea, owner.view);
							isMove = true;
							result = true;
						}
					} else {
						// A fling that matches no remaining direction, or lacks the needed
						// handler, is still reported as handled.
						result = true;
					}

				}
			}
		}
		
		return result;
	}
	
}
