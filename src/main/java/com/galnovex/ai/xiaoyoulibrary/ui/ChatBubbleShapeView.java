/*
 * Builds the outline of a chat bubble with a triangular arrow on its right or left edge, sized by
 * XML attributes. Every constructor ends in the three-argument one, which reads the attributes
 * into the protected fields that buildBubblePath later uses. The path holds the full view
 * rectangle plus the bubble outline, and with EVEN_ODD fill a fill covers only the area between
 * the view's edges and the bubble, not the bubble itself. getBgColor falls back to the base class
 * color when no bubble color was given.
 */
package com.galnovex.ai.xiaoyoulibrary.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.galnovex.ai.xiaoyoulibrary.R;

/**
 * 聊天气泡背景图绘制
 */

public class ChatBubbleShapeView extends BaseShapeView {
    //气泡方向
    protected int bubbleDirection = 1;
    //气泡弧度
    protected int bubbleRadian = 4;//px
    //箭头位置高度
    protected int arrowPositionHeight = 80;//px
    //箭头部分宽度
    protected int arrowWidth = 15;//px
    //箭头高度
    protected int arrowHeight = 30;//px
    //背景色
    protected int bgColor;
    //边框宽度
    protected float borderWidth;

    public ChatBubbleShapeView(Context context) {
        this(context, null);
    }

