/*
 * Pages horizontally between its children, each one view-width wide, by scrolling the layout so
 * that screen n sits at scrollX n × width. onInterceptTouchEvent takes a gesture from the children
 * once it moves past the touch slop, or when it starts while a scroll animation is running.
 * onTouchEvent then either drags the content or, in dynamic style, fires next/previous events
 * through mControl. On release it flicks or snaps to a screen. Snaps animate through the Scroller,
 * which computeScroll advances each frame, and they repaint the dot images, so setImgviewList must
 * supply a dot per child before any snap.
 */
package com.galnovex.uap.um.control.viewflipper;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.control.UMViewFlipper;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.third.ThirdControl;

import java.util.List;

public class InnerXiaochjViewFlipper extends LinearLayout implements UMControl {

	/**
	 * Drives the 300 ms snap animation. computeScroll reads its position each frame, and
	 * ACTION_DOWN aborts it so a new touch stops the page where it is.
	 */
	private Scroller mScroller;
	public static final String NEXT_FLIPPER = "onnextflipper";
	public static final String PREVIOUS_FLIPPER = "onpreviousflipper";
	public enum state{stative,dynamic}
	/**
	 * stative drags the pages with the finger; dynamic leaves the pages still and only fires
	 * next/previous events. It is set through the flippertype property.
	 */
	public state flipperStyle = state.stative;
	private int mDefaultScreen = 0;
	private VelocityTracker mVelocityTracker;
	/**
	 * Index of the screen the layout rests on or is snapping to; onMeasure uses it to realign the
	 * scroll when the width changes.
	 */
	private int mCurScreen;
	/**
	 * Each flag allows one next or previous event per gesture: firing an event clears its flag,
	 * and endGesture sets both back.
	 */
	boolean eventNextListener = true;
	boolean eventPreListener = true;
	/**
	 * 0 while idle and 1 once this view owns the drag; onInterceptTouchEvent sets it, and
	 * endGesture or an intercepted ACTION_UP clears it.
	 */
	private int mTouchState = 0;
	private float mLastMotionX;
	private float mLastMotionY;
	/**
	 * The x of the gesture's first handled event, or the sentinel -1027.0f while none has been
	 * recorded; the release uses it to measure total travel.
	 */
	private float firstX = -1027.0f;
	protected ThirdControl mControl;

	private int mTouchSlop;
	/**
	 * Dot images, one per screen index, which snapToScreen repaints; they are read by index up to
	 * the child count.
	 */
	private List<ImageView> imgviewList;

	
	public InnerXiaochjViewFlipper(Context context) {
		super(context);
		mControl = new ThirdControl(this);
		mScroller = new Scroller(context);
		mCurScreen = mDefaultScreen;
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int count = getChildCount();
		// Every child gets the parent's own specs, so each one is measured to the full width of
		// the flipper.
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
		// Keeps the current screen aligned after a size change: at width 480 with mCurScreen 2,
		// the scroll becomes 960.
		scrollTo(mCurScreen * width, 0);
	}

	public void snapToDestination() {
		final int screenWidth = getWidth();
		// Rounds to the nearest screen by adding half a width before dividing: at width 480,
		// scrollX 700 gives 940 / 480 = 1 and scrollX 730 gives 970 / 480 = 2.
		final int destScreen = (getScrollX() + screenWidth / 2) / screenWidth;
		snapToScreen(destScreen);
	}

