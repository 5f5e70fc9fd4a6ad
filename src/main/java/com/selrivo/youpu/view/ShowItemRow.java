/*
 * A display row with a label and a secondary text, whose arrow is drawn as a right compound
 * drawable on the secondary text rather than as its own view. The constructor inflates the layout,
 * copies the ShowItemRow attributes into fields by index, recycles the TypedArray, and then
 * initViews applies them. Afterwards only the secondary text and the arrow can be changed, through
 * the two setters.
 */
package com.selrivo.youpu.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.AppResources;

public class ShowItemRow extends RelativeLayout {
    private TextView labelView;
    private TextView subView;
    private String label;
    private String subText;
    private Drawable arrowDrawable;
    private boolean showArrow;
    private int maxLines;

    public ShowItemRow(Context context) {
        this(context, null);
    }

    public ShowItemRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShowItemRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.layout_show_item_row, this);
        final TypedArray array = context.obtainStyledAttributes(attrs, AppResources.Styleable.ShowItemRow, defStyleAttr, 0);
        try {
            if (array != null) {
                label = array.getString(0);
                subText = array.getString(1);
                showArrow = array.getBoolean(2, true);
                arrowDrawable = array.getDrawable(3);
                // The secondary text defaults to one line, and showArrow defaults to true.
                maxLines = array.getInteger(4, 1);
            }
        } finally {
            if (array != null) {
                array.recycle();
            }
        }
        initViews();
    }

    private void initViews() {
        labelView = (TextView) findViewById(R.id.tv_show_item_label);
        subView = (TextView) findViewById(R.id.tv_show_item_sub);

        labelView.setText(label);
        subView.setText(subText);
        subView.setMaxLines(maxLines);
        setArrowVisible(showArrow);
    }

    public void setSubStr(String subStr) {
        subView.setText(subStr);
    }

    public void setArrowVisible(boolean showArrow) {
        if (showArrow) {
            // The arrow attribute stays in a field, so turning the arrow back on reuses it;
            // without one the ckp_ic_right_arrow drawable is loaded.
            final Drawable drawable = arrowDrawable != null ? arrowDrawable : getResources().getDrawable(R.drawable.ckp_ic_right_arrow);
            // setCompoundDrawables draws nothing without bounds, so the drawable's minimum size is
            // used.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            subView.setCompoundDrawables(null, null, drawable, null);
        } else {
            subView.setCompoundDrawables(null, null, null, null);
        }
    }
}
