package com.galnovex.sns.im.ui.widget.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image in the shape of a chat bubble: the image is drawn, then the path of drawPath (the area
 * outside the bubble) is painted over in the background colour.
 */
public abstract class BaseBubbleShapeView extends ImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public BaseBubbleShapeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.FILL);
    }

    protected int getBgColor() {
        return Color.WHITE;
    }

    /**
     * Sets path to the area of a w by h view that lies outside the bubble.
     */
    protected abstract void drawPath(Path path, float w, float h);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawPath(path, getWidth(), getHeight());
        paint.setColor(getBgColor());
        canvas.drawPath(path, paint);
    }
}
