package com.pelmetia.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Viewfinder drawn over the camera preview. Mode 0 has no frame (the whole photo is kept); modes 1
 * to 3 draw a centred frame for an A4 page, a card and an invoice, and the photo is cut to it.
 */
public class FindFrameView extends View {
    /** Width to height of the frame for modes 1, 2 and 3. */
    private static final float[] RATIOS = {0f, 210f / 297f, 85.6f / 54f, 240f / 140f};
    private int mode;
    private final Paint maskPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FindFrameView(Context context) {
        this(context, null);
    }

    public FindFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(Color.parseColor("#66000000"));
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        framePaint.setColor(Color.GREEN);
    }

    public void setFrame(int mode) {
        this.mode = mode < 0 || mode >= RATIOS.length ? 0 : mode;
        invalidate();
    }

    /** The frame in this view's pixels, or null in mode 0 or before layout. */
    public Rect getFrame() {
        if (mode == 0 || getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        float ratio = RATIOS[mode];
        int w = getWidth() * 9 / 10;
        int h = (int) (w / ratio);
        if (h > getHeight() * 9 / 10) {
            h = getHeight() * 9 / 10;
            w = (int) (h * ratio);
        }
        int left = (getWidth() - w) / 2, top = (getHeight() - h) / 2;
        return new Rect(left, top, left + w, top + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect f = getFrame();
        if (f == null) return;
        canvas.drawRect(0, 0, getWidth(), f.top, maskPaint);
        canvas.drawRect(0, f.bottom, getWidth(), getHeight(), maskPaint);
        canvas.drawRect(0, f.top, f.left, f.bottom, maskPaint);
        canvas.drawRect(f.right, f.top, getWidth(), f.bottom, maskPaint);
        canvas.drawRect(f, framePaint);
    }
}