    public ChatBubbleShapeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatBubbleShapeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr);
    }

    /**
     * Only attributes actually present in XML are visited through getIndexCount, so any attribute
     * left out keeps its field default; a null AttributeSet leaves every default untouched.
     */
    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        if (attrs == null) {
            return;
        }
        TypedArray typedArray = null;
        try {
            typedArray = context.obtainStyledAttributes(attrs, R.styleable.NormalChatBubbleShapeView, defStyleAttr, 0);
            if (typedArray == null) {
                return;
            }
            final int count = typedArray.getIndexCount();
            for (int i = 0; i < count; i++) {
                final int index = typedArray.getIndex(i);
                if (index == R.styleable.NormalChatBubbleShapeView_bubble_direction) {
                    // A value of 1 puts the arrow on the right; any other value, including the -1
                    // fallback, takes the left-arrow branch.
                    bubbleDirection = typedArray.getInt(index, -1);
                } else if (index == R.styleable.NormalChatBubbleShapeView_bubble_radian) {
                    bubbleRadian = typedArray.getDimensionPixelSize(index, -1);
                } else if (index == R.styleable.NormalChatBubbleShapeView_bubble_arrowPositionHeight) {
                    arrowPositionHeight = typedArray.getDimensionPixelSize(index, -1);
                } else if (index == R.styleable.NormalChatBubbleShapeView_bubble_arrowWidth) {
                    arrowWidth = typedArray.getDimensionPixelSize(index, -1);
                } else if (index == R.styleable.NormalChatBubbleShapeView_bubble_arrowHeight) {
                    arrowHeight = typedArray.getDimensionPixelSize(index, -1);
                } else if (index == R.styleable.NormalChatBubbleShapeView_bubble_bg_color) {
                    // The blue resource color is only the fallback passed to getColor; a color
                    // that was found replaces it.
                    bgColor = typedArray.getColor(index, getResources().getColor(R.color.blue));
                } else if (index == R.styleable.NormalChatBubbleShapeView_bubble_border_width) {
                    borderWidth = typedArray.getDimensionPixelSize(index, 0);
                }
            }
        } finally {
            if (typedArray != null) {
                // Recycling in finally returns the TypedArray even when a read throws partway
                // through the loop.
                typedArray.recycle();
            }
        }
    }

    @Override
    protected int getBgColor() {
        // A color of 0, the field's value when the attribute is absent, counts as unset, so the
        // base class color is used.
        return bgColor == 0 ? super.getBgColor() : bgColor;
    }

    @Override
    protected void buildBubblePath(Path path, float w, float h) {
        //自绘路径
        if(bubbleDirection==1){//箭头在右侧
            // Resetting first keeps repeated calls from piling contours onto a reused Path.
            path.reset();
            //设置填充模式
            path.setFillType(Path.FillType.EVEN_ODD);
            //画矩形
            path.addRect(0, 0, w, h, Path.Direction.CW);
            //开始自绘路径
            path.moveTo(0,bubbleRadian);
            //左上角
            path.arcTo(new RectF(0,0,bubbleRadian*2,bubbleRadian*2),180,90);
            // setLastPoint snaps the arc's end to the exact corner coordinate, so the next
            // straight segment starts from a whole-pixel point.
            path.setLastPoint(bubbleRadian,0);
            //上方横线
            path.lineTo(w-arrowWidth-bubbleRadian,0);
            //右上角
            path.arcTo(new RectF(w-arrowWidth-bubbleRadian*2,0,w-arrowWidth,bubbleRadian*2),270,90);
            path.setLastPoint(w-arrowWidth,bubbleRadian);
            //箭头
            path.rLineTo(0,(arrowPositionHeight-arrowHeight-bubbleRadian*2)/2);
            path.rLineTo(arrowWidth,arrowHeight/2);
            path.rLineTo(-arrowWidth,arrowHeight/2);
            //右下角
            path.lineTo(w-arrowWidth,h-bubbleRadian);
            // Bottom-right corner arc, from 0° (pointing right) sweeping 90° down to the bottom
            // edge, inset by the arrow width.
            path.arcTo(new RectF(w-arrowWidth-bubbleRadian*2,h-bubbleRadian*2,w-arrowWidth,h),0,90);
            path.setLastPoint(w-arrowWidth-bubbleRadian,h);
            //下方横线
            path.lineTo(bubbleRadian,h);
            //左下角
            path.arcTo(new RectF(0,h-bubbleRadian*2,bubbleRadian*2,h),90,90);
            path.setLastPoint(0,h-bubbleRadian);
            //回到左上角
            path.lineTo(0,bubbleRadian);

        }else{//箭头在左侧
            path.reset();
            //设置填充模式
            path.setFillType(Path.FillType.EVEN_ODD);
            //画矩形
            path.addRect(0, 0, w, h, Path.Direction.CW);
            //开始自绘路径
            //箭头
            //上三角
            path.moveTo(arrowWidth,(arrowPositionHeight+arrowHeight)/2);
            path.rLineTo(-arrowWidth,-arrowHeight/2);
            path.rLineTo(arrowWidth,-arrowHeight/2);
            //左上角以上部分
            path.rLineTo(0, -(arrowPositionHeight-arrowHeight-bubbleRadian*2)/2);
            //左上角
            path.setLastPoint(arrowWidth,bubbleRadian);
            path.arcTo(new RectF(arrowWidth,0,arrowWidth + bubbleRadian * 2, bubbleRadian * 2), 180, 90);
            path.setLastPoint(bubbleRadian+arrowWidth,0);
            //上方横线
            path.lineTo(w - arrowWidth - bubbleRadian, 0);
            //右上角
            path.arcTo(new RectF(w - bubbleRadian * 2, 0, w, bubbleRadian * 2), 270, 90);
            path.setLastPoint(w,bubbleRadian);
            //右侧竖线
            path.lineTo(w,h-bubbleRadian);
            //右下角
            path.arcTo(new RectF(w - bubbleRadian * 2, h - bubbleRadian * 2, w, h), 0, 90);
            path.setLastPoint(w - bubbleRadian, h);
            //下方横线
            path.lineTo(arrowWidth+bubbleRadian, h);
            //左下角
            path.arcTo(new RectF(arrowWidth,h-bubbleRadian*2,arrowWidth+bubbleRadian*2,h),90,90);
            path.setLastPoint(arrowWidth,h-bubbleRadian);
            //回到左上角
            path.lineTo(arrowWidth,(arrowPositionHeight+arrowHeight)/2);
        }
    }
}
