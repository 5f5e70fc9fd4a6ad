/*
 * Lays out a pyramid chart. Each series point becomes a horizontal band of a triangle whose apex
 * sits at the top centre of the plot's series bounds and whose base spans their full width.
 * beginCalculate must run first: it caches the bounds, centre, height, half-width and a list copy
 * of the series' actual points, and the layout pass reads all of these. The layout pass sizes each
 * band so its area is proportional to the point's absolute value, then builds a closed Path for
 * each band. Those paths are then used to place labels and to draw, where each band is filled with
 * a top-to-bottom gradient.
 */
package garvalor.mobile.platform.charts.seriesview;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import garvalor.mobile.platform.charts.Alignment;
import garvalor.mobile.platform.charts.ChartElement;
import garvalor.mobile.platform.charts.DrawOptions;
import garvalor.mobile.platform.charts.appearance.BorderStyle;
import garvalor.mobile.platform.charts.appearance.FillMode;
import garvalor.mobile.platform.charts.appearance.FillStyle;
import garvalor.mobile.platform.charts.appearance.FunnelTypeAppearance;
import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.draw.PathDrawCommand;
import garvalor.mobile.platform.charts.graphics.DrawColor;
import garvalor.mobile.platform.charts.graphics.GradientMode;
import garvalor.mobile.platform.charts.internal.MathUtils;
import garvalor.mobile.platform.charts.internal.SeriesData;
import garvalor.mobile.platform.charts.series.SeriesPoint;
import garvalor.mobile.platform.charts.serieslabel.PyramidSeriesLabel;
import garvalor.mobile.platform.charts.serieslabel.SeriesLabelBase;
import garvalor.mobile.platform.charts.utils.CommonUtils;

public class PyramidSeriesView extends SimpleSeriesView {

	/**
	 * Band spacing as a percentage; beginCalculate adds one hundredth of it to MINIMAL, and at 0
	 * it adds nothing.
	 */
	private final transient float GAPRATIO = 0f;
	/**
	 * Smallest share of the total absolute sum that any band is drawn with, so a tiny or zero
	 * value still gets a visible band.
	 */
	private final transient float MINIMAL = 0.05f;

	private ArrayList<SeriesPoint> seriesPoints;

	private BorderStyle borderStyle;
	
	private FillStyle fillStyle;
	
	/**
	 * Fraction of the whole pyramid height inserted after each band; beginCalculate resets it to
	 * 0, so the bands touch.
	 */
	private double gap;
	private double minPyramid;
	/**
	 * Half the width of the series bounds; a band edge at normalized depth d lies d times this
	 * distance from centreX.
	 */
	private float width2;
	private float height;
	private float centerX;

	private RectF seriesBounds;

	public PyramidSeriesView() {
		fillStyle = new FillStyle(this);
		borderStyle = new BorderStyle(this);
	}

	/**
	 * Uses this view's own fill style unless its mode is None, in which case the funnel-type
	 * appearance's fill style applies.
	 */
	public FillStyle actualFillStyle()
	{
		if (fillStyle.getFillMode() != FillMode.None)
			return fillStyle;
		return getAppearance().getFillStyle();
	}
	
	public BorderStyle getBorderStyle() {
		return borderStyle;
	}
	
	public FillStyle getFillStyle() {
		return fillStyle;
	}
	
	private FunnelTypeAppearance getAppearance() {
		return getMainAppearance().funnelTypeApperance();
	}

	@Override
	public DrawOptions createSeriesDrawOptions() {
		return new PyramidDrawOptions(this);
	}

	@Override
	public SeriesLabelBase createSeriesLabel() {
		return new PyramidSeriesLabel(this);
	}

	@Override
	protected ChartElement createObjectForClone() {
		return new PyramidSeriesView();
	}

	@Override
	public void beginCalculate() {
		seriesBounds = getPlot().getSeriesBounds();
		centerX = seriesBounds.centerX();
		height = seriesBounds.height();
		width2 = seriesBounds.width() * 0.5f;
		gap = 0.0;
		// Gives about 0.05 with the current constants, so each band is laid out with at least 5%
		// of the total.
		minPyramid = GAPRATIO * 0.01 + MINIMAL;
		seriesPoints = new ArrayList<SeriesPoint>(getSeries()
				.getActualPoints());
	}

