package garvalor.mobile.platform.charts.graphics;

import android.graphics.Paint;

/**
 * Colour, width and visibility of a line; gives a stroke paint for them.
 */
public class ChartPen {
	private DrawColor color = DrawColor.BLACK;
	private int thickness = 1;
	private boolean visible = true;
	private transient Paint paint;

	public ChartPen() {
	}

	public ChartPen(DrawColor color, int thickness, boolean visible) {
		this.color = color;
		this.thickness = thickness;
		this.visible = visible && !DrawColor.isEmpty(color) && thickness > 0;
	}

	public DrawColor getColor() {
		return color;
	}

	public int getThickness() {
		return thickness;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * A new paint each call, so a caller may add effects (dashes) without touching later lines.
	 */
	public Paint getPaint() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(thickness);
		paint.setColor(DrawColor.isEmpty(color) ? 0 : color.getRGB());
		return paint;
	}
}