	public void snapToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		// If the page already rests exactly on the clamped target, nothing changes: there is no
		// animation, no mCurScreen update and no dot repaint.
		if (getScrollX() != (whichScreen * getWidth())) {
			final int delta = whichScreen * getWidth() - getScrollX();
			mScroller.startScroll(getScrollX(), 0, delta , 0,
					300);
			mCurScreen = whichScreen;
			// All dots are reset first, and then only the target's dot is marked current.
			for (int i = 0; i < getChildCount(); i++) {
				imgviewList.get(i).setImageDrawable(UMViewFlipper.dotothers);
			}

			imgviewList.get(whichScreen).setImageDrawable(
					UMViewFlipper.dotcurrent);
			invalidate();
		}

	}

	/**
	 * Jumps straight to a clamped screen with no animation and leaves the dot images untouched.
	 */
	public void setToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		mCurScreen = whichScreen;
		scrollTo(whichScreen * getWidth(), 0);
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset stays true until the animation ends, and postInvalidate requests
		// another frame so that this method runs again.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// One tracker serves each gesture: it is obtained on the gesture's first event and
		// recycled in endGesture.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);

		final int action = event.getAction();
		final float x = event.getX();
		final float y = event.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			Log.d("viewfliper", "stop animation");
			mScroller.abortAnimation();
			mLastMotionX = x;
			firstX=x;
			mLastMotionY = y;
			Log.d("viewfliper", "downed" + x + ":" + y);
			break;
		case MotionEvent.ACTION_MOVE:
			// When onInterceptTouchEvent takes the gesture on a move, the down event has already
			// gone to a child, so this method first sees ACTION_MOVE and this sentinel check
			// starts the gesture here instead.
			if(firstX==-1027.0f){
				Log.d("viewfliper", "stop animation");
				mScroller.abortAnimation();
				mLastMotionX = x;
				firstX=x;
				mLastMotionY = y;
			}
			// Each delta is the previous position minus the current one, so moving the finger left
			// gives a positive deltaX, and scrollBy moves the content left with it.
			final int deltaX = (int) (mLastMotionX - x);
			final int deltaY = (int) (mLastMotionY - y);
			Log.d("viewfliper", "xx=" + deltaX + ":" + deltaY);
			mLastMotionX = x;
			mLastMotionY = y;
			if(flipperStyle!=state.dynamic){
				// The drag follows the finger only while one event moves it under 50 px vertically.
				if (Math.abs(deltaY) < 50) {
					Log.d("viewfliper", "scrollby");
					scrollBy(deltaX, 0);
				}
			}else{
				if(flipperStyle==state.dynamic){
					Log.d("viewfliper", "dynamic");
					// A single move event must travel over 30 px left (next) or right (previous),
					// and the flags keep each event to once per gesture.
					if(deltaX>30&&Math.abs(deltaY) < 50){
						if(eventNextListener){
							mControl.onEvent(InnerXiaochjViewFlipper.NEXT_FLIPPER,this, null);
							eventNextListener=false;
						}
						
					}
					else if (deltaX<-30&&Math.abs(deltaY) < 50) {
						if(eventPreListener){
							mControl.onEvent(InnerXiaochjViewFlipper.PREVIOUS_FLIPPER,this, null);
							eventPreListener=false;
						}
						
					}
						
				}
				
			}
			
			break;

		case MotionEvent.ACTION_UP:
			final VelocityTracker velocityTracker = mVelocityTracker;
			final int deltaXX = (int) (x - mLastMotionX);
			// A unit of 1000 gives the velocity in pixels per second, the unit the 30 px/s
			// thresholds below use.
			velocityTracker.computeCurrentVelocity(1000);

			int velocityX = (int) velocityTracker.getXVelocity();
			final int deltaXXMove=(int)(x-firstX);
			// A flick needs both a speed over 30 px/s and over 70 px of travel from the first
			// touch, and its event must not have fired already during a dynamic-style move. A
			// positive velocity (finger moving right) goes back one screen. Anything less snaps to
			// the nearest screen.
			if (eventPreListener && velocityX > 30 && mCurScreen > 0 && Math.abs(deltaXXMove)>70) {
				// The snap runs before the event, so listeners reading getmCurScreen see the
				// target index whenever the page had to move.
				snapToScreen(mCurScreen-1);
				mControl.onEvent(InnerXiaochjViewFlipper.PREVIOUS_FLIPPER,this, null);
			}
			else if (eventNextListener && velocityX < -30
					&& mCurScreen < getChildCount() - 1 && Math.abs(deltaXXMove)>70) {
				snapToScreen(mCurScreen+1);
				mControl.onEvent(InnerXiaochjViewFlipper.NEXT_FLIPPER,this, null);
			}
			else
				snapToDestination();
			endGesture();
			break;
		case MotionEvent.ACTION_CANCEL:
			snapToDestination();
			endGesture();
			break;
		}

		return true;

	}

	/**
	 * Readies the view for the next gesture: both events are allowed again, the tracker is
	 * released, and the drag state and first-touch sentinel are restored.
	 */
	private void endGesture() {
		eventNextListener=true;
		eventPreListener=true;

		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}

		mTouchState = 0;
		//重置
		firstX=-1027.0f;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		// Once a drag is under way, every later move goes straight to onTouchEvent without the
		// slop check.
		if ((action == MotionEvent.ACTION_MOVE)
				&& (mTouchState != 0)) {
			return true;
		}

		final float x = ev.getX();
		final float y = ev.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			mLastMotionY = y;
			// A down during a running snap is taken at once, so onTouchEvent receives it and stops
			// the page mid-animation.
			mTouchState = mScroller.isFinished() ? 0 : 1;
			break;
		case MotionEvent.ACTION_MOVE:
			final int xDiff = (int) Math.abs(mLastMotionX - x);

			// Only horizontal travel beyond the platform touch slop claims the gesture; vertical
			// moves stay with the children.
			if (xDiff > mTouchSlop) {
				mTouchState = 1;
			}

			break;
		case MotionEvent.ACTION_UP:
			mTouchState = 0;
			break;
		}

		return mTouchState != 0;
	}

	@Override
	public void addView(View child) {
		super.addView(child);
	}

	public ThirdControl getmControl() {
		return mControl;
	}

	public void setmControl(ThirdControl mControl) {
		this.mControl = mControl;
	}

	@Override
	public void setProperty(String propName, String propValue) {
		// viewindex jumps without animation, and a value that fails to parse falls back to screen
		// 0. This property is not passed on to mControl.
		if (propName.equalsIgnoreCase("viewindex")) {
			try{
				setToScreen(Integer.parseInt(propValue));
			}catch(Exception e){
				setToScreen(0);
			}
			}
		else {
			// An unrecognised flippertype value leaves the style unchanged. Every property except
			// viewindex, flippertype included, is also handed to mControl.
			if (propName.equalsIgnoreCase("flippertype")) {
				if(propValue.equalsIgnoreCase("stative"))
					flipperStyle=state.stative;
				else if(propValue.equalsIgnoreCase("dynamic"))
					flipperStyle=state.dynamic;
			}
			// 還需要調用mcontrol的設置
			mControl.setProperty(propName, propValue);
		}
	}

	@Override
	public void setEvent(String eventName, OnEventListener screen) {
		mControl.setEvent(eventName, screen);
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
	public String getProperty(String key) {
		return mControl.getProperty(key);
		
	}

	@Override
	public void setProperty(UMAttributeSet set) {
		mControl.setProperty(set);
		
	}

	public int getmCurScreen() {
		return mCurScreen;
	}

	public void setImgviewList(List<ImageView> viewList) {
		this.imgviewList = viewList;
	}

	@Override
	public String getAllProperty() {
		return mControl.toString();
	}
}
