package com.galnovex.chaoke.base.esn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A row with a label on the left (android:tag of the layout, if any) and a value on the right.
 */
public class SimpleRelativeLayout extends RelativeLayout {

    private TextView mLeftText;
    private TextView mRightText;

    public SimpleRelativeLayout(Context context) {
        super(context);
        init(context);
    }

    public SimpleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SimpleRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mLeftText = new TextView(context);
        if (getTag() != null) {
            mLeftText.setText(getTag().toString());
        }
        mRightText = new TextView(context);
        LayoutParams left = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        left.addRule(ALIGN_PARENT_LEFT);
        left.addRule(CENTER_VERTICAL);
        LayoutParams right = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        right.addRule(ALIGN_PARENT_RIGHT);
        right.addRule(CENTER_VERTICAL);
        addView(mLeftText, left);
        addView(mRightText, right);
    }

    /**
     * Shows the value (a text or a number) in the given colour.
     */
    public void setRightTextWithColor(Object value, int colorRes) {
        mRightText.setText(value == null ? "" : String.valueOf(value));
        mRightText.setTextColor(getResources().getColor(colorRes));
    }
}
