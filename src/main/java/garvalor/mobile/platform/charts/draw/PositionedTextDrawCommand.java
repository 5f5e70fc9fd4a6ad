package garvalor.mobile.platform.charts.draw;

import android.graphics.PointF;

import garvalor.mobile.platform.charts.Alignment;
import garvalor.mobile.platform.charts.graphics.ChartFont;
import garvalor.mobile.platform.charts.graphics.DrawColor;
import garvalor.mobile.platform.charts.graphics.DrawFont;
import garvalor.mobile.platform.charts.graphics.IGraphics;

/**
 * Writes a line of text whose top-left corner is at a point.
 */
public class PositionedTextDrawCommand extends DrawCommand {
	private final String text;
	private final DrawFont font;
	private final DrawColor color;
	private final PointF location;

	public PositionedTextDrawCommand(String text, DrawFont font, DrawColor color, PointF location) {
		this.text = text;
		this.font = font;
		this.color = color;
		this.location = new PointF(location.x, location.y);
	}

	@Override
	protected void executeInternal(IGraphics graphics) {
		if (text == null || DrawColor.isEmpty(color)) {
			return;
		}
		graphics.setFont(new ChartFont(font, color));
		graphics.setTextAlign(Alignment.Near);
		graphics.textOut(location.x, location.y, text);
	}
}
