package com.almetix.iapppdf.ui.viewer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.almetix.iapppdf.company.common.AlmetixSignMethod;
import com.almetix.kinggridsign.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * Handwriting canvas over the document. Each stroke is kept as points (position, pen radius from
 * the touch pressure, colour) so it can be exported as an image or as PDF vector drawing. Strokes
 * can be undone and redone; a locked view takes no input. With handwrite bounds set, strokes only
 * start inside them.
 */
public class PDFHandWriteView extends View {
    /** Pen types: 0 pen (pressure width, vector capable), 1 marker (fixed width). */
    public static final int PEN_TYPE_PEN = 0;
    public static final int PEN_TYPE_MARKER = 1;
    private static final int[] COLORS = {Color.BLACK, Color.RED, Color.BLUE, Color.argb(255, 219, 88, 50)};
    private static final float[] WIDTHS = {3f, 6f, 10f};

    private final List<List<Point>> strokes = new ArrayList<List<Point>>();
    private final List<List<Point>> redo = new ArrayList<List<Point>>();
    private List<Point> current;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int penColor = Color.BLACK;
    private float penWidth = 6f;
    private int penType = PEN_TYPE_PEN;
    private boolean locked;
    private boolean supportEbenT7Mode;
    private String copyRight;
    private List<Rect> handwriteBounds;
    private String typeKey, sizeKey, colorKey;

    public PDFHandWriteView(Context context) {
        this(context, null);
    }

    public PDFHandWriteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** The licence text that the viewer was given; kept with the signatures made here. */
    public void setCopyRight(Context context, String copyRight) {
        this.copyRight = copyRight;
    }

    public String getCopyRight() {
        return copyRight;
    }

    public int getPenColor() {
        return penColor;
    }

    public void setPenColor(int color) {
        this.penColor = color;
        savePen();
    }

    public float getPenWidth() {
        return penWidth;
    }

    public void setPenSize(float width) {
        this.penWidth = width;
        savePen();
    }

    public int getPenType() {
        return penType;
    }

    public void setPenType(int type) {
        this.penType = type;
        savePen();
    }

    public void setSupportEbenT7Mode(boolean support) {
        this.supportEbenT7Mode = support;
    }

    public void setHandwriteBounds(List<Rect> bounds) {
        this.handwriteBounds = bounds;
    }

    /**
     * Pen settings are read from and kept in the "pen_info" preferences under these keys.
     */
    public void setPenSettingInfoName(String typeKey, String sizeKey, String colorKey) {
        this.typeKey = typeKey;
        this.sizeKey = sizeKey;
        this.colorKey = colorKey;
        SharedPreferences p = prefs();
        penType = p.getInt(typeKey, penType);
        penWidth = p.getFloat(sizeKey, penWidth);
        penColor = p.getInt(colorKey, penColor);
    }

    private SharedPreferences prefs() {
        return getContext().getSharedPreferences("pen_info", Context.MODE_PRIVATE);
    }

    private void savePen() {
        if (typeKey != null) {
            prefs().edit().putInt(typeKey, penType).putFloat(sizeKey, penWidth).putInt(colorKey, penColor).apply();
        }
    }

