/*
 * Pie series view that draws the whole series as one AnimatedPieDrawCommand rather than per point.
 * The per-point and label layout methods return empty lists, and calculateWholeSeriesLayout wraps
 * the series layout in a PieWholeSeiesLayout. createWholeSeriesDrawCommand then copies the view's
 * pointer location into the series' PieDrawOptions and builds the command from the series, the
 * plot's series bounds and that location. The view's own fill style applies unless its fill mode
 * is None, in which case the pie appearance's fill style is used.
 */
package garvalor.mobile.platform.charts.seriesview;

import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import garvalor.mobile.platform.charts.ChartElement;
import garvalor.mobile.platform.charts.DrawOptions;
import garvalor.mobile.platform.charts.appearance.BorderStyle;
import garvalor.mobile.platform.charts.appearance.FillMode;
import garvalor.mobile.platform.charts.appearance.FillStyle;
import garvalor.mobile.platform.charts.appearance.PieTypeAppearance;
import garvalor.mobile.platform.charts.draw.AnimatedPieDrawCommand;
import garvalor.mobile.platform.charts.draw.ContainerDrawCommand;
import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.draw.PathDrawCommand;
import garvalor.mobile.platform.charts.graphics.DrawColor;
import garvalor.mobile.platform.charts.internal.SeriesData;
import garvalor.mobile.platform.charts.series.SeriesPoint;
import garvalor.mobile.platform.charts.series.SeriesPointLabelOptions;
import garvalor.mobile.platform.charts.serieslabel.PieSeriesLabel;
import garvalor.mobile.platform.charts.serieslabel.SeriesLabelBase;
import garvalor.mobile.platform.charts.utils.CommonUtils;

public class AnimatedPieSeriesView extends SimpleSeriesView {

	private FillStyle fillStyle = new FillStyle(this);
	private BorderStyle borderStyle = new BorderStyle(this);
	/**
	 * Stays null until setPointerLocation is called; createWholeSeriesDrawCommand reads it on each
	 * call.
	 */
	private DrawOptions.PointerLocation pointerLocation;

	class PieWholeSeiesLayout extends WholeSeiesLayout {

		public PieWholeSeiesLayout(SeriesLayout seriesLayout) {
			super(seriesLayout);
		}

	}

	/**
	 * Per-point layout that carries the pie rectangle and the sector path; getPointRect reports
	 * the rectangle.
	 */
	protected class PieSeriesPointLayout extends SeriesPointLayout {
		private RectF pieRect;
		private Path path;

		public PieSeriesPointLayout(SeriesPoint seriesPoint, RectF pieRect, Path path) {
			super(seriesPoint);
			this.pieRect = pieRect;
			this.path = path;
		}

		@Override
		public RectF getPointRect() {
			return pieRect;
		}
	}

	public AnimatedPieSeriesView() {
	}

	/**
	 * Falls back to the pie appearance's fill style when this view's fill mode is None.
	 */
	public FillStyle actualFillStyle() {
		if (fillStyle.getFillMode() != FillMode.None)
			return this.fillStyle;
		else
			return getAppearance().getFillStyle();
	}

	public BorderStyle getBorderStyle() {
		return this.borderStyle;
	}

	public FillStyle getFillStyle() {
		return this.fillStyle;
	}

	private PieTypeAppearance getAppearance() {
		return getMainAppearance().pieTypeApperance();
	}

	/**
	 * Returns an empty list, so no point layouts are produced through this method.
	 */
	@Override
	public List<SeriesPointLayout> calculatePointsLayout(SeriesData seriesData) {
		return new ArrayList<SeriesPointLayout>();
	}

	@Override
	public List<SeriesLabelLayout> calculateSeriesLabelsLayout(SeriesData data,
			List<SeriesPointLayout> pointsLayout) {
		return new ArrayList<SeriesLabelLayout>();
	}

	@Override
	public DrawOptions createSeriesDrawOptions() {
		return new PieDrawOptions(this);
	}

	@Override
	public SeriesLabelBase createSeriesLabel() {
		return new PieSeriesLabel(this);

	}

	@Override
	protected ChartElement createObjectForClone() {
		return new AnimatedPieSeriesView();
	}

	@Override
	public WholeSeiesLayout calculateWholeSeriesLayout(SeriesLayout seriesLayout) {
		return new PieWholeSeiesLayout(seriesLayout);
	}

