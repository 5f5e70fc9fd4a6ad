/*
 * A RecyclerView with the same gesture tracking: a down, at least one move, then an up on this
 * view calls the registered listener's onGestureComplete. It also clears the flags on cancel, and
 * returns true when RecyclerView's own touch handling throws. resetItemAnimator switches off item
 * animations by zeroing the four durations and disabling change animations.
 */
package com.selrivo.youpu.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 监听按下、移动、抬起的完整手势，并回调监听器
 */
public class AppHomepageRecylerView extends RecyclerView {

    private boolean touchDown = false;
    private boolean touchMoved = false;
    private boolean touchReleased = false;

    private OnAppRecyclerListener appListener = null;

    public AppHomepageRecylerView(Context context) {
        super(context);
    }

    public AppHomepageRecylerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AppHomepageRecylerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();
        // Masking leaves only the action type, so pointer down and up events fall to the default
        // branch.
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
                // The flags reset after every up so each gesture starts fresh. A cancel resets
                // them as well.
                touchDown = touchMoved = touchReleased = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                touchDown = touchMoved = touchReleased = false;
                break;
            default:
                break;
        }

        // Defaults to true, so the event counts as consumed if super.onTouchEvent throws. The
        // exception is discarded.
        boolean isTouch = true;
        try {
            isTouch = super.onTouchEvent(event);
        } catch (Exception e) {
        }

        return isTouch;
    }

    /**
     * Holds one listener, and a later call replaces the earlier one.
     */
    public void setOnAppRlistener(OnAppRecyclerListener listener) {
        appListener = listener;
    }

    public interface OnAppRecyclerListener {
        void onGestureComplete();
    }

    // 将条目动画时长置为0并关闭变更动画
    public void resetItemAnimator() {
        // Requires a non-null item animator that is a SimpleItemAnimator for the cast below, such
        // as RecyclerView's default one.
        getItemAnimator().setAddDuration(0L);
        getItemAnimator().setChangeDuration(0L);
        getItemAnimator().setMoveDuration(0L);
        getItemAnimator().setRemoveDuration(0L);
        ((SimpleItemAnimator) getItemAnimator()).setSupportsChangeAnimations(false);
    }
}
