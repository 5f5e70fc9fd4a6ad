package garvalor.mobile.platform.charts.serieslabel;

import android.graphics.PointF;

import garvalor.mobile.platform.charts.appearance.LineStyle;
import garvalor.mobile.platform.charts.draw.ContainerDrawCommand;
import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.graphics.DrawColor;

/**
 * The line from a point to its label, through the given points.
 */
public class ConnectorPainter {
	private final PointF[] points;

	public ConnectorPainter(PointF[] points) {
		this.points = points;
	}

	public DrawCommand createDrawCommand(SeriesLabelBase label, DrawColor color) {
		ContainerDrawCommand result = new ContainerDrawCommand();
		for (int i = 1; i < points.length; i++) {
			result.addChildCommand(LineStyle.createDrawCommand(points[i - 1], points[i], color, 1));
		}
		return result;
	}
}
