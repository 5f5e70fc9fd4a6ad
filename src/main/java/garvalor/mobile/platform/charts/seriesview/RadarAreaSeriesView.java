/*
 * Radar series drawn as a filled polygon through the point markers, with its own fill and border
 * styles and an opacity applied to palette colours. The whole-series layout pairs a closed area
 * path with the ring of marker points. Drawing of both the series and its legend marker is handed
 * to the painter that createPainter makes.
 */
package garvalor.mobile.platform.charts.seriesview;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

import garvalor.mobile.platform.charts.DrawOptions;
import garvalor.mobile.platform.charts.appearance.AreaTypeAppearance;
import garvalor.mobile.platform.charts.appearance.BorderStyle;
import garvalor.mobile.platform.charts.appearance.FillMode;
import garvalor.mobile.platform.charts.appearance.FillStyle;
import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.graphics.DrawColor;
import garvalor.mobile.platform.charts.internal.SeriesData;
import garvalor.mobile.platform.charts.series.SeriesPoint;
import garvalor.mobile.platform.charts.utils.CommonUtils;

public class RadarAreaSeriesView extends RadarLineSeriesView {
	private int opacity = 255;
	private FillStyle fillStyle;
	private BorderStyle borderStyle;

	/**
	 * createPainter runs from the RadarPointSeriesView field initializer, before these fields are
	 * assigned, so the AreaSeriesViewPainter is built while fillStyle and borderStyle are still
	 * null and cannot read them in its own constructor.
	 */
	public RadarAreaSeriesView() {
		fillStyle = new FillStyle(this);
		borderStyle = new BorderStyle(this);
		borderStyle.setVisible(true);

		// Replaces the 255 set by the field initializer with the overridable default.
		opacity = getDefaultOpacity();
	}

	protected int getDefaultOpacity() {
		// 255 × 0.53 truncated to an int, which is 135 of 255.
		return (int) (255.0f * 0.53f);
	}

	public int getOpacity() {
		return opacity;
	}

	public void setOpacity(int value) {
		opacity = value;
	}

	public FillStyle getFillStyle() {
		return fillStyle;
	}

	public BorderStyle getBorderStyle() {
		return borderStyle;
	}

	@Override
	public DrawColor actualColor() {
		DrawColor drawColor = super.actualColor();
		// Opacity applies only to palette colours; an explicitly set colour keeps its own alpha.
		return isPaletteColorUsed() ? drawColor.colorWithAlpha(opacity)
				: drawColor;
	}

	@Override
	public DrawColor actualColor2() {
		DrawColor drawColor = fillStyle.getColor2();
		// If the second fill colour is unset or empty, this falls back to the palette's second
		// colour at this view's opacity, even when an explicit series colour is set.
		return drawColor == null || drawColor.isEmpty() ? getPaletteItem()
				.color2().colorWithAlpha(opacity) : drawColor;
	}

	public AreaTypeAppearance getAppearance() {
		return CommonUtils.getActualAppearance(this).areaTypeAppearance();
	}

	public FillStyle actualFillStyle() {
		if (fillStyle.getFillMode() != FillMode.None)
			return fillStyle;
		return getAppearance().getFillStyle();
	}

	@Override
	public DrawOptions createSeriesDrawOptions() {
		return new AreaDrawOptions(this);
	}

	@Override
	protected PointSeriesViewPainter createPainter() {
		return new AreaSeriesViewPainter(this);
	}

	@Override
	public WholeSeiesLayout calculateWholeSeriesLayout(SeriesLayout layout) {
		ArrayList<PointF> points = calculateWholeSeriesPointLocation(layout);
		Path areaPath = calculateAreaPath();
		return new AreaWholeSeriesLayout(layout, areaPath, points);
	}

	protected ArrayList<PointF> calculateWholeSeriesPointLocation(
			SeriesLayout layout) {
		ArrayList<PointF> points = new ArrayList<PointF>();
		SeriesData seriesData = layout.getSeriesData();
		// Requires getActualPoints to return an ArrayList; any other list type fails the cast.
		ArrayList<SeriesPoint> sp = (ArrayList<SeriesPoint>) seriesData
				.getSeries().getActualPoints();
		for (SeriesPoint point : sp)
			points.add(getMarkerPoint(renderContext, point, 0));
		// Repeats the first point to close the ring, so three points give four entries; a single
		// point is left as one entry.
		if (points.size() > 1)
			points.add(points.get(0));
		return points;
	}

	@Override
	public DrawCommand createWholeSeriesDrawCommand(WholeSeiesLayout layout) {
		return painter.createWholeSeriesDrawCommand(layout);
	}

	@Override
	public DrawCommand createLegendMarkerDrawCommand(RectF legendBounds,
			DrawOptions drawOption, DrawOptions legendDrawOption) {
		return painter.createLegendMarkerDrawCommand(legendBounds, drawOption,
				legendDrawOption);
	}

	protected Path calculateAreaPath() {
		PointF point;
		Path path = new Path();
		// The path visits the markers in point order, and close() adds the edge back to the first;
		// with no points the path has no segments.
		int coutpoint = getSeries().getActualPoints().size();
		for (int i = 0; i < coutpoint; i++) {
			SeriesPoint seriesPoint = getSeries()
					.getActualPoints().get(i);
			point = getMarkerPoint(renderContext, seriesPoint, 0);
			if (i == 0)
				path.moveTo(point.x, point.y);
			else
				path.lineTo(point.x, point.y);
		}
		path.close();
		return path;
	}

}
