package com.galnovex.chaoke.base.esn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Section heading of a list (e.g. "members", "departments").
 */
public class SegmentTitleView extends LinearLayout {

    private TextView mTitle;

    public SegmentTitleView(Context context) {
        super(context);
        init(context);
    }

    public SegmentTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SegmentTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                context.getResources().getDisplayMetrics());
        setPadding(padding * 2, padding, padding * 2, padding);
        mTitle = new TextView(context);
        mTitle.setTextColor(0xFF888888);
        addView(mTitle);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setTitle(int resId) {
        mTitle.setText(resId);
    }
}
