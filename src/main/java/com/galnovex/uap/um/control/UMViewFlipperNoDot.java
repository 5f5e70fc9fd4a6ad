/*
 * A ViewFlipper without a page indicator that turns pages on horizontal flings and reports each
 * turn through ThirdControl. One GestureDetector, with this view as its listener, receives events
 * from dispatchTouchEvent, onTouch and onTouchEvent. onFling picks a direction, sets a slide-in
 * animation and an 800 ms fade-out, and shows the next or previous child. In dynamic style a fling
 * past either end stops auto flipping and fires no event, while stative style wraps around.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.third.ThirdControl;
import com.galnovex.uap.um.util.ResourceUtil;

/**
 * Android控件ViewFlipper-自己动手规范滑动动画效果
 * 
 * @see android.widget.ViewFlipper
 * @see android.widget.ViewSwitcher
 */
public class UMViewFlipperNoDot extends ViewFlipper implements
		GestureDetector.OnGestureListener, View.OnTouchListener, UMControl{
	public enum state{
		stative,//静态的flipper
		dynamic//动态的flipper
	}
	private static final String NEXT_FLIPPER = "onnextflipper";
	private static final String PREVIOUS_FLIPPER = "onpreviousflipper";
	// 手势检测类.
	private GestureDetector mGestureDetector = null;
	public state flipperStyle = state.stative;
	/**
	 * This holds the attributes and event listeners. onFling reports page turns through it.
	 */
	ThirdControl mControl = new ThirdControl(this);
	// 活动上下文
	private Context context;

	public UMViewFlipperNoDot(Context context) {
		super(context);
		//这里我加上了Context供初始化之用
		this.context = context;
		// Clickable keeps ACTION_DOWN claimed even though onDown returns false, so the rest of the
		// gesture arrives.
		mGestureDetector = new GestureDetector(this);
		setOnTouchListener(this);
		setClickable(true);
	}

	/**
	 * 将触摸事件交给手势检测
	 */
	public boolean onTouch(View v, MotionEvent event) {
			return mGestureDetector.onTouchEvent(event);// 返回手势事件
	}

	// 实现onFling（）方法
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean result = false;
		float oldX = e1.getX();
		float newX = e2.getX();
		float shift = 60.0f;
		float ShifY = 50.0f;
		// A new fade-out is loaded on every fling, stretched to 800 ms, and used as the out
		// animation in both directions.
		Animation anim = AnimationUtils.loadAnimation(getContext(),
				android.R.anim.fade_out);
		anim.setDuration(800);
		// This counts as next when the finger moved more than 60 px left and under 50 px
		// vertically. For example, x 250 to 150 with y changing by 20 turns to the next child.
		if (oldX - newX > shift && Math.abs(e1.getY() - e2.getY()) < ShifY) {
			setInAnimation(getContext(),ResourceUtil.getAnimId(context, "slide_in_right"));
			setOutAnimation(anim);
			/*
			 * 若为动态的话，到达最后一个子View时停止翻页
			 */
			if(flipperStyle == state.dynamic){
				// At the last child, false is returned before any event is fired, so dynamic style
				// does not wrap.
				if(getDisplayedChild() == getChildCount()-1){
					stopFlipping();
					return result;
				}else{
					showNext();
				}
			}else{//如果为静态统一切换
				showNext();
			}
			mControl.onEvent(NEXT_FLIPPER, this, null);
			result = true;
		} else if (newX - oldX > shift
				&& Math.abs(e1.getY() - e2.getY()) < ShifY) {
			setInAnimation(getContext(),
					ResourceUtil.getAnimId(context, "slide_in_left"));
			setOutAnimation(anim);
			if(flipperStyle == state.dynamic){//动态的
				// At child 0, false is returned without showing or firing anything.
				if(getDisplayedChild() == 0){
					stopFlipping();
					return result;
				}else{
					showPrevious();
				}
			}else{//如果为静态统一切换
				showPrevious();
			}
			mControl.onEvent(PREVIOUS_FLIPPER, this, null);
			result = true;
		}
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The superclass handles the event first, but only the detector's answer is returned.
		super.onTouchEvent(event);
		return mGestureDetector.onTouchEvent(event);
	
	}

	/**
	 * The detector sees every event before normal dispatch. Returning true always keeps the whole
	 * gesture coming to this view.
	 */
	public boolean dispatchTouchEvent(MotionEvent event) {
		mGestureDetector.onTouchEvent(event);
		super.dispatchTouchEvent(event);
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		
		return false;
	}
	
	@Override
	public void init() {
		mControl.init();
	}
	
	@Override
	public void setup() {
		mControl.setup();
	}

	@Override
	public void setProperty(String name, String value) {
		 // Only the names flippertype and flipperappointed are acted on here. Unless the early
		 // return fires, every name then reaches ThirdControl.
		 if(name.equalsIgnoreCase("flippertype")){
			if(value.equalsIgnoreCase("stative")){
				flipperStyle = state.stative;
			}else if(value.equalsIgnoreCase("dynamic")){
				flipperStyle = state.dynamic;
			}
		}else if(name.equalsIgnoreCase("flipperappointed")){
			int child = Integer.parseInt(value);
			View appView = getChildAt(child);
			// If the child is already shown, the early return also skips ThirdControl. A
			// non-numeric value lets NumberFormatException reach the caller.
			if(getCurrentView().equals(appView)){
				return;
			}else{
				setDisplayedChild(child);
			}
		}
		mControl.setProperty(name, value);
	}

	@Override
	public void setProperty(UMAttributeSet attributes) {
		mControl.setProperty(attributes);
	}
	
	@Override
	public String getProperty(String name) {
		// This reads the value straight from ThirdControl's attribute map by name.
		return mControl.getAttributes().get(name);
	}

	@Override
	public void setEvent(String name, OnEventListener event) {
		mControl.setEvent(name, event);
	}
	
	
	/**
	 * 这里是给控件库提供接口的
	 */
	@Override
	public String getAllProperty() {
		return mControl.toString();
	}
}
