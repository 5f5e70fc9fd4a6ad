package com.galnovex.chaoke.base.esn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

/**
 * "Select all" row of a picking list: a check box (its state is set by the list) and a divider.
 */
public class SelectAllView extends LinearLayout {

    private CheckBox mCheck;
    private View mDivider;

    public SelectAllView(Context context) {
        super(context);
        init(context);
    }

    public SelectAllView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SelectAllView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        mCheck = new CheckBox(context);
        mCheck.setText(android.R.string.selectAll);
        mCheck.setClickable(false);
        mCheck.setGravity(Gravity.CENTER_VERTICAL);
        mDivider = new View(context);
        mDivider.setBackgroundColor(0xFFE5E5E5);
        addView(mCheck);
        addView(mDivider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
    }

    public void setSelect(boolean select) {
        mCheck.setChecked(select);
    }

    public boolean isSelect() {
        return mCheck.isChecked();
    }

    public void setShowDivider(int visibility) {
        mDivider.setVisibility(visibility);
    }
}
