package com.galnovex.uap.um.control.table;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMThirdControl;
import com.galnovex.uap.um.third.ThirdControl;

/**
 * One cell of a table: a centred text with an optional line along its right edge (the column
 * separator that the table style turns on and colours).
 */
public class TableCell extends android.widget.TextView implements UMThirdControl {
	protected ThirdControl mControl = new ThirdControl(this);
	private boolean showLine = true;
	private final Paint linePaint = new Paint();

	public TableCell(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setTextSize(16);
		linePaint.setColor(Color.BLACK);
		linePaint.setStrokeWidth(1);
	}

	public void setShowLine(boolean showLine) {
		this.showLine = showLine;
		invalidate();
	}

	public boolean isShowLine() {
		return showLine;
	}

	public void setLineColor(int color) {
		linePaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (showLine) {
			float x = getWidth() - 1;
			canvas.drawLine(x, 0, x, getHeight(), linePaint);
		}
	}

	/**
	 * "value" sets the text, "textSize" its size, "hasline" the separator, "background" is kept by
	 * the style; everything else goes to the control's common properties.
	 */
	@Override
	public void setProperty(String key, String value) {
		if (key.equalsIgnoreCase("background")) {
			return;
		}
		if (key.equalsIgnoreCase("value")) {
			setText(value);
		} else if (key.equalsIgnoreCase("textSize")) {
			try {
				setTextSize(Integer.parseInt(value));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		} else if (key.equalsIgnoreCase("hasline")) {
			setShowLine(value.equalsIgnoreCase("true"));
		} else {
			mControl.setProperty(key, value);
		}
	}

	@Override
	public void setProperty(UMAttributeSet attrs) {
		mControl.setProperty(attrs);
	}

	@Override
	public String getProperty(String key) {
		return null;
	}

	@Override
	public String getAllProperty() {
		return mControl.toString();
	}

	@Override
	public void setEvent(String key, OnEventListener event) {
		mControl.setEvent(key, event);
	}

	@Override
	public void init() {
		mControl.init();
	}

	@Override
	public void setup() {
		mControl.setup();
	}

	@Override
	public String toString() {
		return "TableCell[" + getText() + "]";
	}
}
