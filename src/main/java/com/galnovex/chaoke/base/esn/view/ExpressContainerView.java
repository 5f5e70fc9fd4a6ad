package com.galnovex.chaoke.base.esn.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.galnovex.chaoke.base.esn.adapter.ExpressPagerAdapter;

/**
 * The expression panel of the editors: pages of expression icons; a tap reports the chosen
 * expression (or delete) to the listener.
 */
public class ExpressContainerView extends LinearLayout {

    private ViewPager mPager;
    private ExpressPagerAdapter mAdapter;

    public ExpressContainerView(Context context) {
        super(context);
        init(context);
    }

    public ExpressContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ExpressContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        mPager = new ViewPager(context);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT,
                (int) (200 * getResources().getDisplayMetrics().density)));
    }

    /**
     * Builds the pages on first use (the adapter needs the hosting Activity).
     */
    public void setOnExpressionSelectListener(ExpressPagerAdapter.OnExpressionSelectListener listener) {
        if (mAdapter == null) {
            mAdapter = new ExpressPagerAdapter(getContext());
            mPager.setAdapter(mAdapter);
        }
        mAdapter.SetOnExpressionSelectListener(listener);
    }
}
