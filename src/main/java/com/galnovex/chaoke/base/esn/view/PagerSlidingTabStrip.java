package com.galnovex.chaoke.base.esn.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab titles over a ViewPager, one per page (the adapter's page titles), with an indicator line
 * under the current one. Tapping a title turns to its page; turning pages moves the indicator.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout mTabs;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mPager;
    private ViewPager.OnPageChangeListener mDelegate;

    private int mCurrentPosition;
    private float mCurrentOffset;
    private int mOldPosition = -1;

    private boolean mShouldExpand;
    private boolean mFadeEnabled;
    private boolean mShowMaxLength;
    private int mMaxEms = -1;
    private int mDividerColor = Color.TRANSPARENT;
    private int mIndicatorHeight = 8;
    private int mIndicatorColor = 0xFF666666;
    private int mIndicatorPadding;
    private int mUnderlineHeight = 2;
    private int mUnderlineColor = 0x1A000000;
    private int mTextSize = 28;
    private int mTextColor = 0xFF666666;
    private int mSelectedTextColor = 0xFF666666;
    private int mTabBackground;
    private boolean mIsSetLastItemPaddingRight;
    private int mLastItemPaddingRight;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        mTabs = new LinearLayout(context);
        mTabs.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mCurrentPosition = position;
                mCurrentOffset = positionOffset;
                invalidate();
                if (mDelegate != null) {
                    mDelegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
                if (mDelegate != null) {
                    mDelegate.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mDelegate != null) {
                    mDelegate.onPageScrollStateChanged(state);
                }
            }
        });
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegate = listener;
    }

    /**
     * Rebuilds the titles from the pager's adapter.
     */
    public void notifyDataSetChanged() {
        mTabs.removeAllViews();
        if (mPager == null || mPager.getAdapter() == null) {
            return;
        }
        int count = mPager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            CharSequence title = mPager.getAdapter().getPageTitle(i);
            tab.setText(title);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            if (!mShowMaxLength && mMaxEms > 0) {
                tab.setMaxEms(mMaxEms);
                tab.setEllipsize(TextUtils.TruncateAt.END);
            }
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                    getResources().getDisplayMetrics());
            int right = i == count - 1 && mIsSetLastItemPaddingRight ? mLastItemPaddingRight : padding;
            tab.setPadding(padding, 0, right, 0);
            if (mTabBackground != 0) {
                tab.setBackgroundResource(mTabBackground);
            }
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(position);
                }
            });
            LinearLayout.LayoutParams params = mShouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            mTabs.addView(tab, params);
        }
        selectTab(mPager.getCurrentItem());
    }

    private void selectTab(int position) {
        mOldPosition = mCurrentPosition;
        mCurrentPosition = position;
        mCurrentOffset = 0;
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            TextView tab = (TextView) mTabs.getChildAt(i);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            tab.setTextColor(i == position ? mSelectedTextColor : mTextColor);
            if (mFadeEnabled) {
                tab.setAlpha(i == position ? 1f : 0.6f);
            } else {
                tab.setAlpha(1f);
            }
        }
        View tab = mTabs.getChildAt(position);
        if (tab != null) {
            smoothScrollTo(Math.max(0, tab.getLeft() - getWidth() / 3), 0);
        }
        invalidate();
    }

    public void setCurrentItem(int position) {
        if (mPager != null) {
            mPager.setCurrentItem(position);
        }
        selectTab(position);
    }

    /**
     * Sets which tab counted as selected before, so the next selection starts from it.
     */
    public void resetOldPosition(int position) {
        mOldPosition = position;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mTabs.getChildCount() == 0) {
            return;
        }
        int height = getHeight();
        mPaint.setColor(mUnderlineColor);
        canvas.drawRect(0, height - mUnderlineHeight, mTabs.getWidth(), height, mPaint);
        View current = mTabs.getChildAt(Math.min(mCurrentPosition, mTabs.getChildCount() - 1));
        float left = current.getLeft();
        float right = current.getRight();
        if (mCurrentOffset > 0 && mCurrentPosition < mTabs.getChildCount() - 1) {
            View next = mTabs.getChildAt(mCurrentPosition + 1);
            left = mCurrentOffset * next.getLeft() + (1 - mCurrentOffset) * left;
            right = mCurrentOffset * next.getRight() + (1 - mCurrentOffset) * right;
        }
        mPaint.setColor(mIndicatorColor);
        canvas.drawRect(left + mIndicatorPadding, height - mIndicatorHeight, right - mIndicatorPadding, height, mPaint);
        mPaint.setColor(mDividerColor);
        for (int i = 0; i < mTabs.getChildCount() - 1; i++) {
            View tab = mTabs.getChildAt(i);
            canvas.drawRect(tab.getRight(), height / 4f, tab.getRight() + 1, height * 3 / 4f, mPaint);
        }
    }

    public void setShouldExpand(boolean shouldExpand) {
        mShouldExpand = shouldExpand;
        notifyDataSetChanged();
    }

    public void setFadeEnabled(boolean fadeEnabled) {
        mFadeEnabled = fadeEnabled;
        selectTab(mCurrentPosition);
    }

    /**
     * True shows whole titles; false cuts them at setMaxEms.
     */
    public void showMaxLength(boolean show) {
        mShowMaxLength = show;
        notifyDataSetChanged();
    }

    public void setMaxEms(int ems) {
        mMaxEms = ems;
        notifyDataSetChanged();
    }

    public void setDividerColor(int color) {
        mDividerColor = color;
        invalidate();
    }

    public void setIndicatorHeight(int height) {
        mIndicatorHeight = height;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        mIndicatorColor = color;
        invalidate();
    }

    /**
     * Space between the indicator's ends and its tab's edges, in pixels.
     */
    public void setIndicatorPadding(int padding) {
        mIndicatorPadding = padding;
        invalidate();
    }

    public void setUnderlineHeight(int height) {
        mUnderlineHeight = height;
        invalidate();
    }

    /**
     * Title size in pixels.
     */
    public void setTextSize(int size) {
        mTextSize = size;
        selectTab(mCurrentPosition);
    }

    public void setTextColor(int color) {
        mTextColor = color;
        selectTab(mCurrentPosition);
    }

    public void setSelectedTextColor(int color) {
        mSelectedTextColor = color;
        selectTab(mCurrentPosition);
    }

    /**
     * A drawable resource behind each title; 0 for none.
     */
    public void setTabBackground(int resId) {
        mTabBackground = resId;
        notifyDataSetChanged();
    }

    public void setIsSetLastItemPaddingRight(boolean set) {
        mIsSetLastItemPaddingRight = set;
        notifyDataSetChanged();
    }

    public void setLastItemPaddingRight(int padding) {
        mLastItemPaddingRight = padding;
        notifyDataSetChanged();
    }
}
