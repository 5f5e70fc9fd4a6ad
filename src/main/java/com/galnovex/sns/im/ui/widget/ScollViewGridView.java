package com.galnovex.sns.im.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A grid inside a scroll view: it is as tall as all its rows, so the scroll view scrolls it.
 */
public class ScollViewGridView extends GridView {

    public ScollViewGridView(Context context) {
        super(context);
    }

    public ScollViewGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScollViewGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
