package com.galnovex.chaoke.base.esn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A list whose rows slide left to show buttons on their right (e.g. delete). A row's layout is
 * wider than the list by the right view width; sliding scrolls the row. Rows open past half of that
 * width on release, and at most one row is open.
 */
public class SwipeListView extends ListView {

    private int mRightViewWidth;
    private boolean mHiddenRight;
    private boolean mHeaderViewCanSwipe = true;
    private int[] mUnswipeablePositions = new int[0];
    private HiddenFinishListener mHiddenFinishListener;

    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private boolean mSwiping;
    private View mTouchedRow;
    private View mOpenRow;

    /**
     * Told when an open row has closed again.
     */
    public interface HiddenFinishListener {
        void onHiddenFinish();
    }

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setRightViewWidth(int width) {
        mRightViewWidth = width;
    }

    /**
     * True turns sliding off for every row.
     */
    public void setHiddenRight(boolean hiddenRight) {
        mHiddenRight = hiddenRight;
    }

    public void setHeaderViewCanSwipe(boolean canSwipe) {
        mHeaderViewCanSwipe = canSwipe;
    }

    /**
     * Rows at these adapter positions (e.g. section headers) do not slide.
     */
    public void isHiddenRight(int[] positions) {
        mUnswipeablePositions = positions == null ? new int[0] : positions;
    }

    public void setOnHiddenFinishListener(HiddenFinishListener listener) {
        mHiddenFinishListener = listener;
    }

    /**
     * Closes the row at this adapter position, if it shows.
     */
    public void hiddenRight(int position) {
        View row = getChildAt(position + getHeaderViewsCount() - getFirstVisiblePosition());
        if (row != null) {
            closeRow(row);
        }
    }

    public void hideCurrentItemRight() {
        if (mOpenRow != null) {
            closeRow(mOpenRow);
        }
    }

    private void closeRow(View row) {
        boolean wasOpen = row.getScrollX() != 0;
        row.scrollTo(0, 0);
        if (row == mOpenRow) {
            mOpenRow = null;
        }
        if (wasOpen && mHiddenFinishListener != null) {
            mHiddenFinishListener.onHiddenFinish();
        }
    }

    private boolean canSwipe(int position) {
        if (mHiddenRight || mRightViewWidth <= 0 || position == INVALID_POSITION) {
            return false;
        }
        if (!mHeaderViewCanSwipe && position < getHeaderViewsCount()) {
            return false;
        }
        int adapterPosition = position - getHeaderViewsCount();
        for (int p : mUnswipeablePositions) {
            if (p == adapterPosition) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mSwiping = false;
                int position = pointToPosition((int) mDownX, (int) mDownY);
                mTouchedRow = canSwipe(position) ? getChildAt(position - getFirstVisiblePosition()) : null;
                if (mOpenRow != null && mOpenRow != mTouchedRow) {
                    closeRow(mOpenRow);
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                if (mTouchedRow != null && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    mSwiping = true;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mSwiping && mTouchedRow != null && ev.getAction() == MotionEvent.ACTION_MOVE) {
            float dx = ev.getX() - mDownX;
            if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                mSwiping = true;
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
            }
        }
        if (!mSwiping || mTouchedRow == null) {
            return super.onTouchEvent(ev);
        }
        int base = mTouchedRow == mOpenRow ? mRightViewWidth : 0;
        int x = Math.max(0, Math.min(mRightViewWidth, base + (int) (mDownX - ev.getX())));
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                mTouchedRow.scrollTo(x, 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mSwiping = false;
                if (x > mRightViewWidth / 2) {
                    mTouchedRow.scrollTo(mRightViewWidth, 0);
                    mOpenRow = mTouchedRow;
                } else {
                    mOpenRow = mTouchedRow;
                    closeRow(mTouchedRow);
                }
                return true;
            default:
                return true;
        }
    }
}