	@Override
	public List<SeriesPointLayout> calculatePointsLayout(SeriesData seriesData) {
		return calculateSeriesLabelsLayoutForSurface(seriesData);
	}

	private List<SeriesPointLayout> calculateSeriesLabelsLayoutForSurface(
			SeriesData seriesData) {
		ArrayList<SeriesPointLayout> resultLine = new ArrayList<SeriesPointLayout>();

		// Sums absolute values, so a negative point counts by its magnitude; pointSize ends up
		// equal to the number of copied points.
		double totalSum = 0;
		int pointSize = 0;
		for (SeriesPoint point : seriesPoints) {
			double value = point.firstValue();
			totalSum += Math.abs(value);
			pointSize++;
		}

		// Depth of the pyramid if the raw sum formed a single triangle; it is used only to scale
		// the gap.
		double totalHeight = getSurfaceHeight(0, totalSum);
		double[] startSurfaceHeight = new double[pointSize];
		double[] endSurfaceHeight = new double[pointSize];

		// height at the bottom of the last computed segment
		double bottomHeight = 0;
		float cumulativeHeight = 0;
		// Floor for each band's value. For example, a total of 100 gives a floor of 5, so a point
		// of 2 is laid out as 5.
		double minSum = minPyramid * totalSum;

		for (int i = 0; i < pointSize; i++) {
			double value = Math.max(minSum,
					Math.abs(seriesPoints.get(i).firstValue()));
			// Finds the band depth whose trapezoid area, under a width that grows linearly with
			// depth, equals the value. With values 1 and 3, the first band spans depth 0 to 1, and
			// the second spans 1 to 2, because 2·1·h + h² = 3 gives h = 1.
			double heightInterval = getSurfaceHeight(bottomHeight, value);

			startSurfaceHeight[i] = cumulativeHeight;
			endSurfaceHeight[i] = cumulativeHeight + heightInterval;
			// The next band's area is measured from the bottom of this band, without the gap,
			// while cumulativeHeight also adds the gap; with gap 0 the two are equal.
			bottomHeight = cumulativeHeight + heightInterval;
			cumulativeHeight = (float) (heightInterval + gap * totalHeight + cumulativeHeight);
		}

		// Normalizes depths so the last band's bottom maps to the bottom of the bounds. When every
		// value is 0, or there are no points, this is 0 and all bands collapse to the top centre.
		double scale = bottomHeight > 0 ? 1 / bottomHeight : 0;

		int i = 0;
		for (SeriesPoint point : seriesPoints) {
			// Continuing the example, scale is 0.5, so the first band covers the top half of the
			// bounds and the second the bottom half, with the second band's base reaching the full
			// width.
			float top = (float) (seriesBounds.top + height * scale
					* startSurfaceHeight[i]);
			float bottom = (float) (seriesBounds.top + height * scale
					* endSurfaceHeight[i]);
			float top2 = (float) (width2 * scale * startSurfaceHeight[i]);
			float bottom2 = (float) (width2 * scale * endSurfaceHeight[i]);
			// Traces the top edge left to right, then the bottom edge right to left, giving a
			// trapezoid; the first band's top width is 0, so it is a triangle.
			Path path = new Path();
			path.moveTo(centerX - top2, top);
			path.lineTo(centerX + top2, top);
			path.lineTo(centerX + bottom2, bottom);
			path.lineTo(centerX - bottom2, bottom);
			path.close();

			// When regions are enabled, the band's own path is registered with its point, so the
			// region matches the drawn shape.
			if (renderContext.isRegionEnabled())
				renderContext.addRegionWithPath(path, point);
			
			resultLine.add(new PyramidSeriesPointLayout(point, seriesBounds,
					path));

			i++;
		}

		return resultLine;
	}

	/**
	 * Returns the depth h added below surfaceTop that encloses surfaceArea, from h² +
	 * 2·surfaceTop·h − surfaceArea = 0. With two roots the larger is taken, which is non-negative
	 * for a non-negative area; a null result gives 0.
	 */
	private double getSurfaceHeight(double surfaceTop, double surfaceArea) {
		double a = 1;
		double b = 2 * surfaceTop;
		double c = -surfaceArea;

		double[] rol = MathUtils.solveQuadratic(a, b, c);
		if (rol == null)
			return 0;
		else if (rol.length > 1)
			return Math.max(rol[0], rol[1]);
		else
			return rol[0];
	}

