package com.selrivo.youpu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * A CheckBox whose toggle can be vetoed: when the listener's onIntercept returns true the click
 * leaves the state unchanged.
 */
public class InterceptCheckBox extends CheckBox {

    public interface OnInterceptListener {
        boolean onIntercept();
    }

    private OnInterceptListener mOnInterceptListener;

    public InterceptCheckBox(Context context) {
        super(context);
    }

    public InterceptCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnInterceptListener(OnInterceptListener listener) {
        mOnInterceptListener = listener;
    }

    @Override
    public void toggle() {
        if (mOnInterceptListener != null && mOnInterceptListener.onIntercept()) {
            return;
        }
        super.toggle();
    }
}
