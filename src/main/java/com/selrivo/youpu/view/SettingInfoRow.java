/*
 * A settings row that inflates its layout, copies a title, an icon, an arrow drawable and three
 * visibility flags from the SettingInfoRow styleable, and applies them in initViews. The values
 * are read by index into fields, and the TypedArray is recycled before initViews uses them. It has
 * no setters, so the row stays as configured once constructed.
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
 * 类描述：设置白色背景向导信息
 */
public class SettingInfoRow extends RelativeLayout {

    private TextView titleView;
    private ImageView iconView;
    private ImageView arrowView;
    private View divider;

    private String title;
    private Drawable icon;
    private Drawable arrowIcon;
    private boolean arrowVisible;
    private boolean iconVisible;
    private boolean dividerVisible;

    public SettingInfoRow(Context context) {
        this(context, null);
    }

    public SettingInfoRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingInfoRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.layout_setting_info_row, this);
        final TypedArray array = context.obtainStyledAttributes(attrs, AppResources.Styleable.SettingInfoRow, defStyleAttr, 0);
        try {
            if (array != null) {
                title = array.getString(0);
                // Arrow, icon and divider all default to visible when their attribute is absent.
                arrowVisible = array.getBoolean(3, true);
                iconVisible = array.getBoolean(4, true);
                dividerVisible = array.getBoolean(5, true);
                icon = array.getDrawable(1);
                arrowIcon = array.getDrawable(2);
            }
        } finally {
            if (array != null) {
                array.recycle();
            }
        }
        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.title);
        iconView = (ImageView) findViewById(R.id.icon);
        arrowView = (ImageView) findViewById(R.id.arrow);
        divider = findViewById(R.id.line);

        titleView.setText(title);
        // The icon view's visibility follows only the flag, so a true flag with no icon attribute
        // shows an empty image view.
        iconView.setVisibility(iconVisible ? VISIBLE : GONE);
        divider.setVisibility(dividerVisible ? VISIBLE : GONE);
        arrowView.setVisibility(arrowVisible ? VISIBLE : GONE);
        iconView.setImageDrawable(icon);
        // Without an arrow attribute the nav_forward drawable is used.
        arrowView.setImageDrawable(arrowIcon != null ? arrowIcon : getResources().getDrawable(R.drawable.nav_forward));

    }
}