	@Override
	public List<SeriesLabelLayout> calculateSeriesLabelsLayout(
			SeriesData seriesData, List<SeriesPointLayout> pointsLayout) {

		// Relies on the series label being a PyramidSeriesLabel and each layout being a
		// PyramidSeriesPointLayout, as createSeriesLabel and the layout pass produce.
		PyramidSeriesLabel seriesLabel = (PyramidSeriesLabel) getSeries()
				.getLabel();
		List<SeriesLabelLayout> result = new ArrayList<SeriesLabelLayout>();
		for (SeriesPointLayout layout : pointsLayout) {
			SeriesPoint seriesPoint = layout.seriesPoint();
			PyramidSeriesView.PyramidSeriesPointLayout pyramidLayout = (PyramidSeriesView.PyramidSeriesPointLayout) layout;
			RectF bounds = new RectF();
			// Anchors the label at the centre of the band's own bounding box, centred both ways,
			// rather than at the series-wide rectangle the layout stores.
			pyramidLayout.getPath().computeBounds(bounds, false);
			String lable = seriesLabel.getSeriesPointLable(seriesPoint);
			PointF[] connectorPoints = new PointF[] { new PointF(
					bounds.centerX(), bounds.centerY()) };

			result.add(seriesLabel.calculateLayout(seriesPoint.getPointData(),
					connectorPoints, lable, Alignment.Center, Alignment.Center));
		}
		return result;
	}

	@Override
	public DrawCommand createSereisPointDrawCommand(SeriesPointLayout layout,
			DrawOptions drawOptions) {
		PyramidSeriesPointLayout pyramidLayout = (PyramidSeriesPointLayout) layout;
		DrawColor surfaceColor = getAcutalDrawColor(drawOptions,
				pyramidLayout.seriesPoint());

		// The second colour, adjusted for whether this point is the current hit object, becomes
		// the gradient's end colour.
		DrawColor strokeColor = CommonUtils.correctColorForState(
				drawOptions.getColor2(), isHitObject(pyramidLayout.seriesPoint()));
		return createPyramidDrawCommand(drawOptions, pyramidLayout.path,
				surfaceColor, strokeColor);
	}

	@Override
	protected DrawCommand createLegendMarkerDrawCommandInternal(
			RectF legendBounds, DrawOptions drawOption,
			DrawOptions legendDrawOption) {
		Path path = new Path();

		// The legend marker is a whole triangle, with its apex at the top centre of the bounds and
		// its base along the bottom edge; its colours come from the third argument.
		path.moveTo(legendBounds.centerX(), legendBounds.top);
		path.lineTo(legendBounds.right, legendBounds.bottom);
		path.lineTo(legendBounds.left, legendBounds.bottom);
		path.close();

		return createPyramidDrawCommand(legendDrawOption, path,
				legendDrawOption.getColor(), legendDrawOption.getColor2());
	}

	/**
	 * Forces a top-to-bottom gradient from surfaceColor to strokeColor on a clone of the options'
	 * fill style, not on that style itself; drawOptions must be PyramidDrawOptions.
	 */
	protected DrawCommand createPyramidDrawCommand(DrawOptions drawOptions,
			Path path, DrawColor surfaceColor, DrawColor strokeColor) {
		PyramidDrawOptions pyramidOptions = (PyramidDrawOptions) drawOptions;
		FillStyle fillStyle = (FillStyle) pyramidOptions.getFillStyle().clone();
		fillStyle.setFillMode(FillMode.Gradient);
		fillStyle.setGradientMode(GradientMode.TopToBottom);
		fillStyle.setColor2(strokeColor);
		return new PathDrawCommand(path, surfaceColor, fillStyle, null);
	}

	/**
	 * Point layout that holds a band's path; getPointRect returns the rectangle given at
	 * construction, which the layout pass sets to the whole series bounds.
	 */
	protected class PyramidSeriesPointLayout extends SeriesPointLayout {
		private RectF bounds;
		private Path path;

		public PyramidSeriesPointLayout(SeriesPoint seriesPoint,
				RectF pyramidBounds, Path pyramidPath) {
			super(seriesPoint);
			bounds = pyramidBounds;
			path = pyramidPath;
		}

		public RectF getPointRect() {
			return bounds;
		}

		public Path getPath() {
			return path;
		}
	}
}
