package com.selrivo.youpu.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * WebView that reports a short, motionless tap to OnDownClickListener while keeping normal WebView
 * touch handling.
 */
public class MyWebView extends WebView {

    long thisEventTime;
    long lastDownTime;
    long longPressTime;
    float lastX;
    float lastY;
    float thisX;
    float thisY;
    private boolean isLongPressed;
    private OnDownClickListener listener;

    public MyWebView(Context context) {
        super(context);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            /**
             * 记录按下的位置(X,Y坐标)
             */
            lastX = ev.getX();
            lastY = ev.getY();
            // On ACTION_DOWN the down time marks the start of the gesture, in uptime milliseconds.
            lastDownTime = ev.getDownTime();

        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            /**
             * 记录抬起时的位置(X,Y坐标)
             */
            thisX = ev.getX();
            thisY = ev.getY();

            /**
             * 记录结束时的时间（毫秒数）
             */

            thisEventTime = ev.getEventTime();

            /**
             * 捕获长按事件
             */
            isLongPressed = isLongPressed(lastX, lastY, thisX, thisY, lastDownTime, thisEventTime,
                    500);

            /**
             * 当不是长按且按下与抬起位置相同时，视为点击
             */
            if (!isLongPressed && 0 == lastX - thisX && 0 == lastY - thisY) {
                // The listener's return value is ignored, and the event still reaches the WebView,
                // so links and scrolling keep working. Taps before a listener is set are not
                // reported.
                if (listener != null) {
                    listener.click();
                }
                return super.onTouchEvent(ev);
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 判断是否为长按：X、Y轴上的位移都不超过15，且按下时长不少于longPressTime
     *
     * @param x1 ，按下时的X坐标
     * @param y1 ，按下时的Y坐标
     * @param x2 ，起来时的X坐标
     * @param y2 , 起来时的Y坐标
     * @param t1 ，按下时的时间
     * @param t2 ，起来时的时间
     * @param longPressTime ，长按的最短时长
     * @return 是否为长按
     */
    private boolean isLongPressed(float x1, float y1, float x2, float y2, long t1, long t2,
            long longPressTime) {
        float x = Math.abs(x2 - x1);
        float y = Math.abs(y2 - y1);

        // Coordinates are in pixels. A touch that moves 10px and is held 600ms counts as a long
        // press; one held 400ms does not.
        if (x <= 15 && y <= 15) {
            long eventDownTime = t2 - t1;
            if (eventDownTime >= longPressTime)
                return true;
        }

        return false;
    }

    public void setOnDownClickListener(OnDownClickListener listener) {
        this.listener = listener;
    }

    public interface OnDownClickListener {
        boolean click();
    }
}
