/*
 * A Drawable that paints a background and border inside its bounds, using a solid color or a
 * bitmap or gradient drawable, with square or rounded corners. Setters store colors, widths,
 * radius and the background source in fields, and draw() reads them on every call. It takes a
 * rounded path (drawRoundAndBgColor, or an offscreen texture cut by a BitmapShader) or a square
 * path, then ends with drawRect, which paints four side bands only when radius is 0 or less. One
 * shared Paint has its color, style and stroke width changed as drawing proceeds. getXdDrawable
 * reuses a view's existing XDrawable background or makes a new one.
 */
package com.galnovex.emm.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.View;

public class XDrawable extends Drawable {
    private final static String TAG = "XDrawable";
    private Bitmap mBackgroundBitmap = null;
    private int mBackgroundColor = 0;
    /**
     * setBackgroundColor sets this true, while setBackgroundBitmap and setGradientDrawable set it
     * false, so the last of these calls decides which source draw() uses.
     */
    private boolean isBackgroundColor = true;//true:颜色；false：图片
    private Drawable mGradientDrawable = null;

    /**
     * The four side widths and colors feed drawRect's square bands; in rounded mode top_width and
     * top_color give the border, and bottom_width the inset.
     */
    private int left_width = 0;//左边宽
    private int right_width=0;//右边宽
    private int top_width=0;//上边宽
    private int  bottom_width= 0 ;//下边宽
    private int left_color=0;//左边颜色
    private int right_color=0;//右边颜色
    private int top_color=0;//上边颜色
    private int bottom_color=0;//下边颜色
    /**
     * Corner radius in pixels; 0 or below selects the square path in draw() and lets drawRect
     * paint.
     */
    private int radius=0;

