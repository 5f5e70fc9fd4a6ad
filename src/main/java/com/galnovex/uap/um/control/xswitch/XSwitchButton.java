/*
 * Draws a white disc with a faint outline: a transparent LinearLayout whose onDraw paints a filled
 * circle and then a 1 px stroke over it.
 */
package com.galnovex.uap.um.control.xswitch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class XSwitchButton extends LinearLayout{

	private float lineWidth = 1f;
	
	Paint mBgPaint = new Paint();
	Paint mLinePaint = new Paint();
	
	public XSwitchButton(Context context) {
		super(context);
		init(context);
	}
	
	public XSwitchButton(Context context, AttributeSet attrs){
		super(context, attrs);
		init(context);
	}
	
	public XSwitchButton(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context){
		setBackgroundColor(Color.TRANSPARENT);
		
		mBgPaint.setColor(Color.WHITE);
		mBgPaint.setAntiAlias(true);
		
		// Black at alpha 25 of 255 keeps the outline faint.
		mLinePaint.setARGB(25, 0, 0, 0);
		mLinePaint.setStyle(Paint.Style.STROKE);
		mLinePaint.setStrokeWidth(lineWidth);
		mLinePaint.setAntiAlias(true);
		
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		int half = getHeight()/2;
		// The radius stops half a stroke short of the edge, so the outline, which is centred on
		// the circle, stays inside the view: at height 40 the centre is (20, 20) and the radius is
		// 19.5.
		canvas.drawCircle(half, half, half - lineWidth/2, mBgPaint);
		canvas.drawCircle(half, half, half - lineWidth/2, mLinePaint);
	}
}
