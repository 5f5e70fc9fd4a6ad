package com.galnovex.chaoke.base.esn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * What a list shows when it has nothing: a picture, a tip, a description, a loading indicator and
 * an action button (the last three hidden until asked for).
 */
public class EmptyView extends LinearLayout {

    private ImageView mTipImage;
    private TextView mTipText;
    private TextView mDescText;
    private ProgressBar mIndicator;
    private Button mActionBtn;

    public EmptyView(Context context) {
        super(context);
        init(context);
    }

    public EmptyView(Context context, String tip) {
        this(context);
        setTipText(tip);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mIndicator = new ProgressBar(context);
        mIndicator.setVisibility(GONE);
        mTipImage = new ImageView(context);
        mTipImage.setVisibility(GONE);
        mTipText = new TextView(context);
        mTipText.setGravity(Gravity.CENTER);
        mDescText = new TextView(context);
        mDescText.setGravity(Gravity.CENTER);
        mDescText.setVisibility(GONE);
        mActionBtn = new Button(context);
        mActionBtn.setVisibility(GONE);
        addView(mIndicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mTipImage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mTipText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mDescText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mActionBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTipText(CharSequence tip) {
        mTipText.setText(tip);
    }

    public void setTipTextId(int resId) {
        mTipText.setText(resId);
    }

    public void setTipImage(int resId) {
        mTipImage.setImageResource(resId);
        mTipImage.setVisibility(VISIBLE);
    }

    public void setEmptyDesc(String desc) {
        mDescText.setText(desc);
        mDescText.setVisibility(desc == null || desc.length() == 0 ? GONE : VISIBLE);
    }

    public void setEmptyDesc(int resId) {
        setEmptyDesc(getContext().getString(resId));
    }

    /**
     * Colour of the tip text, from a colour resource.
     */
    public void setTextColor(int colorResId) {
        mTipText.setTextColor(getResources().getColor(colorResId));
    }

    /**
     * Size of the tip text, in sp.
     */
    public void setTextSize(int sp) {
        mTipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public void setActionBtnVisibility(int visibility) {
        mActionBtn.setVisibility(visibility);
    }

    public Button getActionBtn() {
        return mActionBtn;
    }

    public void setIndicatorVisibility(int visibility) {
        mIndicator.setVisibility(visibility);
    }
}
