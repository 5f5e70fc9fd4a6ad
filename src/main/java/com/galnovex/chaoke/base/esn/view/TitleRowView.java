package com.galnovex.chaoke.base.esn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A list row: left icon, title with an optional subtitle, right icon, and a line under it.
 */
public class TitleRowView extends LinearLayout {

    private ImageView mLeftImage;
    private TextView mTitle;
    private TextView mSubtitle;
    private ImageView mRightImage;
    private View mBottomLine;

    public TitleRowView(Context context) {
        super(context);
        init(context);
    }

    public TitleRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TitleRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        mLeftImage = new ImageView(context);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        mTitle = new TextView(context);
        mSubtitle = new TextView(context);
        mSubtitle.setVisibility(GONE);
        texts.addView(mTitle);
        texts.addView(mSubtitle);
        mRightImage = new ImageView(context);
        row.addView(mLeftImage);
        row.addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        row.addView(mRightImage);
        mBottomLine = new View(context);
        mBottomLine.setBackgroundColor(0xFFE5E5E5);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mBottomLine, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
    }

    public ImageView getLeftImageView() {
        return mLeftImage;
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    /**
     * Null or empty hides the subtitle.
     */
    public void setSubtitle(String subtitle) {
        mSubtitle.setText(subtitle);
        mSubtitle.setVisibility(subtitle == null || subtitle.length() == 0 ? GONE : VISIBLE);
    }

    /**
     * 0 removes the right icon.
     */
    public void setRightIcon(int resId) {
        if (resId == 0) {
            mRightImage.setImageDrawable(null);
            mRightImage.setVisibility(GONE);
        } else {
            mRightImage.setImageResource(resId);
            mRightImage.setVisibility(VISIBLE);
        }
    }

    public void setBottomLineVisible(boolean visible) {
        mBottomLine.setVisibility(visible ? VISIBLE : GONE);
    }
}
