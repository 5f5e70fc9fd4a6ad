package garvalor.mobile.platform.charts.draw;

import android.graphics.Path;

import garvalor.mobile.platform.charts.appearance.BorderStyle;
import garvalor.mobile.platform.charts.appearance.FillStyle;
import garvalor.mobile.platform.charts.graphics.ChartBrush;
import garvalor.mobile.platform.charts.graphics.ChartPen;
import garvalor.mobile.platform.charts.graphics.DrawColor;
import garvalor.mobile.platform.charts.graphics.IGraphics;

/**
 * Draws a path: filled with the colour through the fill style when one is given, outlined by the
 * border style when one is given. A border without its own colour takes the path's colour.
 */
public class PathDrawCommand extends DrawCommand {
	private final Path path;
	private final ChartBrush brush;
	private final ChartPen pen;

	public PathDrawCommand(Path path, DrawColor color, FillStyle fillStyle, BorderStyle borderStyle) {
		this.path = path;
		this.brush = fillStyle == null || DrawColor.isEmpty(color) ? null : fillStyle.createBrush(color);
		this.pen = borderStyle == null ? null : createPen(color, borderStyle);
	}

	static ChartPen createPen(DrawColor color, BorderStyle borderStyle) {
		DrawColor penColor = DrawColor.isEmpty(borderStyle.getColor()) ? color : borderStyle.getColor();
		if (DrawColor.isEmpty(penColor)) {
			return null;
		}
		return new ChartPen(penColor, borderStyle.getThickness(), true);
	}

	@Override
	protected void executeInternal(IGraphics graphics) {
		graphics.drawPath(path, brush, pen);
	}
}