    /**
     * Only the rounded color path reads broder_width and broder_color; with the default width of 1
     * that path still draws when no width was ever set.
     */
    private int broder_width=1;//边框宽
    private int broder_color=0;//边框颜色
    private Paint mPaint;
    public XDrawable() {

        // The shared paint starts antialiased, yellow and with stroke width 1; later draw steps
        // overwrite its color and style.
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.YELLOW);
        mPaint.setStrokeWidth(1);
    }

    public int getColor() {
        return mPaint.getColor();
    }

    public void setColor(int color) {

        // This changes the shared paint, whose color the rounded paths replace during draw, so the
        // value lasts only until such a draw runs.
        mPaint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        // The size comes from getBounds, not from the canvas.
        int w = getBounds().width();
        // Only width and height are taken, and every path draws from 0,0, so bounds with a nonzero
        // left or top are not shifted.
        int h = getBounds().height();
        int radius = getRadius();
        if (this.radius>0) {//使用圆角
            if (isBackgroundColor) {
                if (getTop_color() != 0) {//上边颜色不为0就修改边框颜色
                    // These setters write the fields, so the copied width and color stay after
                    // draw returns and are still used if top_color is later set back to 0.
                    setBroder_width(getTop_width());
                    setBroder_color(getTop_color());
                }
                // This is read after the setBroder_width call above, so a border width taken from
                // top_width counts in the same draw.
                int broder_width = getBroder_width();
                if (broder_width > 0) {//边框宽大于0才画
                    drawRoundAndBgColor(canvas, w, h, radius, broder_width);
                }
            } else {
                // The bitmap wins when both sources are set; with neither, nothing visible is
                // drawn, since drawRect also skips while radius is positive.
                if (mBackgroundBitmap != null || mGradientDrawable != null) {
                    RectF rectf = new RectF(0, 0, w, h);
                    Paint shaderPaint = new Paint(mPaint);
                    shaderPaint.setStyle(Paint.Style.FILL);
                    // Opaque black sets the shared paint's alpha to 255, so the source is copied
                    // into the texture at full opacity; the caller's alpha is kept in shaderPaint,
                    // copied just before.
                    mPaint.setColor(Color.BLACK);
                    mPaint.setStyle(Paint.Style.FILL);
                    // A new ARGB_8888 texture the size of the bounds is made on every draw;
                    // createBitmap needs width and height above 0, so empty bounds throw here.
                    Bitmap textureBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    Canvas canvasT = new Canvas(textureBitmap);
                    if (mBackgroundBitmap != null) {
                        canvasT.drawBitmap(mBackgroundBitmap, null, new Rect(0, 0, w, h), mPaint);
                        if (getTop_width() > 0) {
                            // The border stroke is centred on the texture edge, so about half its
                            // width falls outside the bitmap: a top_width of 4 leaves 2 pixels
                            // visible.
                            drawRoundAndBorder(canvasT, w, h, radius, getTop_width());
                        }
                    } else {
                        // The gradient is first rendered into a temporary bitmap at the bounds'
                        // size, which also sets the gradient drawable's own bounds.
                        canvasT.drawBitmap(drawableToBitmap(w,h,mGradientDrawable), null, new Rect(0, 0, w, h), mPaint);
                        if (getTop_width() > 0) {
                            drawRoundAndBorder(canvasT, w, h, radius, getTop_width());
                        }
                    }
                    BitmapShader textureShader = new BitmapShader(textureBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                    // A copy of the paint carries the shader, so alpha and color filter set earlier
                    // still apply and the shared paint keeps no shader. The colors set above reset
                    // the shared paint's alpha, so it is put back for the next draw.
                    shaderPaint.setAntiAlias(true);
                    shaderPaint.setShader(textureShader);
                    // Only the rounded rectangle is filled, so texture pixels outside the corner
                    // radius are cut away.
                    canvas.drawRoundRect(rectf, this.radius, this.radius, shaderPaint);
                    mPaint.setAlpha(shaderPaint.getAlpha());
                }
            }
        }else {//不使用圆角
            if (isBackgroundColor) {
                // drawColor floods the whole current clip, not just the bounds, and uses no paint;
                // the default color 0 is transparent and leaves the canvas as it was.
                canvas.drawColor(mBackgroundColor);
            }else {//使用背景图片
                if (mBackgroundBitmap != null || mGradientDrawable != null) {
                    RectF rectf = new RectF(0, 0, w, h);
                    if (mBackgroundBitmap != null) {
                        // The bitmap is stretched to the bounds' size, with the shared paint's
                        // alpha and color filter applied directly.
                        canvas.drawBitmap(mBackgroundBitmap, null, rectf, mPaint);
                    }else {
                        canvas.drawBitmap(drawableToBitmap(w,h,mGradientDrawable), null, rectf, mPaint);
                    }
                }
            }
        }
        // Called on every path, but drawRect only paints when radius is 0 or less.
        drawRect(canvas);//画边框
    }

    //画前背景色及边框线
    private void drawRoundAndBgColor(Canvas canvas, int w, int h, int radius, int broder_width) {
        RectF rectf = new RectF(0, 0, w, h);
        // Both branches start from the border color: a transparent background (0) gives a ring
        // stroked at bottom_width, while any other color gives a filled outer shape and then a
        // filled inner shape in the background color.
        mPaint.setColor(getBroder_color());
        if (mBackgroundColor==0) {//背景色为透明色，则绘制边框色
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(getBottom_width());
        }else {//背景色不为透明色，则绘制边框色及背景色
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawRoundRect(rectf, radius, radius, mPaint);
            mPaint.setColor(mBackgroundColor);
        }
        // The inner shape is inset by bottom_width on each side and its radius shrinks by the same
        // amount, keeping the ring even: w=100, h=40, radius 10 and bottom_width 3 give an inner
        // rect 3..97 by 3..37 with radius 7.
        int bottom_width = getBottom_width();
        rectf.left = bottom_width;
        rectf.top = bottom_width;
        rectf.right = w - bottom_width;
        rectf.bottom = h - bottom_width;
        canvas.drawRoundRect(rectf, radius - bottom_width, radius - bottom_width, mPaint);
    }

    //画边框
    private void drawRoundAndBorder(Canvas canvas, float w, float h, int radius, int broder_width) {
        RectF rectf = new RectF(0, 0, w, h);
        int broderColor = getTop_color();//边框色
        // The color is always top_color, so a top_color of 0 draws a transparent, invisible border
        // even when the width is positive.
        mPaint.setColor(broderColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(broder_width);
        canvas.drawRoundRect(rectf, radius, radius, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        // The alpha reaches the bitmap paths, but setColor calls in the rounded color path replace
        // it with that color's own alpha.
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // Corners, colors and bitmaps may leave transparent pixels, so this reports translucent.
        return PixelFormat.TRANSLUCENT;
    }

    public void recycle() {
        // Only the background bitmap is recycled, and the field still points at it, so set a new
        // bitmap before this drawable draws again.
        if (mBackgroundBitmap != null && !mBackgroundBitmap.isRecycled()) {
            mBackgroundBitmap.recycle();
        }
    }

    public void setBackgroundBitmap(Bitmap bmp) {
        // The bitmap is kept by reference and drawn on each draw; it wins over any gradient
        // because draw checks it first.
        this.mBackgroundBitmap = bmp;
        isBackgroundColor=false;
    }

    public void setGradientDrawable(Drawable drawable) {
        // The gradient is only used while no background bitmap is set.
        mGradientDrawable=drawable;
        isBackgroundColor=false;
    }

    public static Bitmap drawableToBitmap(int width, int height,Drawable drawable) {
        Bitmap bitmap=null;
        if (width>=0&&height>=0) {
            // Opaque drawables get RGB_565, which has no alpha channel, and any other drawable
            // gets ARGB_8888; a negative width or height returns null instead.
            bitmap = Bitmap.createBitmap(
                    width,
                    height,
                    drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            // This changes the passed drawable's own bounds to 0,0,width,height.
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        }
        return bitmap;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.mBackgroundColor = backgroundColor;
        // Only the mode flag changes; the bitmap and gradient fields keep their values.
        isBackgroundColor=true;
    }

    public int getBroder_color() {
        return broder_color;
    }

    /**
     * None of the setters call invalidateSelf, so the view showing this drawable has to be
     * invalidated for a change to be drawn.
     */
    public void setBroder_color(int broder_color) {
        this.broder_color = broder_color;
    }

    public int getBroder_width() {
        return broder_width;
    }

    public void setBroder_width(int broder_width) {
        this.broder_width = broder_width;
    }

    public int getLeft_width() {
        return left_width;
    }

    public void setLeft_width(int left_width) {
        this.left_width = left_width;
    }

    public int getRight_width() {
        return right_width;
    }

    public void setRight_width(int right_width) {
        this.right_width = right_width;
    }

    public int getTop_width() {
        return top_width;
    }

    public void setTop_width(int top_width) {
        this.top_width = top_width;
    }

    public int getBottom_width() {
        return bottom_width;
    }

    public void setBottom_width(int bottom_width) {
        this.bottom_width = bottom_width;
    }

    public int getLeft_color() {
        return left_color;
    }

    public void setLeft_color(int left_color) {
        this.left_color = left_color;
    }

    public int getRight_color() {
        return right_color;
    }

    public void setRight_color(int right_color) {
        this.right_color = right_color;
    }

    public int getTop_color() {
        return top_color;
    }

    public void setTop_color(int top_color) {
        this.top_color = top_color;
    }

    public int getBottom_color() {
        return bottom_color;
    }

    public void setBottom_color(int bottom_color) {
        this.bottom_color = bottom_color;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    //边框线
    public void drawRect(Canvas canvas){
        int w = getBounds().width();
        int h = getBounds().height();
        int radius = getRadius();
        // Square corners only; rounded shapes get their border from the draw paths instead.
        if (radius<=0) {
            drawRect(canvas, w, h);
        }
    }

    private void oldDraw4ColorRect(Canvas canvas, int w, int h) {
        Paint mPaint=new Paint();
        mPaint.setColor(getLeft_color());
        mPaint.setStyle(Paint.Style.FILL);
        int radius = getRadius();
        float f = ((float) (radius*Math.sqrt(2)-radius)) /((float)Math.sqrt(2));
        PointF p01 = new PointF(0,0);//左上
        PointF p02 = new PointF(0,radius);
        PointF p03 = new PointF(radius, radius);
        PointF p04 = new PointF(radius,0);
        PointF p05 = new PointF(0,h-radius);//左下
        PointF p06 = new PointF(radius,h-radius);
        PointF p07 = new PointF(radius, h);
        PointF p08 = new PointF(0,h);
        PointF p09 = new PointF(w-radius,0);//右上
        PointF p10 = new PointF(radius, radius);
        PointF p11 = new PointF(w,radius);
        PointF p12 = new PointF(w-radius, radius);
        PointF p13 = new PointF(w,h-radius);//右下
        PointF p14 = new PointF(w, h);
        PointF p15 = new PointF(w-radius,h);
        PointF p16 = new PointF(w-radius, h-radius);
        PointF p17 = new PointF(radius*2,radius*2);
        PointF p18 = new PointF(0,h-radius*2);
        PointF p19 = new PointF(radius*2,h);
        PointF p20 = new PointF(w-radius*2,0);
        PointF p21 = new PointF(w-radius*2,h-radius*2);
        PointF p22 = new PointF(w,radius*2);
        // Each point pair is the bounding box, 2*radius on a side, of one corner's oval, and the
        // four calls go clockwise from the top-left at 180 degrees, splitting each corner between
        // its two adjoining side colors.
        drawArcXX(canvas, mPaint, getLeft_color(), getTop_color(),  180,p01,p17);
        drawArcXX(canvas, mPaint, getTop_color(), getRight_color(),  270,p20,p22);
        drawArcXX(canvas, mPaint, getRight_color(), getBottom_color(),  0,p21,p14);
        drawArcXX(canvas, mPaint, getBottom_color(), getLeft_color(),  90,p18,p19);
        return;
    }

    private void drawArcXX(Canvas canvas, Paint mPaint, int color1, int color2, int startAngle,PointF point1,PointF point2) {
        // The stroke width is fixed at 20 whatever the side widths are; the arc from startAngle
        // takes color1 and the one from startAngle+45 takes color2, together covering 90 degrees.
        mPaint.setColor(color1);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(20);
        drawArcX(canvas, mPaint, point1,point2, startAngle);
        mPaint.setColor(color2);
        drawArcX(canvas, mPaint, point1,point2, startAngle+45);
        mPaint.setXfermode(null);
    }

    private void drawArcX(Canvas canvas, Paint mPaint, PointF pointS, PointF pointE, int  startAngle) {
        // With useCenter false only the arc is drawn, not a pie wedge; pointS and pointE are
        // opposite corners of the oval's bounding box.
        canvas.drawArc(new RectF(pointS.x, pointS.y, pointE.x, pointE.y), startAngle, 45, false, mPaint);
    }

    private void drawRect(Canvas canvas, int w, int h) {
        PointF p1 = new PointF(0,0);
        PointF p2 = new PointF(w,0);
        PointF p3 = new PointF(w,h);
        PointF p4 = new PointF(0,h);
        // The inner corners are the outer ones inset by each side's width: w=100, h=50 with left
        // 2, top 4, right 6 and bottom 8 give an inner rect (2,4)-(94,42), so the top band is
        // (0,0),(100,0),(94,4),(2,4).
        int x1 = left_width;
        int y1 = top_width;
        int x2 = w - right_width;
        int y2 = h - bottom_width;
        PointF p5 = new PointF(x1,y1);
        PointF p6 = new PointF(x2,y1);
        PointF p7 = new PointF(x2,y2);
        PointF p8 = new PointF(x1,y2);

        // A new Paint is used, so these bands ignore setAlpha, setColorFilter and the shared
        // paint's state.
        Paint mPaint=new Paint();
        mPaint.setColor(getTop_color());
        mPaint.setStyle(Paint.Style.FILL);
        // Each side is a four-point polygon between two outer and two inner corners, so
        // neighbouring bands meet on the diagonal from an outer corner to its inner one; a side of
        // width 0 gives a flat polygon and paints nothing.
        Path mPath = new Path();
        mPath.moveTo(p1.x,p1.y);
        mPath.lineTo(p2.x,p2.y);
        mPath.lineTo(p6.x,p6.y);
        mPath.lineTo(p5.x,p5.y);
        mPath.lineTo(p1.x,p1.y);
        canvas.drawPath(mPath,mPaint);

        mPaint.setColor(getRight_color());
        mPath.reset();
        mPath.moveTo(p2.x,p2.y);
        mPath.lineTo(p3.x,p3.y);
        mPath.lineTo(p7.x,p7.y);
        mPath.lineTo(p6.x,p6.y);
        mPath.lineTo(p2.x,p2.y);
        canvas.drawPath(mPath, mPaint);

        mPaint.setColor(getLeft_color());
        mPath.reset();
        mPath.moveTo(p1.x,p1.y);
        mPath.lineTo(p5.x,p5.y);
        mPath.lineTo(p8.x,p8.y);
        mPath.lineTo(p4.x,p4.y);
        mPath.lineTo(p1.x,p1.y);
        canvas.drawPath(mPath, mPaint);

        mPaint.setColor(getBottom_color());
        mPath.reset();
        mPath.moveTo(p7.x,p7.y);
        mPath.lineTo(p3.x,p3.y);
        mPath.lineTo(p4.x,p4.y);
        mPath.lineTo(p8.x,p8.y);
        mPath.lineTo(p7.x,p7.y);
        canvas.drawPath(mPath, mPaint);
    }

    private void drawLine(Canvas canvas, float startX, float startY, float stopX, float stopY, float strokeWidth, int colorTop) {
        // A new Paint per call, so only the given color and stroke width apply.
        Paint mPaint=new Paint();
        mPaint.setColor(colorTop);
        mPaint.setStrokeWidth(strokeWidth);
        canvas.drawLine(startX,startY,stopX,stopY,mPaint);
    }

    private void drawPath(Canvas canvas, Paint mPaint,PointF... points){
        Path mPath = new Path();
        // At least one point is needed; the path is closed with a line back to the first point
        // before it is drawn.
        mPath.moveTo(points[0].x,points[0].y);
        for (int i = 1; i < points.length; i++) {
            mPath.lineTo(points[i].x,points[i].y);
        }
        mPath.lineTo(points[0].x,points[0].y);
        canvas.drawPath(mPath,mPaint);
    }

    /**
     * 获取View的Drawable
     *
     * @param view
     * @return
     */
    public static XDrawable getXdDrawable(View view) {
        // The view's own background is returned when it is already an XDrawable; otherwise the new
        // instance is not attached, and the caller must set it as the background for it to show.
        Drawable drawable = view.getBackground();
        XDrawable xDrawable = null;
        if (drawable instanceof XDrawable) {
            xDrawable = (XDrawable) drawable;
        }else {
            xDrawable = new XDrawable();
        }
        return xDrawable;
    }
}
