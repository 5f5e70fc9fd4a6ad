package com.pelmetia.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelmetia.util.TouchGeometry;

/**
 * Shows an image fitted into the view with four draggable corner points (top-left, top-right,
 * bottom-left, bottom-right) for a perspective crop; they start at the image corners.
 */
public class MyCropViewSo extends View {
    private Bitmap bitmap;
    private final PointF[] points = {new PointF(), new PointF(), new PointF(), new PointF()};
    private final RectF imageRect = new RectF();
    private boolean placed;
    private int drag = -1;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MyCropViewSo(Context context) {
        this(context, null);
    }

    public MyCropViewSo(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        linePaint.setColor(Color.parseColor("#FF2E9BFF"));
        dotPaint.setColor(Color.WHITE);
    }

    public void setbmp(Bitmap bitmap) {
        this.bitmap = bitmap;
        placed = false;
        invalidate();
    }

    /** The corners in image pixels as x,y pairs: TL, TR, BL, BR. */
    public int[] getBmpXY() {
        place();
        int[] xy = new int[8];
        if (bitmap == null || imageRect.width() <= 0 || imageRect.height() <= 0) {
            return xy;
        }
        float sx = bitmap.getWidth() / imageRect.width();
        float sy = bitmap.getHeight() / imageRect.height();
        for (int i = 0; i < 4; i++) {
            xy[i * 2] = Math.round((points[i].x - imageRect.left) * sx);
            xy[i * 2 + 1] = Math.round((points[i].y - imageRect.top) * sy);
        }
        return xy;
    }

    private void place() {
        if (placed || bitmap == null || getWidth() == 0 || getHeight() == 0) return;
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float w = bitmap.getWidth() * scale, h = bitmap.getHeight() * scale;
        imageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        points[0].set(imageRect.left, imageRect.top);
        points[1].set(imageRect.right, imageRect.top);
        points[2].set(imageRect.left, imageRect.bottom);
        points[3].set(imageRect.right, imageRect.bottom);
        placed = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        placed = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        place();
        if (bitmap == null) return;
        canvas.drawBitmap(bitmap, null, imageRect, null);
        Path p = new Path();
        p.moveTo(points[0].x, points[0].y);
        p.lineTo(points[1].x, points[1].y);
        p.lineTo(points[3].x, points[3].y);
        p.lineTo(points[2].x, points[2].y);
        p.close();
        canvas.drawPath(p, linePaint);
        float r = 8 * getResources().getDisplayMetrics().density;
        for (PointF pt : points) canvas.drawCircle(pt.x, pt.y, r, dotPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        PointF at = new PointF(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                drag = -1;
                float best = 40 * getResources().getDisplayMetrics().density;
                for (int i = 0; i < 4; i++) {
                    float d = TouchGeometry.distance(at, points[i]);
                    if (d < best) {
                        best = d;
                        drag = i;
                    }
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (drag >= 0) {
                    points[drag].set(Math.max(imageRect.left, Math.min(imageRect.right, at.x)),
                            Math.max(imageRect.top, Math.min(imageRect.bottom, at.y)));
                    invalidate();
                }
                return true;
            default:
                drag = -1;
                return true;
        }
    }
}
