package com.lorrivo.facelogin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Dims the camera preview outside a centred circle where the face should be, and draws the
 * circle's rim red while no face is seen.
 */
public class FaceRoundView extends View {
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private boolean faceMissing = true;

    public FaceRoundView(Context context) {
        this(context, null);
    }

    public FaceRoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(Color.parseColor("#99000000"));
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    /** The circle's bounds in this view: centred, 2/3 of the width, a little above the middle. */
    public Rect getFaceRoundRect() {
        int w = getWidth(), h = getHeight();
        int r = w / 3;
        int cx = w / 2, cy = h * 2 / 5;
        return new Rect(cx - r, cy - r, cx + r, cy + r);
    }

    public void setFaceMissing(boolean missing) {
        if (faceMissing != missing) {
            faceMissing = missing;
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect rect = getFaceRoundRect();
        path.reset();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        path.addCircle(rect.centerX(), rect.centerY(), rect.width() / 2f, Path.Direction.CW);
        canvas.drawPath(path, maskPaint);
        rimPaint.setColor(faceMissing ? Color.RED : Color.GREEN);
        canvas.drawCircle(rect.centerX(), rect.centerY(), rect.width() / 2f, rimPaint);
    }
}
