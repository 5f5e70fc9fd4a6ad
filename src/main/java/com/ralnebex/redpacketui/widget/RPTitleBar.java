package com.ralnebex.redpacketui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnebex.redpacketui.R;

/**
 * Title bar of the red packet screens: back button on the left, title and subtitle in the middle,
 * an optional text or image button on the right.
 */
public class RPTitleBar extends RelativeLayout {
    private LinearLayout leftLayout;
    private ImageView leftImage;
    private TextView titleView;
    private TextView subTitleView;
    private TextView rightText;
    private ImageView rightImage;

    public RPTitleBar(Context context) {
        this(context, null);
    }

    public RPTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.rp_widget_title_bar, this);
        leftLayout = (LinearLayout) findViewById(R.id.layout_left);
        leftImage = (ImageView) findViewById(R.id.left_image);
        titleView = (TextView) findViewById(R.id.title);
        subTitleView = (TextView) findViewById(R.id.subtitle);
        rightText = (TextView) findViewById(R.id.right_text);
        rightImage = (ImageView) findViewById(R.id.right_image);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.app);
            if (a.hasValue(R.styleable.app_RPmytitle)) {
                titleView.setText(a.getString(R.styleable.app_RPmytitle));
            }
            if (a.hasValue(R.styleable.app_RPtitleTextColor)) {
                titleView.setTextColor(a.getColor(R.styleable.app_RPtitleTextColor, 0));
            }
            if (a.hasValue(R.styleable.app_RPtitleTextSize)) {
                titleView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, a.getDimension(R.styleable.app_RPtitleTextSize, 0));
            }
            if (a.hasValue(R.styleable.app_RPsubTitleText)) {
                subTitleView.setText(a.getString(R.styleable.app_RPsubTitleText));
            }
            if (a.hasValue(R.styleable.app_RPsubTitleTextColor)) {
                subTitleView.setTextColor(a.getColor(R.styleable.app_RPsubTitleTextColor, 0));
            }
            if (a.hasValue(R.styleable.app_RPsubTitleTextSize)) {
                subTitleView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, a.getDimension(R.styleable.app_RPsubTitleTextSize, 0));
            }
            if (a.hasValue(R.styleable.app_RPleftImage)) {
                leftImage.setImageDrawable(a.getDrawable(R.styleable.app_RPleftImage));
            }
            if (a.hasValue(R.styleable.app_RPrightImage)) {
                rightImage.setImageDrawable(a.getDrawable(R.styleable.app_RPrightImage));
                rightImage.setVisibility(VISIBLE);
            }
            if (a.hasValue(R.styleable.app_RPrightText)) {
                rightText.setText(a.getString(R.styleable.app_RPrightText));
                rightText.setVisibility(VISIBLE);
            }
            if (a.hasValue(R.styleable.app_RPrightTextColor)) {
                rightText.setTextColor(a.getColor(R.styleable.app_RPrightTextColor, 0));
            }
            if (a.hasValue(R.styleable.app_RPrightTextSize)) {
                rightText.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, a.getDimension(R.styleable.app_RPrightTextSize, 0));
            }
            if (a.hasValue(R.styleable.app_RPtitleBackground)) {
                setBackgroundColor(a.getColor(R.styleable.app_RPtitleBackground, 0));
            }
            a.recycle();
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setSubTitle(String subTitle) {
        subTitleView.setText(subTitle);
    }

    public void setSubTitleColor(int color) {
        subTitleView.setTextColor(color);
    }

    public void setSubTitleVisibility(int visibility) {
        subTitleView.setVisibility(visibility);
    }

    public void setLeftImageResource(int resId) {
        leftImage.setImageResource(resId);
    }

    public void setLeftLayoutVisibility(int visibility) {
        leftLayout.setVisibility(visibility);
    }

    public void setLeftLayoutClickListener(OnClickListener listener) {
        leftLayout.setOnClickListener(listener);
    }

    public void setRightImageLayoutVisibility(int visibility) {
        rightImage.setVisibility(visibility);
    }

    public void setRightImageLayoutClickListener(OnClickListener listener) {
        rightImage.setOnClickListener(listener);
    }

    public void setRightTextLayoutVisibility(int visibility) {
        rightText.setVisibility(visibility);
    }

    public void setRightTextLayoutClickListener(OnClickListener listener) {
        rightText.setOnClickListener(listener);
    }
}
