package com.galnovex.chaoke.base.esn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Loading indicator with a message: show(true) shows the spinner and message, showMsg shows only
 * a message (e.g. "no data"), show(false) hides it all.
 */
public class LoadingView extends LinearLayout {

    public enum Orientation {
        HORIZONTAL, VERTICAL
    }

    private ProgressBar mProgress;
    private ImageView mImage;
    private TextView mMsg;

    public LoadingView(Context context) {
        super(context);
        init(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setGravity(Gravity.CENTER);
        setOrientation(VERTICAL);
        mProgress = new ProgressBar(context);
        mImage = new ImageView(context);
        mImage.setVisibility(GONE);
        mMsg = new TextView(context);
        mMsg.setGravity(Gravity.CENTER);
        addView(mProgress);
        addView(mImage);
        addView(mMsg);
    }

    public void setOrientation(Orientation orientation) {
        setOrientation(orientation == Orientation.HORIZONTAL ? HORIZONTAL : VERTICAL);
    }

    /**
     * A picture shown in place of the spinner.
     */
    public void setImage(int resId) {
        mImage.setImageResource(resId);
        mImage.setVisibility(VISIBLE);
        mProgress.setVisibility(GONE);
    }

    public void setMsg(int resId) {
        mMsg.setText(resId);
    }

    public void setMsg(String msg) {
        mMsg.setText(msg);
    }

    public void show(boolean show) {
        setVisibility(show ? VISIBLE : GONE);
        boolean image = mImage.getDrawable() != null;
        mProgress.setVisibility(show && !image ? VISIBLE : GONE);
        mImage.setVisibility(show && image ? VISIBLE : GONE);
        mMsg.setVisibility(VISIBLE);
    }

    /**
     * Shows only the message, without spinner or picture.
     */
    public void showMsg(int resId) {
        showMsg(getContext().getString(resId));
    }

    public void showMsg(String msg) {
        setVisibility(VISIBLE);
        mProgress.setVisibility(GONE);
        mImage.setVisibility(GONE);
        mMsg.setVisibility(VISIBLE);
        mMsg.setText(msg);
    }
}
