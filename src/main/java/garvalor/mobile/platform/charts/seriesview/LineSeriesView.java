/*
 * Keeps a line style that defaults to thickness 2 and collects each point's marker position into a
 * LineWholeSeriesLayout. Drawing the whole line and the legend marker is handed to the painter
 * built in createPainter.
 */
package garvalor.mobile.platform.charts.seriesview;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

import garvalor.mobile.platform.charts.DrawOptions;
import garvalor.mobile.platform.charts.appearance.LineStyle;
import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.marker.MarkerBase;
import garvalor.mobile.platform.charts.marker.PointMarker;
import garvalor.mobile.platform.charts.series.SeriesPoint;

public class LineSeriesView extends PointSeriesView {
	private LineStyle lineStyle = new LineStyle();

	public LineSeriesView() {
		super();
		lineStyle.setThickness(2);
	}

	public LineStyle getLineStyle() {
		return lineStyle;
	}

	@Override
	public DrawOptions createSeriesDrawOptions() {
		return new LineDrawOptions(this);
	}

    @Override
    protected MarkerBase createMarker() {
        return new PointMarker(this);
    }

    @Override
	protected PointSeriesViewPainter createPainter() {
		return new LineSeriesViewPainter(this);
	}

	/**
	 * Casts the marker supplied by createMarker back to PointMarker.
	 */
	public PointMarker getLinePointMarker() {
		return (PointMarker)getMarker();
	}

	@Override
	public WholeSeiesLayout calculateWholeSeriesLayout(
			SeriesLayout seriesLayout) {
		// Takes the marker position for value index 0 of every actual point, in series order, as
		// the line's vertices.
		ArrayList<PointF> points = new ArrayList<PointF>();
		for (SeriesPoint point : seriesLayout.getSeriesData().getSeries().getActualPoints()) {
			PointF markerPoint = getMarkerPoint(renderContext, point, 0);
			points.add(markerPoint);
		}
		LineWholeSeriesLayout seriesLayout2 = new LineWholeSeriesLayout(
				seriesLayout, points);
		return seriesLayout2;
	}

	@Override
	public DrawCommand createWholeSeriesDrawCommand(WholeSeiesLayout wholeSeiesLayout) {
		// Both drawing overrides delegate to the inherited painter field.
		return painter.createWholeSeriesDrawCommand(wholeSeiesLayout);
	}

	@Override
	public DrawCommand createLegendMarkerDrawCommand(RectF bounds, DrawOptions drawOptions, DrawOptions drawOptions2) {
		return painter.createLegendMarkerDrawCommand(bounds, drawOptions, drawOptions2);
	}

}
