package com.galnovex.chaoke.base.esn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ViewFlipper;

/**
 * The guide pages of the first start: a fling left shows the next page, a fling right the previous
 * one, and a fling left on the last page finishes the guide.
 */
public class AdView extends ViewFlipper {

    /**
     * Told after the displayed page changed.
     */
    public interface OnFlipperListener {
        void onShowPrevious();

        void onShowNext();
    }

    public interface OnFinishListener {
        void onFinish();
    }

    private OnFlipperListener mFlipperListener;
    private OnFinishListener mFinishListener;
    private GestureDetector mGesture;

    public AdView(Context context) {
        super(context);
        init(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null || e2 == null || Math.abs(e2.getX() - e1.getX()) < Math.abs(e2.getY() - e1.getY())) {
                    return false;
                }
                if (e2.getX() < e1.getX()) {
                    next();
                } else {
                    previous();
                }
                return true;
            }
        });
    }

    private void next() {
        if (getDisplayedChild() >= getChildCount() - 1) {
            if (mFinishListener != null) {
                mFinishListener.onFinish();
            }
            return;
        }
        showNext();
        if (mFlipperListener != null) {
            mFlipperListener.onShowNext();
        }
    }

    private void previous() {
        if (getDisplayedChild() <= 0) {
            return;
        }
        showPrevious();
        if (mFlipperListener != null) {
            mFlipperListener.onShowPrevious();
        }
    }

    public void setOnFlipperListener(OnFlipperListener listener) {
        mFlipperListener = listener;
    }

    public void setOnFinishListener(OnFinishListener listener) {
        mFinishListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGesture.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        mGesture.onTouchEvent(ev);
        return super.onInterceptTouchEvent(ev);
    }
}
