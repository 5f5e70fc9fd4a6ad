/*
 * Extends the platform Gallery so that each fling moves one item by being replayed as a left or
 * right arrow key, and taps on an item go to a position callback instead of the Gallery's own
 * item-click path. Every constructor turns on static child transformations, but the override
 * returns the base result unchanged. The first size change fixes the layout width to the measured
 * width. A caller registers an IOnItemClickListener through setOnItemClickListener to receive
 * tapped adapter positions.
 */
package com.galnovex.chaoke.base.esn.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

public class TransGallery extends Gallery {
    private int mPaddingLeft;

    private int mWidth;

    private Camera mCamera = new Camera();
    
    /**
     * Becomes true after the first onSizeChanged, so later size changes no longer rewrite the
     * layout width.
     */
    private boolean flag;
    
    IOnItemClickListener mListener;

    public TransGallery(Context context) {
        super(context);
        this.setStaticTransformationsEnabled(true);
    }

    public TransGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setStaticTransformationsEnabled(true);
    }

    public TransGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setStaticTransformationsEnabled(true);
    }

    private void setAttributesValue(Context ctx, AttributeSet attrs) {
        // Reads only the platform paddingLeft attribute, defaulting to 0 when absent; the
        // TypedArray is recycled right after.
        TypedArray a = ctx.obtainStyledAttributes(attrs, new int[] { android.R.attr.paddingLeft });
        mPaddingLeft = a.getDimensionPixelSize(0, 0);
        a.recycle();
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        return super.getChildStaticTransformation(child, t);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only the first call copies w into the layout params; for example, a first width of 720
        // stays 720 on later resizes.
        if(!flag){
        mWidth = w;
        getLayoutParams().width = mWidth;
        flag = true;
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * True when the second event lies right of the first, for example e1 at x=100 and e2 at x=300;
     * onFling then sends the left key.
     */
    private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {

        return e2.getX() > e1.getX();

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // 此处可添加触发创建，view 点击事件
    	 
    	 int mDownTouchPosition = pointToPosition((int)e.getX(), (int)e.getY());
    	Log.i("Listener", "mDownTouchPosition = "+mDownTouchPosition);
    	if(mListener!=null&&mDownTouchPosition>=0){
    		mListener.onItemClick(mDownTouchPosition);
    	}
    	  // The base onSingleTapUp is never called, so the Gallery's own selection and item-click
    	  // handling does not run for taps.
    	  return false;  
    }

    
    /**
     * @param mListener 设置回调
     */
    public void setOnItemClickListener(IOnItemClickListener mListener) {
        this.mListener = mListener;
    }

    public interface IOnItemClickListener {
        public void onItemClick(int position);
    }
    
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        // Velocity is ignored: any fling steps through onKeyDown exactly as one arrow-key press
        // would, instead of the usual momentum scroll.
        if (isScrollingLeft(e1, e2)) { // 检查是否往左滑动

            onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);

        } else { // 检查是否往右滑动

            onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);

        }

        return true;

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

}
