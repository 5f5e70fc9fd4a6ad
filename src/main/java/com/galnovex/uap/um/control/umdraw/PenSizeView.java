package com.galnovex.uap.um.control.umdraw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the pen: a dot of the pen's size and colour.
 */
public class PenSizeView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int paintSize = 10;

	public PenSizeView(Context context) {
		super(context);
		paint.setColor(Color.BLUE);
	}

	public PenSizeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.BLUE);
	}

	public void setPaintSize(int size) {
		paintSize = size;
		invalidate();
	}

	public void setPaintColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, paintSize / 2f, paint);
	}
}
