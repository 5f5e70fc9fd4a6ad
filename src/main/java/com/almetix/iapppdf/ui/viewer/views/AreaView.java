/*
 * An overlay holding one rectangle that the user can drag, or resize by its edges. The rectangle
 * lives in floatFrame, and computeLayout maps it through a copy of the image view's matrix into
 * areaFrame, which is both drawn and hit-tested. A touch down classifies the point with
 * getFrameState as edge bits or a move. Each move event then passes its delta to handleMotion, and
 * moveBy or growBy update floatFrame, keep it inside 0..screenW by 0..screenH, and redraw. Up or
 * cancel ends the gesture.
 */
package com.almetix.iapppdf.ui.viewer.views;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class AreaView extends View {

    /**
     * Only chooses the frame color: growColor while resizing, frameColor otherwise.
     */
    enum ModifyMode {
        NONE, MOVE, GROW
    }

    private ModifyMode touchMode = ModifyMode.NONE;
    private Paint framePaint;

    // 记录是哪条边受到了拖拽
    private int motionEdge = GROW_NONE;
    private float lastX;

    private float lastY;
    /**
     * Hit-test flags. getFrameState and handleMotion use the same values as literals (1, 2, 4, 8,
     * 0x10 and 32, plus the masks 6 and 0x18). The value 1 means no hit.
     */
    private static final int GROW_NONE = 1;

    private static final int GROW_LEFT_EDGE = (1 << 1);
    private static final int GROW_RIGHT_EDGE = (1 << 2);
    private static final int GROW_TOP_EDGE = (1 << 3);

    private static final int GROW_BOTTOM_EDGE = (1 << 4);

    private static final int MOVE = (1 << 5);

    private float top, left, bottom, right;
    /**
     * A copy taken at construction; it stays null below Honeycomb, and then frames are used
     * unmapped.
     */
    private Matrix matrix;

    private Rect areaFrame = new Rect();
    
    private RectF floatFrame = new RectF();
 
    private int frameColor, growColor;
    private Context context;

    private float screenW, screenH;
    private RectF screenRect;

    public AreaView(Context context, View pdfImageView, float screenW, float screenH) {
        super(context);
        this.context = context;
        this.framePaint = new Paint();
        this.framePaint.setAntiAlias(true);
        this.framePaint.setStyle(Paint.Style.STROKE);
        this.framePaint.setStrokeWidth(5);
        this.screenW = screenW;
        this.screenH = screenH;
        getAreaMatrix(pdfImageView);
        init();
        
    }

    /**
     * The frame starts a quarter of the width wide and a twelfth of the height tall, centered
     * across and centered within the top two thirds. For 1080x1920 that is 270x160 at (405, 560).
     */
    private void init(){
        this.frameColor =  Color.parseColor("#7B68EE");
        this.growColor = Color.parseColor("#87CEEB");
        
        float pageW = this.screenW;
        float pageH = this.screenH;
        
        float areaW = pageW / 4;
        float areaH = pageH / 12;
        float areaX = (pageW - areaW) / 2;
        float areaY = (pageH * 2 / 3 - areaH) / 2;
        this.floatFrame.set(areaX, areaY, areaX+areaW, areaY+areaH);
        this.areaFrame = computeLayout();
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(this.areaFrame == null){
            Log.v("tbz", "frame is null");
        }
        if (this.touchMode != ModifyMode.GROW) {
            this.framePaint.setColor(this.frameColor);
        } else {
            this.framePaint.setColor(this.growColor);
        }
        canvas.drawRect(this.areaFrame, this.framePaint);
        super.onDraw(canvas);
    }
    
    @SuppressLint("ClickableViewAccessibility") @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {

        // Only a press on or near the frame starts a gesture; elsewhere motionEdge stays 1 and the
        // moves that follow are ignored.
        case MotionEvent.ACTION_DOWN:
            int edge = getFrameState(event.getX(), event.getY());
            if (edge != GROW_NONE) {
                this.motionEdge = edge;
                this.lastX = event.getX();
                this.lastY = event.getY();
                setMode(((this.motionEdge == MOVE) ? ModifyMode.MOVE
                        : ModifyMode.GROW));
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // 1 is GROW_NONE, so later moves do nothing until the next hit.
            this.motionEdge = 1;
            setMode(ModifyMode.NONE);
            break;
        // Deltas are measured from the previous event, not the down point, because lastX and lastY
        // are updated each time.
        case MotionEvent.ACTION_MOVE:
            if (this.motionEdge != 1 ) {
                float dx = event.getX() - this.lastX;
                float dy = event.getY() - this.lastY;
                handleMotion(this.motionEdge, dx, dy);
                this.lastX = event.getX();
                this.lastY = event.getY();
            }
            break;
        }
        // Returns true for every event so the rest of the gesture keeps coming here.
        return true;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void getAreaMatrix(View pdfImageView) {
        if (Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT) {
            Matrix m = pdfImageView.getMatrix();
            this.matrix = new Matrix(m);
        }
    }

    private void setMode(ModifyMode m) {
        if (m != this.touchMode) {
            this.touchMode = m;
            invalidate();
        }
    }

    /**
     * Uses a 15px margin. Bit 1 stays set when an edge is hit (the left edge alone gives 3), and
     * 4, 8 or 0x10 are added for the right, top or bottom edge, so corners combine. For example, x
     * 410 and y 565 on the frame (405, 560, 675, 720) give 3 | 8 = 11. A point inside with no edge
     * hit gives 32, and anything else stays 1.
     */
    private int getFrameState(float x, float y) {
        int inHorizontalRange = 0;
        Rect frameRect = computeLayout();
        boolean inVerticalRange = (y >= frameRect.top - 15.0F)
                && (y < frameRect.bottom + 15.0F);
        int state = 0;
        inHorizontalRange = (x >= frameRect.left - 15) && (x < frameRect.right + 15.0F) ? 1 : 0;

        if ((Math.abs(frameRect.left - x) < 15.0F) && (inVerticalRange)) {
            state = 3;
        } else {
            state = 1;
        }
        if ((Math.abs(frameRect.right - x) < 15.0F) && (inVerticalRange)) {
            state |= 0x4;
        }
        if ((Math.abs(frameRect.top - y) < 15.0F) && (inHorizontalRange != 0)) {
            state |= 0x8;
        }
        if ((Math.abs(frameRect.bottom - y) < 15.0F) && (inHorizontalRange != 0)) {
            state |= 0x10;
        }
        if ((state == 1) && (frameRect.contains((int) x, (int) y))) {
            state = 32;
        }
        return state;
    }
    
    /**
     * Screen deltas are scaled into frame units by the floatFrame size over the mapped size. An
     * edge hit with no horizontal bit drops dx; otherwise, one with no vertical bit drops dy. The
     * left and top edges flip the sign so that dragging outward grows the frame. growBy grows both
     * sides equally, so dragging the left edge 10 units left at scale 1 widens the frame by 20.
     */
    private void handleMotion(int motionEdge, float dx, float dy) {
        Rect rect = computeLayout();
        if (motionEdge == 1) {
            return;
        }
        if (motionEdge == 32) {
            moveBy(dx * (this.floatFrame.width() / rect.width()), dy
                    * (this.floatFrame.height() / rect.height()));
        } else {
            if ((motionEdge & 6) == 0) {
                dx = 0.0F;
            } else if ((motionEdge & 0x18) == 0) {
                dy = 0.0F;
            }
            float xMove = dx * (this.floatFrame.width() / rect.width())
                    * (((motionEdge & 2) != 0) ? -1 : 1);
            float yMove = dy * (this.floatFrame.height() / rect.height())
                    * (((motionEdge & 0x8) != 0) ? -1 : 1);
            growBy(xMove, yMove);
        }
    }
    
    /**
     * Returns a new, rounded Rect on each call.
     */
    private Rect computeLayout() {
        RectF mappedRect = new RectF(this.floatFrame.left, this.floatFrame.top,
                this.floatFrame.right, this.floatFrame.bottom);
        if (this.matrix != null) {
            this.matrix.mapRect(mappedRect);
        }
        return new Rect(Math.round(mappedRect.left),
                Math.round(mappedRect.top), Math.round(mappedRect.right),
                Math.round(mappedRect.bottom));
    }
    
    /**
     * After the offset, two corrections pull the frame back inside screenRect: first right or down
     * if left or top went past, then left or up if right or bottom did. Example: with a width of
     * 1080, the frame 405..675 and dx 500 gives 905..1175, which then shifts by -95 to 810..1080.
     */
    private void moveBy(float dx, float dy) {
        Rect dirtyRect = new Rect(this.areaFrame);

        // Makes sure screenRect exists.
        getScreenRect();

        this.floatFrame.offset(dx, dy);
        this.floatFrame.offset(Math.max(0.0F, this.screenRect.left - this.floatFrame.left),
                              Math.max(0.0F, this.screenRect.top  - this.floatFrame.top) );
        this.floatFrame.offset(Math.min(0.0F, this.screenRect.right - this.floatFrame.right),
                               Math.min(0.0F, this.screenRect.bottom - this.floatFrame.bottom));

        this.areaFrame = computeLayout();
        // Redraws only the union of the old and new frames, grown by 10px so the 5px stroke is
        // included.
        dirtyRect.union(this.areaFrame);
        dirtyRect.inset(-10, -10);
        invalidate(dirtyRect);
    }

    /**
     * A positive dx grows the width by 2*dx, capped at the screen: width 270, screen 1080 and dx
     * 500 give insetX (1080-270)/2 = 405 and a width of 1080. Negative values shrink the frame,
     * limited only by the minimum of 25 below.
     */
    private void growBy(float dx, float dy) {

        RectF newFrame = new RectF(this.floatFrame);
        getScreenRect();
        float insetX = dx;
        float insetY = dy;
        // 放大时不能超过屏幕范围
        if (dx > 0.0F && newFrame.width() + 2.0F * dx > this.screenRect.width()) {
            insetX = (this.screenRect.width() - newFrame.width()) / 2.0F;
        }
        if (dy > 0.0F && newFrame.height() + 2.0F * dy > this.screenRect.height()) {
            insetY = (this.screenRect.height() - newFrame.height()) / 2.0F;
        }

        newFrame.inset(-insetX, -insetY);

        // Neither dimension may drop below 25; the shortfall is added half to each side.
        if (newFrame.width() < 25.0F) {
            newFrame.inset(-(25.0F - newFrame.width()) / 2.0F, 0.0F);
        }
        if (newFrame.height() < 25.0F) {
            newFrame.inset(0.0F, -(25.0F - newFrame.height()) / 2.0F);
        }

        // Shifts the frame back inside from one side per axis; its size is unchanged.
        if (newFrame.left < this.screenRect.left) {
            newFrame.offset(this.screenRect.left - newFrame.left, 0.0F);
        } else if (newFrame.right > screenRect.right) {
            newFrame.offset(-(newFrame.right - screenRect.right), 0.0F);
        }

        if (newFrame.top < this.screenRect.top) {
            newFrame.offset(0.0F, this.screenRect.top - newFrame.top);
        } else if (newFrame.bottom > this.screenRect.bottom) {
            newFrame.offset(0.0F, -(newFrame.bottom - screenRect.bottom));
        }

        this.floatFrame.set(newFrame);
        this.areaFrame = computeLayout();
        invalidate();

    }

    /**
     * Built once, lazily; it stays null while either size is 0.
     */
    private RectF getScreenRect() {
        if ((this.screenRect == null) && (this.screenW != 0.0F) && (this.screenH != 0.0F))
            this.screenRect = new RectF(0.0F, 0.0F, this.screenW, this.screenH);
        return this.screenRect;
    }

    /**
     * Returns the instance being drawn, or a freshly mapped one when that is null.
     */
    public Rect getAreaFrameRect() {
        if(this.areaFrame == null){
            return computeLayout();
        }
        else {
            return this.areaFrame;
        }
    }
    
    /**
     * Returns the live frame, which moveBy and growBy change in place.
     */
    public RectF getFloatFrameRect(){
        return this.floatFrame;
    }
    
}
