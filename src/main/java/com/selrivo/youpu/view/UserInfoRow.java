/*
 * A profile row with a label, a secondary text capped at a line count, an indicator image and a
 * divider, all configured from the UserInfoRow styleable. The constructor inflates the layout,
 * copies the attributes into fields by index, recycles the TypedArray, and then initViews binds
 * the fields to the views. After construction, the public setters change the views directly.
 */
package com.selrivo.youpu.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.AppResources;

/**
 * 类描述：个人展示
 */
public class UserInfoRow extends RelativeLayout {

    private TextView labelView;
    private TextView subTextView;
    private ImageView indicatorView;
    private View dividerView;

    private String label;
    private String subText;
    private Drawable indicatorIcon;
    private boolean indicatorVisible;
    private boolean dividerVisible;
    private int maxLine;

    public UserInfoRow(Context context) {
        this(context, null);
    }

    public UserInfoRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserInfoRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.layout_user_info_row, this);
        final TypedArray array = context.obtainStyledAttributes(attrs, AppResources.Styleable.UserInfoRow, defStyleAttr, 0);
        try {
            if (array != null) {
                label = array.getString(0);
                subText = array.getString(1);
                // When their attributes are absent, the indicator and divider default to visible
                // and the secondary text to one line.
                indicatorVisible = array.getBoolean(2, true);
                dividerVisible = array.getBoolean(3, true);
                indicatorIcon = array.getDrawable(4);
                maxLine = array.getInteger(5, 1);
            }
        } finally {
            if (array != null) {
                array.recycle();
            }
        }
        initViews();
    }

    /**
     * Updates the field as well as the view, but after construction only the view's limit affects
     * what is shown.
     */
    public void setMaxLine(int maxLine) {
        this.maxLine = maxLine;
        subTextView.setMaxLines(maxLine);
    }

    public void setLabelText(String labelText) {
        this.label = labelText;
        labelView.setText(label);
    }

    private void initViews() {
        labelView = (TextView) findViewById(R.id.tv_label);
        subTextView = (TextView) findViewById(R.id.tv_sub_text);
        indicatorView = (ImageView) findViewById(R.id.iv_indicator);
        dividerView = findViewById(R.id.divider);

        labelView.setText(label);
        subTextView.setText(subText);
        subTextView.setMaxLines(maxLine);
        indicatorView.setVisibility(indicatorVisible ? VISIBLE : GONE);
        dividerView.setVisibility(dividerVisible ? VISIBLE : GONE);
        // Without an indicator attribute the ckp_ic_right_arrow drawable is used.
        indicatorView.setImageDrawable(indicatorIcon != null ? indicatorIcon : getResources().getDrawable(R.drawable.ckp_ic_right_arrow));
    }

    /**
     * Changes only the view; the subText field keeps its attribute value.
     */
    public void setSubStr(String subStr) {
        subTextView.setText(subStr);
    }

    /**
     * Toggles only the view; the indicatorVisible field keeps its attribute value.
     */
    public void setIndicatorVisible(boolean indicatorVisible) {
        indicatorView.setVisibility(indicatorVisible ? VISIBLE : GONE);
    }

    /**
     * Toggles only the view; the dividerVisible field keeps its attribute value.
     */
    public void setDividerVisible(boolean dividerVisible) {
        dividerView.setVisibility(dividerVisible ? VISIBLE : GONE);
    }

    /**
     * Hands out the secondary TextView itself, so callers can style it or read its text directly.
     */
    public TextView getSubTextTv() {
        return subTextView;
    }
}
