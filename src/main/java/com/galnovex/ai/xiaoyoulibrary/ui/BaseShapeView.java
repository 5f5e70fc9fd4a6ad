package com.galnovex.ai.xiaoyoulibrary.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A container that paints a shape behind its children; subclasses give the shape's path and
 * colour.
 */
public abstract class BaseShapeView extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public BaseShapeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        paint.setStyle(Paint.Style.FILL);
    }

    protected int getBgColor() {
        return Color.WHITE;
    }

    protected abstract void buildBubblePath(Path path, float w, float h);

    @Override
    protected void onDraw(Canvas canvas) {
        buildBubblePath(path, getWidth(), getHeight());
        paint.setColor(getBgColor());
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }
}
