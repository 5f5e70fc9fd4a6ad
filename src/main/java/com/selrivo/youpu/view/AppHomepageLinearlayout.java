/*
 * A LinearLayout that follows each touch sequence and calls the registered listener's
 * onGestureComplete when an up comes after both a down and at least one move, so taps without
 * movement are ignored. All events still go on to LinearLayout, and its return value is passed
 * through.
 */
package com.selrivo.youpu.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * 监听按下、移动、抬起的完整手势，并回调监听器
 */
public class AppHomepageLinearlayout extends LinearLayout {
    /**
     * These flags describe the current gesture and are cleared on every up.
     */
    private boolean touchDown = false;
    private boolean touchMoved = false;
    private boolean touchReleased = false;

    private OnAppLayoutListener appListener = null;

    public AppHomepageLinearlayout(Context context) {
        super(context);
    }

    public AppHomepageLinearlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppHomepageLinearlayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AppHomepageLinearlayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();
        // Masking strips the pointer-index bits so only the action type is compared. Pointer down
        // and up events fall to the default branch.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchDown = true;
                break;
            case MotionEvent.ACTION_MOVE:
                touchMoved = true;
                break;
            case MotionEvent.ACTION_UP:
                touchReleased = true;
                // touchReleased was just set, so completion depends on the down and move flags.
                if (touchDown && touchMoved && touchReleased) {
                    appListener.onGestureComplete();
                }
                touchDown = touchMoved = touchReleased = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Holds one listener, and a later call replaces the earlier one.
     */
    public void setOnAppLlistener(OnAppLayoutListener listener) {
        appListener = listener;
    }

    public interface OnAppLayoutListener {
        void onGestureComplete();
    }
}
