package com.galnovex.chaoke.base.esn.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView with one compound picture whose side and size can be set: setDrawable(side, resId)
 * with side 0 left, 1 top, 2 right, 3 bottom; -1 removes it.
 */
public class TextViewPlus extends TextView {

    private int mLeftWidth = -1;
    private int mLeftHeight = -1;

    public TextViewPlus(Context context) {
        super(context);
    }

    public TextViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewPlus(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLeftWidth(int width) {
        mLeftWidth = width;
    }

    public void setLeftHeight(int height) {
        mLeftHeight = height;
    }

    public void setDrawable(int side, int resId) {
        Drawable[] drawables = new Drawable[4];
        if (side >= 0 && side < 4 && resId > 0) {
            Drawable drawable = getResources().getDrawable(resId);
            int width = mLeftWidth > 0 ? mLeftWidth : drawable.getIntrinsicWidth();
            int height = mLeftHeight > 0 ? mLeftHeight : drawable.getIntrinsicHeight();
            drawable.setBounds(0, 0, width, height);
            drawables[side] = drawable;
        }
        setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }
}
