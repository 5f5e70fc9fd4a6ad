package garvalor.mobile.platform.charts.graphics;

import android.graphics.Paint;

import garvalor.mobile.platform.charts.DefaultFonts;

/**
 * The font a graphics writes with: a chart font and the brush (colour) of the text.
 */
public class ChartFont {
	private final DrawFont font;
	private final ChartBrush brush;
	private transient Paint paint;

	public ChartFont() {
		this(DefaultFonts.getDefaultFont(), DrawColor.BLACK);
	}

	public ChartFont(DrawFont font, DrawColor color) {
		this.font = font == null ? DefaultFonts.getDefaultFont() : font;
		this.brush = new ChartBrush(color);
	}

	public DrawFont getDrawFont() {
		return font;
	}

	public ChartBrush getBrush() {
		return brush;
	}

	public Paint getPaint() {
		if (paint == null) {
			paint = createPaint(font);
		}
		paint.setColor(brush.getColor().getRGB());
		return paint;
	}

	public static Paint createPaint(DrawFont font) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(font.getTypeface());
		paint.setTextSize(font.getSize());
		return paint;
	}
}
