/*
 * Builds the outline of a speech bubble with rounded corners and a triangular arrow on the right
 * or left edge, for a base bubble view, by overriding its drawPath and getBgColor. The shape
 * fields start with pixel defaults. Any matching XML attributes replace them in init, which runs
 * once from the three-argument constructor that the other two constructors delegate to. drawPath
 * reads these fields each time it is called.
 */
package com.galnovex.sns.im.ui.widget.shape;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.galnovex.sns.im.R;

/**
 * 聊天气泡的view，支持左右两个方向，调整箭头方向高度等
 */
public class NormalChatBubbleShapeView extends BaseBubbleShapeView {
	public static final int DIRECTION_LEFT=0;
	public static final int DIRECTION_RIGHT=1;
	
	/**
	 * Only DIRECTION_RIGHT selects the right-arrow branch of drawPath; any other value draws the
	 * left-arrow outline.
	 */
	protected int direction=DIRECTION_RIGHT;
	protected int radian=4;
	protected int arrowPositionHeight=80;
	protected int arrowWidth=15;
	protected int arrowHeght=30;
	/**
	 * Stays 0 unless set by an attribute or setBgColor, and 0 makes getBgColor fall back to the
	 * base class color.
	 */
	protected int bgColor;
	protected float borderWidth;
	
	
	
	
	/**************************************
	 * Constructor
	 **************************************/
	public NormalChatBubbleShapeView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs, defStyleAttr);
        
    }
	public NormalChatBubbleShapeView(Context context){
		this(context,null);
	}
	
	public NormalChatBubbleShapeView(Context context, AttributeSet attrs){
		this(context, attrs,0);
	}

    /**
     * The index loop visits only attributes present in attrs, so each absent one keeps its field
     * default; the TypedArray is recycled in finally even if reading throws.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        if (attrs != null) {
            TypedArray a = null;
            try {
                a = context.obtainStyledAttributes(attrs, R.styleable.NormalChatBubbleShapeView, defStyleAttr, 0);
                if (a != null) {
                    int n = a.getIndexCount();
                    for (int i = 0; i < n; i++) {
                        int attrID = a.getIndex(i);
                        if (attrID==R.styleable.NormalChatBubbleShapeView_bubble_direction) {
                        	direction = a.getInt(attrID, -1);
						}else if(attrID==R.styleable.NormalChatBubbleShapeView_bubble_radian){
							radian=a.getDimensionPixelSize(attrID, -1);
						}else if(attrID==R.styleable.NormalChatBubbleShapeView_bubble_arrowPositionHeight){
							arrowPositionHeight=a.getDimensionPixelSize(attrID, -1);
						}else if(attrID==R.styleable.NormalChatBubbleShapeView_bubble_arrowWidth){
							arrowWidth=a.getDimensionPixelSize(attrID, -1);
						}else if(attrID==R.styleable.NormalChatBubbleShapeView_bubble_arrowHeight){
							arrowHeght=a.getDimensionPixelSize(attrID, -1);
						}else if(attrID==R.styleable.NormalChatBubbleShapeView_bubble_bg_color){
							this.bgColor=a.getColor(attrID, getResources().getColor(R.color.blue));
						}else if(attrID==R.styleable.NormalChatBubbleShapeView_bubble_border_width){
							borderWidth=a.getDimensionPixelSize(attrID, 0);
						}
                    }
                }
            } finally {
                if (a != null) {
                    a.recycle();
                }
            }
        }
    }
    
    @Override
    protected int getBgColor() {
    	return bgColor ==0?super.getBgColor():bgColor;
    }
    
    public void setBgColor(int bgColor) {
    	this.bgColor=bgColor;
    }
    @Override
    protected void drawPath(Path path, float w, float h) {
    	if (direction==DIRECTION_RIGHT) {
			path.reset();
	        // With even-odd fill, the full rectangle plus the bubble outline make the bubble
	        // interior a hole, so only the area between the bubble and the view bounds is filled.
	        path.setFillType(Path.FillType.EVEN_ODD);
	        path.addRect(0, 0, w, h, Path.Direction.CW);
	        path.moveTo(0, radian);
	        //左上角
	        path.arcTo(new RectF(0, 0, radian*2, radian*2),180, 90);
	        // setLastPoint snaps the end of each arc onto the exact tangent point, so the next
	        // straight line starts there.
	        path.setLastPoint(radian, 0);
	        //右上角
	        path.lineTo(w-arrowWidth-radian, 0);
	        path.arcTo(new RectF(w-arrowWidth-radian*2, 0, w-arrowWidth, radian*2), 270, 90);
	        path.setLastPoint(w-arrowWidth, radian);
	        //中间箭头
	        path.rLineTo(0, (arrowPositionHeight-arrowHeght-radian*2)/2);
	        path.rLineTo(arrowWidth, arrowHeght/2);
	        path.rLineTo(-arrowWidth, arrowHeght/2);
	        //右下角
	        path.lineTo(w-arrowWidth, h-radian);
	        path.arcTo(new RectF(w-arrowWidth-radian*2, h-radian*2, w-arrowWidth, h),0, 90);
	        path.setLastPoint(w-arrowWidth-radian, h);
	        //左下角
	        path.lineTo(radian, h);
	        path.arcTo(new RectF(0, h-radian*2, radian*2, h), 90, 90);
	        path.setLastPoint(0, h-radian);
	        path.lineTo(0, radian);
		}else {
			path.reset();
	        path.setFillType(Path.FillType.EVEN_ODD);
	        path.addRect(0, 0, w, h, Path.Direction.CW);
	        // The body is inset by arrowWidth, and tracing starts at the arrow's bottom,
	        // y=(80+30)/2=55 with the defaults, then moves up to the tip at x=0, y=40.
	        float startX=arrowWidth;
	        path.moveTo(startX, (arrowPositionHeight+arrowHeght)/2);
	        //中间箭头
	        path.rLineTo(-arrowWidth, -arrowHeght/2);
	        path.rLineTo(arrowWidth, -arrowHeght/2);
	        //左上角
	        path.rLineTo(0, -(arrowPositionHeight-arrowHeght-radian*2)/2);
	        // With the defaults the relative rise lands on y=4, and setLastPoint pins the point to
	        // radian wherever integer rounding would leave it off.
	        path.setLastPoint(startX, radian);
	        path.arcTo(new RectF(startX, 0, startX+radian*2, radian*2),180, 90);
	        path.setLastPoint(radian+startX, 0);
	        //右上角
	        path.lineTo(w-arrowWidth-radian, 0);
	        path.arcTo(new RectF(w-radian*2, 0, w, radian*2),270, 90);
	        path.setLastPoint(w, radian);
	        //右下角
	        path.lineTo(w, h-radian);
	        path.arcTo(new RectF(w-radian*2, h-radian*2, w, h),0, 90);
	        path.setLastPoint(w-radian, h);
	        //左下角
	        path.lineTo(arrowWidth+radian, h);
	        path.arcTo(new RectF(startX, h-radian*2, startX+radian*2, h), 90, 90);
	        path.setLastPoint(startX, h-radian);
	        path.lineTo(startX,(arrowPositionHeight+arrowHeght)/2);
		}
    }
}
