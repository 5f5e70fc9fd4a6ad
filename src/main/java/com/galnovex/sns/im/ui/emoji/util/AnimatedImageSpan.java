/*
 * Shows an AnimatedGifDrawable inline in text and drives its animation. The constructor starts a
 * self-reposting Handler loop that advances the drawable one frame at a time, while getSize and
 * draw measure and paint whichever frame is current.
 */
package com.galnovex.sns.im.ui.emoji.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.style.DynamicDrawableSpan;

public class AnimatedImageSpan extends DynamicDrawableSpan {

    /**
     * Must be an AnimatedGifDrawable, since every method casts it to that type.
     */
    private Drawable mDrawable;

    public AnimatedImageSpan(Drawable drawable) {
        mDrawable = drawable;
        // Bound to the constructing thread's Looper, so the span must be created on a thread that
        // has one.
        final Handler mHandler = new Handler();
        final Runnable mHandlerTask = new Runnable() {
            @Override
            public void run() {
                ((AnimatedGifDrawable) mDrawable).nextFrame();
                // The first run happens right away, so with several frames the first frame painted
                // is already index 1; each later advance waits the current frame's delay.
                mHandler.postDelayed(this, ((AnimatedGifDrawable) mDrawable).getFrameDuration());
            }
        };

        mHandler.post(mHandlerTask);
    }

    @Override
    public Drawable getDrawable() {
        return ((AnimatedGifDrawable) mDrawable).getDrawable();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
        Rect bounds = getDrawable().getBounds();
        if (fontMetricsInt != null) {
            // Reserves the frame's full height above the baseline and none below; bounds (4, 0,
            // 38, 30) give ascent -30 and a width of 38.
            fontMetricsInt.ascent = -bounds.bottom;
            fontMetricsInt.descent = 0;
            fontMetricsInt.top = fontMetricsInt.ascent;
            fontMetricsInt.bottom = 0;
        }
        return bounds.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        canvas.save();
        // Puts the frame's bottom on the line's bottom; baseline alignment lifts it further by the
        // font descent.
        int transY = bottom - drawable.getBounds().bottom;
        if (mVerticalAlignment == ALIGN_BASELINE) {
            transY -= paint.getFontMetricsInt().descent;
        }
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
