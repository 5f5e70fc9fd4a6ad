/*
 * Draws one red, 2-pixel stroked rectangle whose stored bounds are clamped to the screen size
 * given at construction each time it is drawn. reDrawRect replaces those bounds, and the change
 * shows on the next onDraw.
 */
package com.almetix.iapppdf.ui.viewer.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;

public class MyRectView extends View {

    private Paint paint = null;
    private RectF rect;
    float left;
    float top;
    float right;
    float bottom;
    /**
     * Upper limits for the right and bottom edges in checkRectF; left and top are only clamped at
     * zero.
     */
    private final int screenWidth;
    private final int screenHeight;

    public MyRectView(Context context, float left, float top, float right,
                      float bottom, boolean popWindowFocus, int screenWidth, int screenHeight) {
        super(context);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2.0f);

        rect = new RectF(left, top, right, bottom);
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        Log.d("Robin", "MyRectView:" + left + "," + top + "," + right + ","
                + bottom + "," + screenWidth + "," + screenHeight);
    }

    /**
     * Clamping happens at draw time, so the stored rect keeps the caller's raw values.
     */
    protected void onDraw(Canvas canvas) {

        RectF mRectF = checkRectF(rect.left, rect.top,
                rect.right, rect.bottom);
        RectF mrect = new RectF(mRectF.left, mRectF.top, mRectF.right,
                mRectF.bottom);
        canvas.drawRect(mrect, paint);
        Log.d("Robin", "onDraw:" + mrect.toString());
        super.onDraw(canvas);
    }

    public void reDrawRect(float left, float top, float right, float bottom) {
        rect = new RectF(left, top, right, bottom);
        rect.left = left;
        rect.top = top;
        rect.right = right;
        rect.bottom = bottom;
    }

    /**
     * Clamps each edge on its own, e.g. (-10, 20, 1200, 900) on a 1080x1920 screen becomes (0, 20,
     * 1080, 900); edges are not reordered, so an inverted rect stays inverted.
     */
    private RectF checkRectF(float left, float top, float right, float bottom) {
        if (left < 0) {
            left = 0;
        }
        if (top < 0) {
            top = 0;
        }

        if (right > screenWidth) {
            right = screenWidth;
        }

        if (bottom > screenHeight) {
            bottom = screenHeight;
        }
        return new RectF(left, top, right, bottom);
    }

}
