package com.galnovex.chaoke.base.esn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A picture with a label under it (a button of a menu sheet), set with setImageResource and
 * setText.
 */
public class ImageViewWithTextBottom extends LinearLayout {

    private ImageView mImage;
    private TextView mText;

    public ImageViewWithTextBottom(Context context) {
        super(context);
        init(context);
    }

    public ImageViewWithTextBottom(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImageViewWithTextBottom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mImage = new ImageView(context);
        mText = new TextView(context);
        mText.setGravity(Gravity.CENTER);
        if (getTag() != null) {
            mText.setText(getTag().toString());
        }
        addView(mImage);
        addView(mText);
    }

    public void setImageResource(int resId) {
        mImage.setImageResource(resId);
    }

    public void setText(int resId) {
        mText.setText(resId);
    }

    public void setText(CharSequence text) {
        mText.setText(text);
    }
}
