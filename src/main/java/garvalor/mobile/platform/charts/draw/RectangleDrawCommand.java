package garvalor.mobile.platform.charts.draw;

import android.graphics.RectF;

import garvalor.mobile.platform.charts.graphics.ChartBrush;
import garvalor.mobile.platform.charts.graphics.ChartPen;
import garvalor.mobile.platform.charts.graphics.IGraphics;

/**
 * Fills a rectangle with a brush and outlines it with a pen; either may be null.
 */
public class RectangleDrawCommand extends DrawCommand {
	private final RectF bounds;
	private final ChartBrush brush;
	private final ChartPen pen;

	public RectangleDrawCommand(RectF bounds, ChartBrush brush, ChartPen pen) {
		this.bounds = new RectF(bounds);
		this.brush = brush;
		this.pen = pen;
	}

	@Override
	protected void executeInternal(IGraphics graphics) {
		graphics.rectangle(bounds, brush, pen);
	}
}
