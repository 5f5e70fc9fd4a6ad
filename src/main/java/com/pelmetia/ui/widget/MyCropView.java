package com.pelmetia.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelmetia.util.TouchGeometry;

/**
 * Shows an image stretched over the view with a crop rectangle on it. Dragging near a corner moves
 * that corner, dragging inside moves the whole rectangle; the rectangle stays inside the view.
 */
public class MyCropView extends View {
    private static final float MIN_SIZE = 40f;
    private Bitmap bitmap;
    private final RectF border = new RectF();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint maskPaint = new Paint();
    private int dragCorner = -1;
    private boolean dragAll;
    private final PointF last = new PointF();

    public MyCropView(Context context) {
        this(context, null);
    }

    public MyCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        borderPaint.setColor(Color.parseColor("#FF2E9BFF"));
        maskPaint.setColor(Color.parseColor("#80000000"));
    }

    /** Loads the image and places the crop rectangle at the given view coordinates. */
    public void setBmpPath(String path, int viewWidth, int viewHeight, float left, float top, float right, float bottom) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inPreferredConfig = Bitmap.Config.RGB_565;
        bitmap = BitmapFactory.decodeFile(path, o);
        border.set(Math.max(0, left), Math.max(0, top), Math.min(viewWidth, right), Math.min(viewHeight, bottom));
        if (border.width() < MIN_SIZE || border.height() < MIN_SIZE) {
            border.set(0, 0, viewWidth, viewHeight);
        }
        invalidate();
    }

    /** The crop rectangle in view coordinates. */
    public RectF getmBorderBound() {
        return new RectF(border);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
        canvas.drawRect(0, 0, getWidth(), border.top, maskPaint);
        canvas.drawRect(0, border.bottom, getWidth(), getHeight(), maskPaint);
        canvas.drawRect(0, border.top, border.left, border.bottom, maskPaint);
        canvas.drawRect(border.right, border.top, getWidth(), border.bottom, maskPaint);
        canvas.drawRect(border, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragCorner = nearestCorner(x, y);
                dragAll = dragCorner < 0 && border.contains(x, y);
                last.set(x, y);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragCorner >= 0) {
                    moveCorner(dragCorner, x, y);
                } else if (dragAll) {
                    float dx = Math.max(-border.left, Math.min(getWidth() - border.right, x - last.x));
                    float dy = Math.max(-border.top, Math.min(getHeight() - border.bottom, y - last.y));
                    border.offset(dx, dy);
                }
                last.set(x, y);
                invalidate();
                return true;
            default:
                dragCorner = -1;
                dragAll = false;
                return true;
        }
    }

    private int nearestCorner(float x, float y) {
        PointF p = new PointF(x, y);
        PointF[] corners = {new PointF(border.left, border.top), new PointF(border.right, border.top),
                new PointF(border.left, border.bottom), new PointF(border.right, border.bottom)};
        float touch = 30 * getResources().getDisplayMetrics().density;
        for (int i = 0; i < corners.length; i++) {
            if (TouchGeometry.distance(p, corners[i]) < touch) return i;
        }
        return -1;
    }

    private void moveCorner(int corner, float x, float y) {
        x = Math.max(0, Math.min(getWidth(), x));
        y = Math.max(0, Math.min(getHeight(), y));
        if (corner == 0 || corner == 2) border.left = Math.min(x, border.right - MIN_SIZE);
        else border.right = Math.max(x, border.left + MIN_SIZE);
        if (corner == 0 || corner == 1) border.top = Math.min(y, border.bottom - MIN_SIZE);
        else border.bottom = Math.max(y, border.top + MIN_SIZE);
    }
}
