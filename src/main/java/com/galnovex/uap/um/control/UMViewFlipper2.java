/*
 * A frame that stacks a ViewFlipper under a bottom-centred row of small dot images, one dot per
 * page, and turns pages on horizontal flings or on large single scroll steps. Touches on the
 * flipper and on the frame reach one GestureDetector, with this view as its listener. onFling
 * picks a direction, sets push animations in stative style, moves currentImg with wraparound,
 * redraws the dots and reports onnextflipper or onpreviousflipper through ThirdControl. The
 * one-argument addView puts each child into the flipper and appends a dot, so dot and child
 * positions share indexes. Dot images are loaded per instance.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.third.ThirdControl;
import com.galnovex.uap.um.util.BitmapUtil;
import com.galnovex.uap.um.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class UMViewFlipper2 extends FrameLayout implements
		GestureDetector.OnGestureListener, View.OnTouchListener, UMControl{
	
	/**
	 * isfling starts true. A fling clears it, and onInterceptTouchEvent then intercepts one event
	 * and sets it back to true.
	 */
	private boolean fling,isfling = true;
	/**
	 * While false, flings still redraw the current dot and fire their events, but neither the page
	 * nor currentImg changes.
	 */
	private boolean canFlip = true;
	private Context mContext = null;
	ThirdControl mControl = new ThirdControl(this);
	private ViewFlipper vf = null;
	private LinearLayout ll = null;
	/**
	 * Holds one dot per flipper child, in the same order. Its indexes are used directly as child
	 * indexes.
	 */
	private List<ImageView> imgviewList = null;
	/**
	 * This is the index of the dot drawn as current. onFling and markCurrentDot keep it in step
	 * with the displayed child.
	 */
	private int currentImg = 0;
	private static final String NEXT_FLIPPER = "onnextflipper";
	private static final String PREVIOUS_FLIPPER = "onpreviousflipper";
	private GestureDetector mGestureDetector = null;
	/**
	 * Pending index of this instance. setDisplayedView sets it, the next fling uses it as the dot
	 * position, and the fling then resets it to -1.
	 */
	private int index = -1;
	Drawable dotcurrent = BitmapUtil.getDrawableFromSrc("", "flipper_dotcurrent.png");
	Drawable dotothers = BitmapUtil.getDrawableFromSrc("", "flipper_dotothers.png");
	
	public enum state{
		stative,//静态的flipper
		dynamic//动态的flipper
	}
	/**
	 * In stative style dots are drawn with the two drawables and pages slide with push animations.
	 * In dynamic style, onFling sets dot alpha to 0 and stops auto flipping at the ends.
	 */
	public state flipperStyle = state.stative;
	
	public UMViewFlipper2(Context context) {
		super(context);
		this.mContext = context;
		// initVf runs in every constructor. The attribute constructors set up vf, the dot list
		// and the gesture detector the same way.
		initVf(mContext);
	}

	public UMViewFlipper2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		initVf(mContext);
	}

	public UMViewFlipper2(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initVf(mContext);
	}

	/**
	 * The two-argument addView calls go to FrameLayout itself, not to the one-argument override
	 * that would route views into the flipper. The dot row is added second, so it draws on top of
	 * the flipper, centred at the bottom with a 30 px margin.
	 */
	private void initVf(Context context) {
		vf = new ViewFlipper(context);
		ll = new LinearLayout(context);
		LayoutParams LP_MF_WC = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		LayoutParams LP_WC_WC = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		LP_WC_WC.gravity = Gravity.CENTER | Gravity.BOTTOM;
		LP_WC_WC.bottomMargin = 30;
		ll.setOrientation(LinearLayout.HORIZONTAL);	
		ll.setGravity(Gravity.CENTER);
		imgviewList = new ArrayList<ImageView>();
		mGestureDetector = new GestureDetector(this);
		vf.setOnTouchListener(this);
		// With the flipper clickable, its own onTouchEvent claims ACTION_DOWN when the detector
		// returns false. That way the later move and up events still reach the touch listener and
		// a fling can be recognised.
		vf.setClickable(true);
		addView(vf, LP_MF_WC);
		addView(ll, LP_WC_WC);
	}
	
	public boolean onTouch(View v, MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}
	
	@Override//flip
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
		float oldX = e1.getX();
		float newX = e2.getX();
		float shift = 60.0f;
		float ShifY = 50.0f;
		// A fling counts as next when the finger moved more than 60 px left and less than 50 px
		// vertically. For example, x 300 to 200 with y changing by 10 gives 100 > 60, so the next
		// page shows.
		if(oldX - newX > shift && Math.abs(e1.getY() - e2.getY()) < ShifY){
			if(flipperStyle == state.dynamic){
				imgviewList.get(currentImg).setAlpha(0);
			}else{
				// A pending index left by setDisplayedView replaces currentImg, so the dot that
				// gets cleared is the one setDisplayedView marked.
				if(index >= 0){
					currentImg = index;
					imgviewList.get(currentImg).setImageDrawable(dotothers);
				}else{
					imgviewList.get(currentImg).setImageDrawable(dotothers);
				}
			}
			if(flipperStyle != state.dynamic){
				vf.setInAnimation(getContext(), ResourceUtil.getAnimId(getContext(), "push_left_in"));
				vf.setOutAnimation(getContext(), ResourceUtil.getAnimId(getContext(), "push_left_out"));
			}
			/*
			 * 若为动态的话，如果getDisplayedChild   == 最后一个子View,则从第一个开始，重复
			 */
			if(flipperStyle == state.dynamic){
				// ViewAnimator wraps showNext from the last child to the first. In dynamic style
				// the end only stops auto flipping, and the manual step still wraps.
				if(vf.getDisplayedChild() == vf.getChildCount()-1){
					vf.stopFlipping();
				}
				if(canFlip)
					vf.showNext();
			}else{//如果为静态统一切换
				if(canFlip)
					vf.showNext();
			}
			// The dangling else binds to the inner if, and both are guarded by canFlip. currentImg
			// wraps like the flipper: with 4 dots, 3 becomes 0.
			if(canFlip)
				if(currentImg == imgviewList.size()-1)
					currentImg = 0;
				else
					currentImg++;
			if(flipperStyle == state.dynamic){
				imgviewList.get(currentImg).setAlpha(0);
			}else{
				imgviewList.get(currentImg).setImageDrawable(dotcurrent);
			}
			// This event fires even when canFlip is false and the page did not move.
			mControl.onEvent(NEXT_FLIPPER, this, null);
			fling = true;
			isfling = false;
			// Clearing index means only the first fling after setDisplayedView uses it.
			index = -1;
			return true;
		}else if(newX - oldX > shift && Math.abs(e1.getY() - e2.getY()) < ShifY){
			if(flipperStyle == state.dynamic){
				imgviewList.get(currentImg).setAlpha(0);
			}else{
				if(index >= 0){
					currentImg = index;
					imgviewList.get(currentImg).setImageDrawable(dotothers);
				}else{
					imgviewList.get(currentImg).setImageDrawable(dotothers);
				}
			}
			
			if(flipperStyle != state.dynamic){
				vf.setInAnimation(getContext(), ResourceUtil.getAnimId(getContext(), "push_right_in"));
				vf.setOutAnimation(getContext(), ResourceUtil.getAnimId(getContext(), "push_right_out"));
			}
			if(flipperStyle == state.dynamic){//动态的
				if(vf.getDisplayedChild() == 0){
					vf.stopFlipping();
				}
				if(canFlip)
				vf.showPrevious();
			}else{//如果为静态统一切换
				if(canFlip)
					vf.showPrevious();
			}	
			// With 4 dots, currentImg 0 wraps to 3.
			if(canFlip)
				if(currentImg == 0)
					currentImg = imgviewList.size()-1;
				else
					currentImg--;
			if(flipperStyle == state.dynamic){
				imgviewList.get(currentImg).setAlpha(0);
			}else{
				imgviewList.get(currentImg).setImageDrawable(dotcurrent);
			}
			mControl.onEvent(PREVIOUS_FLIPPER, this, null);
			index = -1;
			fling = true;
			isfling = false;
			return true;
		}
		// Slow, short or diagonal flings return false and consume nothing.
		return false;	
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		if (event.getAction() == event.ACTION_MOVE) {
			return true;
		} else if (event.getAction() == event.ACTION_DOWN) {
			return false;
		} else if (event.getAction() == event.ACTION_UP) {
			return false;
		}
		return false;
	}
	
	/**
	 * Every event reaching the frame goes to the detector before normal dispatch. The frame
	 * reports true whatever its children return, so the parent keeps routing the whole gesture
	 * here.
	 */
	public boolean dispatchTouchEvent(MotionEvent event) {
		mGestureDetector.onTouchEvent(event);
		super.dispatchTouchEvent(event);

			return true;
		
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if(mGestureDetector != null){
			// Children get events normally, except the single event right after a fling, which the
			// frame takes.
			if(!isfling){
				isfling = true;
				return true;
			}
			return false;
		}else{
			return super.onInterceptTouchEvent(event);
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning false makes the detector report ACTION_DOWN as unhandled, which leaves the
		// clickable flipper to claim the gesture.
		vf.setClickable(true);
		return false;
	}
	
	@Override
	public void onLongPress(MotionEvent e) {
		
		
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		Log.v("tag", e1.getX()+"---"+e2.getX()+"---"+distanceX+"---"+distanceY);
		// distanceX is the step since the previous scroll callback and is positive when the finger
		// moves left. A single step over 100 px flips and moves the current dot, unless flipping
		// is disabled.
		if(distanceX  > 100 ){
			if(canFlip){
				vf.showNext();
				markCurrentDot();
			}
		}
		else if(distanceX  <-100){
			if(canFlip){
				vf.showPrevious();
				markCurrentDot();
			}
			
		}
		return true;
	}
	
	/**
	 * currentImg is re-read from the flipper instead of being counted, so it stays right after
	 * jumps such as setDisplayedChild. In stative style every dot is redrawn with exactly one
	 * current, while dynamic style leaves the dots untouched.
	 */
	private void markCurrentDot() {
		currentImg = vf.getDisplayedChild();
		index = -1;
		if(flipperStyle != state.dynamic){
			for(int i = 0;i < imgviewList.size();i++){
				imgviewList.get(i).setImageDrawable(i == currentImg ? dotcurrent : dotothers);
			}
		}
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
		// viewindex returns before reaching ThirdControl. An unparsable value, or an out-of-range
		// index that makes setDisplayedView throw, falls back to the first child without redrawing
		// the dots.
		if (name.equalsIgnoreCase("viewindex")) {
			try {
				setDisplayedView(Integer.parseInt(value));
			} catch (Exception e) {
				index = -1;
				vf.setDisplayedChild(0);
			}
			return;
		}else if(name.equalsIgnoreCase("flippertype")){
			// Other values leave the style as it was, but the name is still forwarded.
			if(value.equalsIgnoreCase("stative")){
				flipperStyle = state.stative;
			}else if(value.equalsIgnoreCase("dynamic")){
				flipperStyle = state.dynamic;
			}
		}else if(name.equalsIgnoreCase("flipperappointed")){
			int child = Integer.parseInt(value);
			View appView = vf.getChildAt(child);
			// If that child is already shown, the early return also skips ThirdControl. A
			// non-numeric value lets NumberFormatException reach the caller.
			if(vf.getCurrentView().equals(appView)){
				return;
			}else{
				vf.setDisplayedChild(child);
				markCurrentDot();
			}
		}
		mControl.setProperty(name, value);
	}

	@Override
	public void setProperty(UMAttributeSet attributes) {
		// Only the value disabled, in any case, clears canFlip, and nothing here sets it back to
		// true. The key is popped before the remaining attributes go to ThirdControl.
		if (attributes.containsKey("disabled")) {
			String disabledStr = attributes.pop("disabled");
			if (disabledStr.equalsIgnoreCase("disabled")) {
				canFlip = false;
			} 
		} 
		mControl.setProperty(attributes);
	}
	
	@Override
	public String getProperty(String name) {
		return mControl.getProperty(name);
	}

	@Override
	public void setEvent(String name, OnEventListener event) {
		mControl.setEvent(name, event);
	}
	
	@Override
	public void addView(View child) {
		vf.addView(child);
		child.setClickable(false);
		ImageView iv = new ImageView(mContext);//容器内容序号指示器图片
		if(flipperStyle != state.dynamic){
			iv.setImageDrawable(dotothers);
		}
		if(vf.getCurrentView().equals(child) && flipperStyle != state.dynamic){
			iv.setImageDrawable(dotcurrent);
		}
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		LinearLayout.LayoutParams LP_8_8 = new LinearLayout.LayoutParams(8, 8);
		LP_8_8.setMargins(4, 4, 4, 4);
		iv.setLayoutParams(LP_8_8);
		ll.addView(iv);
		imgviewList.add(iv);
	}
	
	public View getChildViewAt(int index) {
		if (vf == null) {
			return null;
		} else {
			return vf.getChildAt(index);
		}
	}
	
	/**
	 * currentImg is left unchanged here, and the next fling picks up the stored index instead.
	 * imgviewList.get throws when index or the child count exceeds the dots, for example with
	 * index -1, which the flipper alone would wrap.
	 */
	public void setDisplayedView(int index){
		this.index = index;
		if(vf != null){
			vf.setDisplayedChild(index);
			for(int i = 0;i < vf.getChildCount();i++){
				imgviewList.get(i).setImageDrawable(dotothers);
			}
			imgviewList.get(index).setImageDrawable(dotcurrent);
		} else {
			return;
		}
	}
	
	public View getCurrent(){
		if(vf == null){
			return null;
		}else{
			return vf.getCurrentView();
		}
	}
	
	/**
	 * 这里是给控件库提供接口的
	 */
	@Override
	public String getAllProperty() {
		return mControl.toString();
	}
}
