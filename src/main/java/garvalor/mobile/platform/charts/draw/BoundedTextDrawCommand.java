package garvalor.mobile.platform.charts.draw;

import android.graphics.RectF;

import garvalor.mobile.platform.charts.Alignment;
import garvalor.mobile.platform.charts.graphics.ChartFont;
import garvalor.mobile.platform.charts.graphics.DrawColor;
import garvalor.mobile.platform.charts.graphics.DrawFont;
import garvalor.mobile.platform.charts.graphics.IGraphics;

/**
 * Writes a line of text centred in a rectangle.
 */
public class BoundedTextDrawCommand extends DrawCommand {
	private final String text;
	private final DrawFont font;
	private final DrawColor color;
	private final RectF bounds;

	public BoundedTextDrawCommand(String text, DrawFont font, DrawColor color, RectF bounds) {
		this.text = text;
		this.font = font;
		this.color = color;
		this.bounds = new RectF(bounds);
	}

	@Override
	protected void executeInternal(IGraphics graphics) {
		if (text == null || DrawColor.isEmpty(color)) {
			return;
		}
		graphics.setFont(new ChartFont(font, color));
		graphics.setTextAlign(Alignment.Center);
		float y = bounds.centerY() - graphics.getFontHeight() / 2;
		graphics.textOut(bounds.centerX(), y, text);
	}
}
