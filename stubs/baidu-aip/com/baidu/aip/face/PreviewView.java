// Stand-in for Baidu AIP face SDK: the camera preview view (an empty frame: the preview frames go to detection, not drawn here).
package com.baidu.aip.face;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PreviewView extends FrameLayout {
    public enum ScaleType { FIT_WIDTH, FIT_HEIGHT, CROP_INSIDE }

    private ScaleType scaleType = ScaleType.CROP_INSIDE;

    public PreviewView(Context context) {
        super(context);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        requestLayout();
    }
}
