package com.galnovex.chaoke.base.esn.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Progress as a filled fan (pie slice) over a grey disc, 0 to 100.
 */
public class FanProgressBar extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mProgress;

    public FanProgressBar(Context context) {
        super(context);
    }

    public FanProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FanProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = Math.min(getWidth(), getHeight());
        mOval.set(0, 0, size, size);
        mPaint.setColor(0x66000000);
        canvas.drawOval(mOval, mPaint);
        mPaint.setColor(0xCCFFFFFF);
        canvas.drawArc(mOval, -90, 360f * mProgress / 100, true, mPaint);
    }
}
