/*
 * Shows a draggable translucent box of fixed size: a gray outline and a gray fill over the same
 * rectangle. A touch that starts inside the box drags it by the finger's movement, kept within the
 * width and height of the associated view, and lifting the finger notifies the registered move
 * listener. The box's top-left corner is held in x and y, which setXY also sets and getLastX and
 * getLastY report back; width and height never change after construction.
 */
package com.almetix.iapppdf.ui.viewer.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.almetix.iapppdf.ui.viewer.viewers.GLView;

public class OpticView extends View {
    private Rect frameRect = new Rect();//外框矩形
    private Rect fillRect = new Rect();//填充矩形
    private Paint framePaint;
    private Paint fillPaint;
    private static final String FRAME_COLOR = "#80808080";//透明度50%的灰色
    private static final String FILL_COLOR = "#50808080";//透明度30%的灰色
    private static final float FRAME_WIDTH = 5.0F;//外框线宽
    /**
     * When false, onTouchEvent ignores every event but still consumes it.
     */
    private boolean moveable = true;
    private Rect edgeRect;
    //触摸的坐标
    private int lastX, lastY;
    /**
     * Set on each ACTION_DOWN; decides whether the moves that follow drag the box.
     */
    private boolean isContain = true;
    private int width;
    private int height;
    /**
     * Current top-left of the box; each drag step offsets from here, not from the position where
     * the touch went down.
     */
    private int x;
    private int y;
    /**
     * Only its width and height are used, as the bounds the box is kept within while dragging.
     */
    private GLView view;

    public OpticView(Context context, int width, int height, int x, int y, GLView view) {
        super(context);
        this.width = width;
        this.height = height;
        this.x = x;
        this.y = y;
        this.view = view;
        init();
    }

    private void init() {
        //外框Paint
        framePaint = new Paint();
        framePaint.setColor(Color.parseColor(FRAME_COLOR));
        framePaint.setAntiAlias(true);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(FRAME_WIDTH);
        //填充色Paint
        fillPaint = new Paint();
        fillPaint.setColor(Color.parseColor(FILL_COLOR));
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        frameRect.set(x, y, x + width, y + height);
        fillRect.set(x, y, x + width, y + height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The outline is drawn first and the fill over it, both on the same rectangle.
        canvas.drawRect(frameRect, framePaint);
        canvas.drawRect(fillRect, fillPaint);

        super.onDraw(canvas);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (moveable) {
            switch (event.getAction()) {
                //按下
                case MotionEvent.ACTION_DOWN:
                    lastX = (int) event.getX();
                    lastY = (int) event.getY();
                    isContain = frameRect.contains(lastX, lastY);
                    break;
                //移动
                case MotionEvent.ACTION_MOVE:
                    if (isContain) {
                        // 计算偏移量
                        int offsetX = (int) event.getX() - lastX;
                        int offsetY = (int) event.getY() - lastY;

                        // The offset is the change since the previous event, applied to the
                        // current position; lastX and lastY are reset at the end so each movement
                        // counts once.
                        int frameLeft = x + offsetX;
                        int frameTop = y + offsetY;
                        int frameRight = (x + width) + offsetX;
                        int frameBottom = (y + height) + offsetY;

                        // Edges are clamped in the order left, right, top, bottom, each keeping
                        // the box size. Example: view width 500, box width 100, x 450, offset +20
                        // gives left 470, right 570; the right check then sets right 500 and left
                        // 400. With a box wider than the view, the right check runs last and can
                        // leave left negative.
                        if (frameLeft < 0) {
                            frameLeft = 0;
                            frameRight = 0 + width;
                        }
                        if (frameRight > view.getWidth()) {
                            frameRight = view.getWidth();
                            frameLeft = frameRight - width;
                        }
                        if (frameTop < 0) {
                            frameTop = 0;
                            frameBottom = 0 + height;
                        }
                        if (frameBottom > view.getHeight()) {
                            frameBottom = view.getHeight();
                            frameTop = frameBottom - height;
                        }
                        frameRect.set(frameLeft, frameTop, frameRight, frameBottom);
                        fillRect.set(frameLeft, frameTop, frameRight, frameBottom);
                        invalidate();
                        // Storing the clamped corner, not the raw one, anchors the next step to
                        // where the box actually is.
                        x = frameLeft;
                        y = frameTop;
                        lastX = (int) event.getX();
                        lastY = (int) event.getY();
                    }
                    break;
                case MotionEvent.ACTION_UP: {
                    // The listener is called on every release while moveable, even when the touch
                    // began outside the box or nothing moved.
                    if (!isContain) {
                        isContain = true;
                    }
                    moveListener.onMove();
                    break;
                }
                default:
                    break;
            }
        }
        // Returning true for every event, including when not moveable, keeps the rest of each
        // gesture coming to this view.
        return true;
    }

    /**
     * Moves the box without a touch and repaints it; no clamping to the view bounds happens here.
     */
    public void setXY(int x, int y) {
        this.x = x;
        this.y = y;
        frameRect.set(x, y, x + width, y + height);
        fillRect.set(x, y, x + width, y + height);
        invalidate();
    }

    /**
     * Returns the box's current left edge, not the last touch coordinate.
     */
    public int getLastX() {
        return x;
    }

    public int getLastY() {
        return y;
    }

    public int getViewWidth() {
        return width;
    }

    public int getViewHeight() {
        return height;
    }

    public void setMoveable(boolean moveable) {
        this.moveable = moveable;
    }

    public void setEdge(Rect edgeRect) {
        this.edgeRect = edgeRect;
    }

    public void setOnMoveListener(onMoveListener moveListener) {
        this.moveListener = moveListener;
    }

    public onMoveListener moveListener;


    /**
     * Callback for the end of a touch gesture on the box.
     */
    public interface onMoveListener {
        void onMove();
    }
}
