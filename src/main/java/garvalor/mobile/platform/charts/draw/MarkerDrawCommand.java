package garvalor.mobile.platform.charts.draw;

import android.graphics.Path;
import android.graphics.RectF;

import garvalor.mobile.platform.charts.appearance.BorderStyle;
import garvalor.mobile.platform.charts.appearance.FillStyle;
import garvalor.mobile.platform.charts.graphics.ChartBrush;
import garvalor.mobile.platform.charts.graphics.ChartPen;
import garvalor.mobile.platform.charts.graphics.DrawColor;
import garvalor.mobile.platform.charts.graphics.IGraphics;

/**
 * Draws a marker shape, given around (0, 0), centred in its bounds.
 */
public class MarkerDrawCommand extends DrawCommand {
	private final Path path;
	private final ChartBrush brush;
	private final ChartPen pen;

	public MarkerDrawCommand(RectF bounds, Path markerPath, DrawColor color, FillStyle fillStyle, BorderStyle borderStyle) {
		this.path = new Path(markerPath);
		this.path.offset(bounds.centerX(), bounds.centerY());
		this.brush = DrawColor.isEmpty(color) ? null : fillStyle.createBrush(color);
		this.pen = borderStyle == null || !borderStyle.isVisible() ? null : PathDrawCommand.createPen(color, borderStyle);
	}

	@Override
	protected void executeInternal(IGraphics graphics) {
		graphics.drawPath(path, brush, pen);
	}
}