	/**
	 * Casts the series' draw options to PieDrawOptions, which createSeriesDrawOptions produces,
	 * and stores the pointer location there before building the command.
	 */
	@Override
	public DrawCommand createWholeSeriesDrawCommand(WholeSeiesLayout wholeSeriesLayout) {
		PieDrawOptions drawOptions = (PieDrawOptions) wholeSeriesLayout.seriesLayout.getSeriesData().getDrawOptions();
		drawOptions.setPointerLocation(pointerLocation);
		AnimatedPieDrawCommand command = new AnimatedPieDrawCommand(this.getSeries(), getPlot().getSeriesBounds(),
				drawOptions.getPointerLocation());
		return command;
	}

	/**
	 * The base options are applied first and the pattern is then replaced with "{V}", so labels
	 * show only point values.
	 */
	@Override
	public void applyPointLabelOptions(SeriesPointLabelOptions options) {
		super.applyPointLabelOptions(options);
		options.setPattern("{V}");
	}

	/**
	 * Android's addArc starts a new contour at the arc's start; the line back to the centre and
	 * close then form a wedge. Example: startAngle 0 and ingnoreWidth 90 give a quarter wedge from
	 * the right edge clockwise to the bottom, since positive sweeps run clockwise on screen.
	 */
	private void computeSectorPath(RectF rect, float startAngle, float ingnoreWidth, Path path) {
		path.reset();
		path.moveTo(rect.centerX(), rect.centerY());
		path.addArc(rect, startAngle, ingnoreWidth);
		path.lineTo(rect.centerX(), rect.centerY());
		path.close();
	}

	@Override
	public DrawCommand createSereisPointDrawCommand(SeriesPointLayout seriesPointLayout, DrawOptions drawOptions) {
		PieSeriesPointLayout pieSeriesPointLayout = (PieSeriesPointLayout) seriesPointLayout;
		DrawColor actualColor = getAcutalDrawColor(drawOptions, seriesPointLayout.seriesPoint());
		DrawColor actualColor2 = CommonUtils.correctColorForState(drawOptions.getColor2(),
				isHitObject(seriesPointLayout.seriesPoint()));
		return createPieDrawCommand(drawOptions, pieSeriesPointLayout.path, actualColor, actualColor2);
	}

	@Override
	protected DrawCommand createLegendMarkerDrawCommandInternal(RectF markerRect, DrawOptions drawOptions,
			DrawOptions pointDrawOptions) {
		PieDrawOptions pieDrawOptions = (PieDrawOptions) drawOptions;
		int thickness = pieDrawOptions.getBorderStyle().getThickness();
		ContainerDrawCommand command = new ContainerDrawCommand();
		command.addChildCommand(
				createPieDrawCommand(markerRect, markerRect, (PieDrawOptions) drawOptions, thickness, null));
		return command;
	}

	/**
	 * Produces a container that adds the fill command first and the border command second, both
	 * over markerRect.
	 */
	private DrawCommand createPieDrawCommand(RectF markerRect, RectF pieRect, PieDrawOptions pieDrawOptions,
			int thickness, SeriesPoint seriesPoint) {
		ContainerDrawCommand command = new ContainerDrawCommand();
		FillStyle fillStyle = pieDrawOptions.getFillStyle();
		command.addChildCommand(fillStyle.createDrawCommand(markerRect, pieDrawOptions.getColor(), pieDrawOptions.getColor2()));
		BorderStyle borderStyle = pieDrawOptions.getBorderStyle();	
		command.addChildCommand(borderStyle.createDrawCommand(markerRect, pieDrawOptions.getBorderStyle().getColor(), thickness));
		return command;
	}

	/**
	 * color2 is written onto the object actualFillStyle returns, which is this view's fill style
	 * or the appearance's, so the change stays on that object after the call.
	 */
	protected DrawCommand createPieDrawCommand(DrawOptions drawOptions, Path path, DrawColor color, DrawColor color2) {
		PieDrawOptions pieDrawOptions = (PieDrawOptions) drawOptions;
		FillStyle fillStyle = actualFillStyle();
		fillStyle.setColor2(color2);
		return new PathDrawCommand(path, color, fillStyle, null);
	}

	public DrawOptions.PointerLocation getPointerLocation() {
		return pointerLocation;
	}

	public void setPointerLocation(DrawOptions.PointerLocation pointerLocation) {
		this.pointerLocation = pointerLocation;
	}

}
