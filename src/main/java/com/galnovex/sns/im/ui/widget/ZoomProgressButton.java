package com.galnovex.sns.im.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The record button of the camera screen, driven by the screen: enlargeBtn when a recording
 * starts (the progress ring runs up to the maximum time), onDestroy and narrowBtn when it ends.
 */
public class ZoomProgressButton extends com.galnovex.uap.um.dsl.video.util.ZoomProgressButton {

    public ZoomProgressButton(Context context) {
        super(context);
    }

    public ZoomProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void enlargeBtn() {
        start();
    }

    public void narrowBtn() {
        stop();
    }

    /**
     * Ends the progress run.
     */
    public void onDestroy() {
        stop();
    }
}
