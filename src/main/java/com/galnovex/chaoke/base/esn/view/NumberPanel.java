package com.galnovex.chaoke.base.esn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class NumberPanel extends LinearLayout {

    public NumberPanel(Context context) {
        super(context);
    }

    public NumberPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
