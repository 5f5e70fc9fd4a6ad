// Stand-in for DragSortListView: a ListView where, with dragging enabled, a long press picks an item up and letting go over another row hands both positions to the drop listener.
package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListView;

public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    private DropListener mDropListener;
    private boolean mDragEnabled = true;
    private boolean mDragging;
    private int mDragFrom = INVALID_POSITION;
    private final GestureDetector mDetector;

    public DragSortListView(Context context) {
        this(context, null);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                int position = pointToPosition((int) e.getX(), (int) e.getY());
                if (mDragEnabled && position != INVALID_POSITION) {
                    mDragging = true;
                    mDragFrom = position;
                }
            }
        });
    }

    public void setDropListener(DropListener listener) {
        mDropListener = listener;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
        if (!enabled) {
            mDragging = false;
        }
    }

    public boolean isDragEnabled() {
        return mDragEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        mDetector.onTouchEvent(ev);
        return mDragging || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        mDetector.onTouchEvent(ev);
        if (!mDragging) {
            return super.onTouchEvent(ev);
        }
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_UP) {
            mDragging = false;
            int to = pointToPosition((int) ev.getX(), (int) ev.getY());
            if (to == INVALID_POSITION) {
                to = ev.getY() < 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
            }
            int headers = getHeaderViewsCount();
            int items = getCount() - headers - getFooterViewsCount();
            int from = mDragFrom - headers;
            to = Math.max(0, Math.min(items - 1, to - headers));
            if (mDropListener != null && from >= 0 && from < items && from != to) {
                mDropListener.drop(from, to);
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            mDragging = false;
        }
        return true;
    }
}
