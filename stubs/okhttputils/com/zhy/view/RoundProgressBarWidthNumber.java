// Stand-in for okhttputils' sample views: a round progress bar that draws its progress as a ring with the percentage in the middle.
package com.zhy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class RoundProgressBarWidthNumber extends ProgressBar {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public RoundProgressBarWidthNumber(Context context) {
        this(context, null);
    }

    public RoundProgressBarWidthNumber(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setIndeterminate(false);
        setMax(100);
        setProgressDrawable(null);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float stroke = 2 * density;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2 + stroke;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2 + stroke;
        mRect.set(left, top, left + size - 2 * stroke, top + size - 2 * stroke);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawArc(mRect, 0, 360, false, mPaint);
        mPaint.setColor(0xFF2196F3);
        float sweep = getMax() > 0 ? getProgress() * 360f / getMax() : 0;
        canvas.drawArc(mRect, -90, sweep, false, mPaint);
        int percent = getMax() > 0 ? getProgress() * 100 / getMax() : 0;
        String text = percent + "%";
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(10 * density);
        mPaint.setColor(Color.DKGRAY);
        float textWidth = mPaint.measureText(text);
        canvas.drawText(text, mRect.centerX() - textWidth / 2,
                mRect.centerY() - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
    }
}
