package com.galnovex.chaoke.base.esn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SetTextSizeView extends View {

    public SetTextSizeView(Context context) {
        super(context);
    }

    public SetTextSizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SetTextSizeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
