/*
 * Line series view that fills the region between its points and a line through 0.0, with
 * translucent palette colours. calculateWholeSeriesLayout collects each point's marker position
 * and builds a closed area path; both go into an AreaWholeSeriesLayout. Drawing of the whole
 * series and of the legend marker is passed to an AreaSeriesViewPainter, which reads the styles
 * through the AreaDrawOptions this view creates.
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
import garvalor.mobile.platform.charts.series.SeriesPoint;
import garvalor.mobile.platform.charts.utils.CommonUtils;

public class AreaSeriesView extends LineSeriesView {
	/**
	 * Alpha applied to palette colours; the constructor sets it from getDefaultOpacity, 135 here.
	 */
	private int opacity = 255;
	private FillStyle fillStyle = new FillStyle(this);
	private BorderStyle borderStyle = new BorderStyle(this);

	public AreaSeriesView() {
		super();
		borderStyle.setVisible(true);
		opacity = getDefaultOpacity();
	}

	protected int getDefaultOpacity() {
		return 135;
	}

	public int getOpacity() {
		return opacity;
	}

	public void setOpacity(int value) {
		opacity = value;
	}

	public FillStyle getFillStyle() {
		return this.fillStyle;
	}

	public BorderStyle getBorderStyle() {
		return this.borderStyle;
	}

	@Override
	public DrawColor actualColor() {
		DrawColor color = super.actualColor();
		return isPaletteColorUsed() ? color.colorWithAlpha(opacity) : color;
	}

	@Override
	public DrawColor actualColor2() {
		DrawColor cl = fillStyle.getColor2();
		if (cl != null && !cl.isEmpty())
			return cl;
		else
			return getPaletteItem().color2().colorWithAlpha(opacity);
	}

	public AreaTypeAppearance getAppearance() {
		return CommonUtils.getActualAppearance(this).areaTypeAppearance();
	}

	/**
	 * Falls back to the area appearance's fill style when this view's fill mode is None.
	 */
	public FillStyle actualFillStyle() {
		if (fillStyle.getFillMode() != FillMode.None)
			return this.fillStyle;
		else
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
	public WholeSeiesLayout calculateWholeSeriesLayout(SeriesLayout seriesLayout) {
		ArrayList<PointF> points = calculateWholeSeriesPointLocation(seriesLayout);
		return new AreaWholeSeriesLayout(seriesLayout, calculateAreaPath(), points);
	}

	/**
	 * Marker positions in the order of the series' actual points; the painter draws the border
	 * through them.
	 */
	protected ArrayList<PointF> calculateWholeSeriesPointLocation(SeriesLayout seriesLayout) {
		ArrayList<PointF> result = new ArrayList<PointF>();
		for (SeriesPoint seriesPoint : seriesLayout.getSeriesData().getSeries().getActualPoints()) {
			PointF p = getMarkerPoint(renderContext, seriesPoint, 0);
			result.add(p);
		}
		return result;
	}

	@Override
	public DrawCommand createWholeSeriesDrawCommand(WholeSeiesLayout wholeSeriesLayout) {
		return painter.createWholeSeriesDrawCommand(wholeSeriesLayout);
	}

	@Override
	public DrawCommand createLegendMarkerDrawCommand(RectF markerRect, DrawOptions lineDrawOptions,
			DrawOptions pointDrawOptions) {
		return painter.createLegendMarkerDrawCommand(markerRect, lineDrawOptions, pointDrawOptions);
	}

	/**
	 * For three points the path runs from the render-context point for the first index at 0.0,
	 * through the three marker points, to the render-context point for the last index at 0.0, and
	 * closes back. With no points no segments are added and an empty closed path is returned.
	 */
	protected Path calculateAreaPath() {
		Path path = new Path();
		int count = getSeries().getActualPoints().size();
		for (int i = 0; i < count; i++) {
			SeriesPoint seriesPoint = getSeries().getActualPoints().get(i);
			if (i == 0) {
				PointF p = renderContext.getPoint(seriesPoint.index(), 0.0F);
				path.moveTo(p.x, p.y);
			}
			PointF p = getMarkerPoint(renderContext, seriesPoint, 0);
			path.lineTo(p.x, p.y);
			if (i == count - 1) {
				PointF p1 = renderContext.getPoint(seriesPoint.index(), 0.0F);
				path.lineTo(p1.x, p1.y);
			}
		}
		path.close();
		return path;
	}

}
