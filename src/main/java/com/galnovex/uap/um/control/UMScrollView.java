/*
 * A vertical scroll container that can wrap its content in a horizontal scroll view, giving
 * scrolling in both directions. Each constructor builds the inner horizontal view, and the
 * hscrollenabled property decides whether addView routes the child through it, so that property
 * must be set before the child is added. Touch interception, scroll-bar fading and jumps to the
 * top or bottom are set through setProperty. Init, setup, events, attribute sets and property
 * reads go to a ThirdControl bound to this view.
 */
package com.galnovex.uap.um.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.third.ThirdControl;

public class UMScrollView extends ScrollView implements UMControl {
    private HorizontalScrollView hs = null;

    /**
     * Returning zero stops the view from scrolling by itself to bring a focused or requested child
     * rectangle on screen.
     */
    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        return 0;

    }

    public UMScrollView(Context context) {
        super(context);
        initScroll();
    }

    public UMScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroll();
    }

    public UMScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScroll();
    }

    private boolean mInterceptTouchEvent = true;

    /**
     * When interception is turned off this returns false, so the scroll view never claims a drag
     * and every touch stays with the children.
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mInterceptTouchEvent)
            return super.onInterceptTouchEvent(ev);
        else
            return mInterceptTouchEvent;
    }

    @SuppressLint("NewApi")
    private void initScroll() {
        // The inner view fills this one and stretches its content to its width. Its own scroll bar
        // is hidden, and over-scroll effects are turned off on both views where the API level
        // allows.
        hs = new HorizontalScrollView(getContext());
        hs.setHorizontalScrollBarEnabled(false);
        hs.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        hs.setFillViewport(true);
        int sdk = android.os.Build.VERSION.SDK_INT;
        if (sdk >= 9) { // 在  Build.VERSION_CODES.GINGERBREAD Build.VERSION_CODES.GINGERBREAD = 9
            hs.setOverScrollMode(OVER_SCROLL_NEVER);
            setOverScrollMode(OVER_SCROLL_NEVER);
        }
    }

    @Override
    public void addView(View child) {
        // The child must carry layout params. MATCH_PARENT sizes are replaced by this view's own
        // layout height and width, so this view needs its params set first.
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params.height == ViewGroup.LayoutParams.MATCH_PARENT) {
            params.height = this.getLayoutParams().height;
        }
        if (params.width == ViewGroup.LayoutParams.MATCH_PARENT) {
            params.width = this.getLayoutParams().width;
        }
        // In sliding style the child sits inside the horizontal view, and only that wrapper is
        // added here.
        if (sliding_style) {
            hs.addView(child);
            super.addView(hs);
        } else {
            super.addView(child);
        }
    }

    public boolean sliding_style = false;

    public void setProperty(String key, String value) {
        // Keys are tested one after another, and any InterceptTouch value except "false" turns
        // interception on.
        if (key.equalsIgnoreCase("InterceptTouch"))
            mInterceptTouchEvent = !(value.equals("false"));
        if (key.equalsIgnoreCase("hscrollenabled")) {
            //disabled：不使用水平滚动容器；auto：使用水平滚动容器，滚动条自动隐藏；always：使用水平滚动容器，滚动条始终显示
            if (value.equalsIgnoreCase("disabled")) {
                sliding_style = false;
            }
            if (value.equalsIgnoreCase("auto")) {
                hs.setScrollbarFadingEnabled(true);
                sliding_style = true;
            }
            if (value.equalsIgnoreCase("always")) {
                hs.setScrollbarFadingEnabled(false);
                sliding_style = true;
            }
        }

        if (key.equalsIgnoreCase("vscrollenabled")) {
            //disabled：不做处理；auto：滚动条自动隐藏；always：滚动条始终显示
            if (value.equalsIgnoreCase("disabled")) {
            }
            if (value.equalsIgnoreCase("auto")) {
                this.setScrollbarFadingEnabled(true);
            }
            if (value.equalsIgnoreCase("always")) {
                this.setScrollbarFadingEnabled(false);
            }
        }

        // Scrolling is posted to run after pending layout, so the full content extent is used.
        // Values other than start and end do nothing.
        if (key.equalsIgnoreCase("scrollTo")) {
            if (value.equalsIgnoreCase("start")) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        UMScrollView.this.fullScroll(UMScrollView.FOCUS_UP);
                    }
                });
            } else if (value.equalsIgnoreCase("end")) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        UMScrollView.this.fullScroll(UMScrollView.FOCUS_DOWN);
                    }
                });
            }
        } else
            mControl.setProperty(key, value);
    }

    protected ThirdControl mControl = new ThirdControl(this);

    public void init() {
        mControl.init();
    }

    public void setup() {
        mControl.setup();
    }

    public void setProperty(UMAttributeSet attrs) {
        mControl.setProperty(attrs);
    }

    public void setEvent(String eventCode, OnEventListener handler) {
        mControl.setEvent(eventCode, handler);
    }

    public String getProperty(String property) {
        return mControl.getProperty(property);
    }

    /**
     * Returns the ThirdControl's string form as the full property listing.
     */
    public String getAllProperty() {
        return mControl.toString();
    }

}
