package com.pelmetia.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

/**
 * Zooms the invoice photo onto the field being edited, from the positions in InvoiceData.
 */
public class AnimationHelper {
    /** Nothing plays when the field's position is unknown or the view has no image. */
    public static void playScaleAnimation(Context context, int fieldCode, ImageView imageView) {
        int[] b = InvoiceData.boundsOf(fieldCode);
        Drawable d = imageView.getDrawable();
        if (b == null || d == null || b[2] <= b[0] || b[3] <= b[1]
                || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        float pivotX = (b[0] + b[2]) / 2f / d.getIntrinsicWidth();
        float pivotY = (b[1] + b[3]) / 2f / d.getIntrinsicHeight();
        float scale = Math.max(1f, Math.min(4f, d.getIntrinsicWidth() / (float) (b[2] - b[0]) / 2f));
        ScaleAnimation anim = new ScaleAnimation(1f, scale, 1f, scale,
                ScaleAnimation.RELATIVE_TO_SELF, pivotX, ScaleAnimation.RELATIVE_TO_SELF, pivotY);
        anim.setDuration(300);
        anim.setFillAfter(true);
        imageView.startAnimation(anim);
    }
}
