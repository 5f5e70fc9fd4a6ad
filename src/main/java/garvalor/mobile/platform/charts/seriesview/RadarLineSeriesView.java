package garvalor.mobile.platform.charts.seriesview;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

import garvalor.mobile.platform.charts.ChartElement;
import garvalor.mobile.platform.charts.DrawOptions;
import garvalor.mobile.platform.charts.appearance.LineStyle;
import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.marker.MarkerBase;
import garvalor.mobile.platform.charts.marker.PointMarker;
import garvalor.mobile.platform.charts.series.SeriesPoint;

/**
 * A radar series drawn as a closed line through its points, with point markers.
 */
public class RadarLineSeriesView extends RadarPointSeriesView {
	private LineStyle lineStyle = new LineStyle();

	public RadarLineSeriesView() {
		lineStyle.setThickness(2);
	}

	public LineStyle getLineStyle() {
		return lineStyle;
	}

	@Override
	protected MarkerBase createMarker() {
		return new PointMarker(this);
	}

	@Override
	protected PointSeriesViewPainter createPainter() {
		return new LineSeriesViewPainter(this);
	}

	@Override
	public DrawOptions createSeriesDrawOptions() {
		return new LineDrawOptions(this);
	}

	@Override
	protected ChartElement createObjectForClone() {
		return new RadarLineSeriesView();
	}

	@Override
	public WholeSeiesLayout calculateWholeSeriesLayout(SeriesLayout seriesLayout) {
		ArrayList<PointF> points = new ArrayList<PointF>();
		for (SeriesPoint point : seriesLayout.getSeriesData().getSeries().getActualPoints()) {
			points.add(getMarkerPoint(renderContext, point, 0));
		}
		if (points.size() > 1) {
			points.add(points.get(0));
		}
		return new LineWholeSeriesLayout(seriesLayout, points);
	}

	@Override
	public DrawCommand createLegendMarkerDrawCommand(RectF bounds, DrawOptions drawOptions, DrawOptions drawOptions2) {
		return painter.createLegendMarkerDrawCommand(bounds, drawOptions, drawOptions2);
	}
}
