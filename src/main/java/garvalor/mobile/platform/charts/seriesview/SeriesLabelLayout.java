/*
 * Holds one point's label parts, a text painter and an optional connector painter, and turns them
 * into draw commands in the label's colour.
 */
package garvalor.mobile.platform.charts.seriesview;

import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.graphics.DrawColor;
import garvalor.mobile.platform.charts.internal.TextPainter;
import garvalor.mobile.platform.charts.series.SeriesPoint;
import garvalor.mobile.platform.charts.serieslabel.ConnectorPainter;
import garvalor.mobile.platform.charts.serieslabel.SeriesLabelBase;

public class SeriesLabelLayout {

	private SeriesPoint seriesPoint;
	private DrawColor color;
	private ConnectorPainter connectorPainter;
	private TextPainter textPainter;
	private boolean visible;

	public SeriesLabelLayout(SeriesPoint seriesPoint, DrawColor color,
			ConnectorPainter connectorPainter, TextPainter textPainter) {
		this.seriesPoint = seriesPoint;
		this.color = color;
		this.connectorPainter = connectorPainter;
		this.textPainter = textPainter;
		visible = true;
	}

	public DrawCommand createConnectorDrawCommand(SeriesLabelBase seriesLabel) {
		// Without a connector painter there is no connector command, and null is returned.
		return connectorPainter == null ? null : connectorPainter
				.createDrawCommand(seriesLabel, color);
	}

	public DrawCommand createDrawCommand() {
		// Returns null when hidden; visible starts true, and while it is true textPainter must be
		// non-null.
		return !visible ? null : textPainter.createDrawCommand(color);
	}
}