    /** Lets the user pick the pen colour and width. */
    public void doSettingHandwriteInfo() {
        final String[] items = {"黑色", "红色", "蓝色", "橙色", "细", "中", "粗"};
        new AlertDialog.Builder(getContext()).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which < COLORS.length) {
                    setPenColor(COLORS[which]);
                } else {
                    setPenSize(WIDTHS[which - COLORS.length]);
                }
            }
        }).show();
    }

    public void lockView() {
        locked = true;
    }

    public void unLockView() {
        locked = false;
    }

    public boolean isEmpty() {
        return strokes.isEmpty();
    }

    public boolean canSave() {
        return !isEmpty();
    }

    public void doClearHandwriteInfo() {
        strokes.clear();
        redo.clear();
        invalidate();
    }

    public void doUndoHandwriteInfo() {
        if (!strokes.isEmpty()) {
            redo.add(strokes.remove(strokes.size() - 1));
            invalidate();
        }
    }

    public void doRedoHandwriteInfo() {
        if (!redo.isEmpty()) {
            strokes.add(redo.remove(redo.size() - 1));
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!insideBounds(x, y)) {
                    current = null;
                    return false;
                }
                current = new ArrayList<Point>();
                current.add(point(x, y, event.getPressure(), 0));
                strokes.add(current);
                redo.clear();
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    for (int h = 0; h < event.getHistorySize(); h++) {
                        current.add(point(event.getHistoricalX(h), event.getHistoricalY(h), event.getHistoricalPressure(h), 1));
                    }
                    current.add(point(x, y, event.getPressure(), 1));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (current != null) {
                    current.add(point(x, y, event.getPressure(), -1));
                    current = null;
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    private boolean insideBounds(float x, float y) {
        if (handwriteBounds == null || handwriteBounds.isEmpty()) {
            return true;
        }
        for (Rect r : handwriteBounds) {
            if (r.contains((int) x, (int) y)) return true;
        }
        return false;
    }

    private Point point(float x, float y, float pressure, int state) {
        float radius = penType == PEN_TYPE_PEN ? AlmetixSignMethod.getPointRadius(Math.min(1f, pressure), penWidth)
                : penWidth / 2f;
        return new Point(x, y, radius, penColor, state);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawStrokes(canvas, 0, 0);
    }

    private void drawStrokes(Canvas canvas, float dx, float dy) {
        for (List<Point> stroke : strokes) {
            for (int i = 0; i < stroke.size(); i++) {
                Point a = stroke.get(i);
                Point b = i + 1 < stroke.size() ? stroke.get(i + 1) : a;
                paint.setColor(a.getColor());
                paint.setStrokeWidth(Math.max(1f, a.getRadius() * 2));
                canvas.drawLine(a.getX() - dx, a.getY() - dy, b.getX() - dx, b.getY() - dy, paint);
            }
        }
    }

    /** Bounding box of all strokes (view pixels), grown by margin times the widest pen radius. */
    public RectF getAdjustiveCoordinatesRect(float margin) {
        RectF r = null;
        float maxR = 0;
        for (List<Point> stroke : strokes) {
            for (Point p : stroke) {
                if (r == null) {
                    r = new RectF(p.getX(), p.getY(), p.getX(), p.getY());
                } else {
                    r.union(p.getX(), p.getY());
                }
                maxR = Math.max(maxR, p.getRadius());
            }
        }
        if (r == null) {
            return new RectF();
        }
        float grow = margin * Math.max(1f, maxR);
        r.inset(-grow, -grow);
        return r;
    }

    public RectF getAdjustiveCoordinatesRect(int margin) {
        return getAdjustiveCoordinatesRect((float) margin);
    }

    /** The strokes inside area as a transparent image of the area's size. */
    public Bitmap exportToBitmapArea(RectF area) {
        int w = Math.max(1, (int) Math.ceil(area.width()));
        int h = Math.max(1, (int) Math.ceil(area.height()));
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawStrokes(new Canvas(bitmap), area.left, area.top);
        return bitmap;
    }

    /**
     * The strokes as PDF vector operators, placed in a frame whose bottom-left corner is
     * (left, bottom) in view pixels. pageWidth / (viewWidth * zoom) turns view pixels into page
     * units, and scale shrinks the drawing to the target box. With right and top both 0 the frame
     * top is the strokes' top.
     */
    public String getVertorInfo(int viewWidth, float density, float zoom, float pageWidth, float left, float bottom,
                                float right, float top, float scale, int rotate) {
        if (viewWidth <= 0 || zoom <= 0 || scale <= 0) {
            return "";
        }
        float factor = pageWidth / (viewWidth * zoom) / scale;
        float frameTop = (right == 0 && top == 0) ? getAdjustiveCoordinatesRect(1.0f).top : top;
        float frameHeight = (bottom - frameTop) * factor;
        List<Point> points = new ArrayList<Point>();
        for (List<Point> stroke : strokes) {
            for (Point p : stroke) {
                points.add(new Point(p.getX() - left, p.getY() - frameTop, p.getRadius() * factor, p.getColor(), p.getState()));
            }
        }
        return AlmetixSignMethod.getVertorInfoByPoints(points, (right - left) * factor, frameHeight, rotate, factor, factor, 0, 0);
    }
}
