/*
 * Lays a single series out as a funnel of stacked path slices within the plot's series bounds.
 * beginCalculate caches those bounds and a copy of the points, and must run before
 * calculatePointsLayout. calculatePointsLayout picks one of two layouts by style: YIsHeight gives
 * each point a slice whose height follows its value and whose width narrows to a neck, while
 * YIsWidth sorts the points and lets the values set the widths. Each slice path is kept in a
 * FunnelSeriesPointLayout and is used for hit regions, for centering labels, and for drawing as a
 * vertically graded fill with no border.
 */
package garvalor.mobile.platform.charts.seriesview;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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
import garvalor.mobile.platform.charts.internal.SeriesData;
import garvalor.mobile.platform.charts.series.SeriesPoint;
import garvalor.mobile.platform.charts.serieslabel.FunnelSeriesLabel;
import garvalor.mobile.platform.charts.serieslabel.SeriesLabelBase;
import garvalor.mobile.platform.charts.utils.CommonUtils;

public class FunnelSeriesView extends SimpleSeriesView {
	private FillStyle fillStyle;
	private FunnelStyle style = FunnelStyle.YIsHeight;
	private BorderStyle borderStyle;
	
	/**
	 * Uses the appearance's fill style when this view's fill mode is None.
	 */
	public FillStyle actualFillStyle() {
		return fillStyle.getFillMode() != FillMode.None ? fillStyle : getAppearance().getFillStyle();
	}

	public BorderStyle getBorderStyle(){
		return borderStyle;
	}	
	
	public FillStyle getFillStyle() {
		return fillStyle;
	}

	public FunnelStyle getStyle() {
		return style;
	}

	public void setStyle(FunnelStyle style) {
		this.style = style;
	}

	private RectF seriesBounds;
	private double gap;
	private float centerX ;
	private float height;
	private float halfWidth;
	private ArrayList<SeriesPoint> seriesPoints;
	private double minFunnel;
	
	/**
	 * GAPRATIO is the gap between slices as a fraction of the height, MINIMAL is the smallest
	 * share of width or height a point gets, and NECKWIDTH is the neck's half width as a fraction
	 * of halfWidth.
	 */
	final private transient float GAPRATIO = 0f;	
	final private transient float MINIMAL = 0.05f;
	final private transient float NECKHEIGHT = 0.1f;
	final private transient float NECKWIDTH = 0.1f;
	
	public FunnelSeriesView() {
		fillStyle = new FillStyle(this);
		borderStyle = new BorderStyle(this);
	}
	private FunnelTypeAppearance getAppearance() {
		return getMainAppearance().funnelTypeApperance();
	}
	
	@Override
	public DrawOptions createSeriesDrawOptions() {
		return new FunnelDrawOptions(this);
	}
	
	@Override
	public SeriesLabelBase createSeriesLabel() {
		return new FunnelSeriesLabel(this);
	}
	
	@Override
	protected ChartElement createObjectForClone() {
		return new FunnelSeriesView();
	}
	
	protected class FunnelSeriesPointLayout extends SeriesPointLayout {
		private RectF bounds;
		private Path path;
		public FunnelSeriesPointLayout(SeriesPoint point, RectF bounds, Path path) {
			super(point);
			this.bounds = bounds;
			this.path = path;
		}
		public Path getPath() {
			return path;
		}
		public RectF getPointRect() {
			return bounds;
		}
	}

	@Override
	public void beginCalculate() {
		seriesBounds = getPlot().getSeriesBounds();
		centerX = seriesBounds.centerX();
		height = seriesBounds.height();
		halfWidth = 0.5f * seriesBounds.width();
		gap = GAPRATIO;
		minFunnel = MINIMAL;
		// The copy lets the YIsWidth layout sort points without reordering the list returned by
		// getActualPoints.
		seriesPoints = new ArrayList<SeriesPoint>(getSeries().getActualPoints());
	}

	

	@Override
	public List<SeriesPointLayout> calculatePointsLayout(SeriesData seriesData) {
		List<SeriesPointLayout> layouts = style == FunnelStyle.YIsHeight 
				? calculatePointsLayoutForYIsHeight()
				: calculatePointsLayoutForYIsWidth(); 		
		return layouts;
	}
	
	
	private class SeriesPointComparator implements Comparator<SeriesPoint>{

		@Override
		public int compare(SeriesPoint lhs, SeriesPoint rhs) {
			// Negated, so points sort from the largest first value to the smallest.
			return -Double.compare(lhs.firstValue(), rhs.firstValue());
		}
	}

	private List<SeriesPointLayout> calculatePointsLayoutForYIsWidth() {
		ArrayList<SeriesPointLayout> layouts = new ArrayList<SeriesPointLayout>();
		Collections.sort(seriesPoints, new SeriesPointComparator());

		int actualPointsCount = 0;
		double maxAbsValue = 0;
		for (SeriesPoint point : seriesPoints) {
			maxAbsValue = Math.max(maxAbsValue, Math.abs(point.firstValue()));
			++actualPointsCount;
		}

		// Each slice needs two points, so fewer than two points give no layouts.
		if (actualPointsCount <= 1) 
			return layouts;
		
		double currentStartRatio = 0;
		SeriesPoint currentPoint = seriesPoints.get(0);
		// maxRatio scales values so that the largest absolute value maps to 1. If all values are
		// zero it is 0, and every width falls back to minFunnel.
		double maxRatio = maxAbsValue == 0 ? 0 : 1.0 / maxAbsValue;
		// The height left after the gaps is split evenly across the n - 1 slices: 4 points with
		// gap 0 give each slice a third of the height.
		double heightRatio = (1.0 - (actualPointsCount - 2) * gap) / (actualPointsCount - 1);
		
		// Each slice joins one point's width at its top to the next point's width at its bottom
		// and is assigned to the lower point, so the largest point has no slice of its own.
		for (int i = 1;i < actualPointsCount; ++i){
			SeriesPoint nextPoint = seriesPoints.get(i);
			Path path = new Path();
			float top = (float) (seriesBounds.top + height * currentStartRatio);
			float bottom = (float) (height * heightRatio) + top;
			// Offsets are half widths. With halfWidth 200, values 100 then 50 and a maximum of
			// 100, the slice narrows from 200 at the top to 100 at the bottom. Values under 5% of
			// the maximum, including negatives, are drawn at 5%.
			float currentLeftOffset = (float) (halfWidth * Math.max(minFunnel, currentPoint.firstValue() * maxRatio));
			float nextLeftOffset = (float) (halfWidth * Math.max(minFunnel, nextPoint.firstValue() * maxRatio));
			
			path.moveTo(centerX - currentLeftOffset, top);
			path.lineTo(centerX + currentLeftOffset, top);
			path.lineTo(centerX + nextLeftOffset, bottom);
			path.lineTo(centerX - nextLeftOffset, bottom);
			path.close();			
			
			if (renderContext.isRegionEnabled()){
				renderContext.addRegionWithPath(path, nextPoint);
			}
			layouts.add(new FunnelSeriesPointLayout(nextPoint, seriesBounds, path));
			currentStartRatio += heightRatio + gap;
			currentPoint = nextPoint;
		}
		return layouts;
	}

	
	private List<SeriesPointLayout> calculatePointsLayoutForYIsHeight() {
		ArrayList<SeriesPointLayout> layouts = new ArrayList<SeriesPointLayout>();
		// The funnel tapers over the top 90% of the height; below maxY it is a straight neck.
		float maxY = seriesBounds.top + height * 0.9f;
		float neckHalfWidth = halfWidth * NECKWIDTH;
		double heightRatio = 0.0f;
		float topShift = 0;

		// The first pass totals absolute values, and a total of 0 yields no layouts.
		for (SeriesPoint point : seriesPoints) {
			heightRatio += Math.abs(point.valueAt(0));
		}
		if (heightRatio == 0)
			return layouts;
		// minimalRatio gives every point at least 5% of that total, and the second pass totals the
		// heights with that floor applied.
		double minimalRatio = minFunnel * heightRatio;
		heightRatio = 0;
		for (SeriesPoint point : seriesPoints) {
			heightRatio += Math.max(minimalRatio, Math.abs(point.valueAt(0)));
		}
		// Turns values into fractions of the height so that the slices plus the gaps fill it:
		// values 50, 30 and 20 give 0.5, 0.3 and 0.2.
		heightRatio = (1 - gap * (seriesPoints.size() - 1)) / heightRatio;
		// Points are taken in series order here. The heights use the absolute value, as in the
		// total above.
		for (SeriesPoint point : getSeries().getActualPoints() ) {

			Path path = new Path();

			double currentHeightRatio = Math.max(Math.abs(point.valueAt(0)), minimalRatio);
			currentHeightRatio *= heightRatio;
			float top = seriesBounds.top + height * topShift;
			float bottom = (float) (height * currentHeightRatio) + top;

			// Each slice takes one of three shapes. A slice ending above maxY is a trapezoid whose
			// half width falls linearly from halfWidth at the top to neckHalfWidth at 90%. A slice
			// that crosses maxY adds corners there and continues as neck. A slice starting below
			// maxY is a neck rectangle.
			if (bottom < maxY) {
				// For the first slice of 50, 30, 20, the top is the full halfWidth and the bottom
				// is neck + (halfWidth - neck) × (1 - 0.5/0.9), about 44% of the way from the neck
				// to full width.
				float topWidth = neckHalfWidth + (halfWidth - neckHalfWidth) * (1 - topShift / 0.9f);
				float bottomWidth = neckHalfWidth + (float) ((halfWidth - neckHalfWidth) * (1 - (topShift + currentHeightRatio) / 0.9f));
				path.moveTo(centerX - topWidth, top);
				path.lineTo(centerX + topWidth, top);
				path.lineTo(centerX + bottomWidth, bottom);
				path.lineTo(centerX - bottomWidth, bottom);
				path.close();
			} else if (top < maxY) {
				float topWidth = neckHalfWidth + (halfWidth - neckHalfWidth) * (1 - topShift / 0.9f);
				path.moveTo(centerX - topWidth, top);
				path.lineTo(centerX + topWidth, top);
				path.lineTo(centerX + neckHalfWidth, maxY);
				path.lineTo(centerX + neckHalfWidth, bottom);
				path.lineTo(centerX - neckHalfWidth, bottom);
				path.lineTo(centerX - neckHalfWidth, maxY);
				path.close();
			} else {
				path.moveTo(centerX - neckHalfWidth, top);
				path.lineTo(centerX + neckHalfWidth, top);
				path.lineTo(centerX + neckHalfWidth, bottom);
				path.lineTo(centerX - neckHalfWidth, bottom);
				path.close();
			}

			if (renderContext.isRegionEnabled()){
				renderContext.addRegionWithPath(path, point);
			}

			layouts.add(new FunnelSeriesPointLayout(point, seriesBounds, path));
			// topShift is a fraction of the height, and gap is 0 here, so the next slice starts
			// where this one ends.
			topShift += currentHeightRatio + gap;
		}
		return layouts;
	}

	
	@Override
	public List<SeriesLabelLayout> calculateSeriesLabelsLayout(SeriesData seriesData, List<SeriesPointLayout> seriesPointLayouts) {
		FunnelSeriesLabel label = (FunnelSeriesLabel) getSeries().getLabel();
		List<SeriesLabelLayout> labelLayouts = new ArrayList<SeriesLabelLayout>();
		for (SeriesPointLayout pointLayout : seriesPointLayouts) {
			SeriesPoint seriesPoint = pointLayout.seriesPoint();
			FunnelSeriesPointLayout funnelSeriesPointLayout = (FunnelSeriesPointLayout) pointLayout;
			RectF bounds = new RectF();
			// Labels are centered on the path's bounding box, not on the series bounds stored in
			// the layout.
			funnelSeriesPointLayout.getPath().computeBounds(bounds, false);
			String text = label.getSeriesPointLable(seriesPoint);
			PointF[] pointAnchors = new PointF[] {new PointF(bounds.centerX(), bounds.centerY())}; 
			labelLayouts.add(label.calculateLayout(seriesPoint.getPointData(), pointAnchors, text, Alignment.Center, Alignment.Center));
		}
		return labelLayouts;
	}
	

	@Override
	public DrawCommand createSereisPointDrawCommand(SeriesPointLayout seriesPointLayout, DrawOptions drawOptions) {
		FunnelSeriesPointLayout funnelSeriesPointLayout = (FunnelSeriesPointLayout)seriesPointLayout;
		// Both colors are adjusted for the point's hit state before drawing.
		DrawColor color = getAcutalDrawColor(drawOptions, funnelSeriesPointLayout.seriesPoint());
		DrawColor color2 = CommonUtils.correctColorForState(drawOptions.getColor2(), isHitObject(funnelSeriesPointLayout
				.seriesPoint()));
		return createFunnelDrawCommand(drawOptions, funnelSeriesPointLayout.path, color, color2);
	}
	

	
	@Override
	protected DrawCommand createLegendMarkerDrawCommandInternal(RectF rect, DrawOptions drawOptions, DrawOptions drawOptions2) {
		Path path = new Path();
		// The legend icon's sides slope in from the full top by neckRadius (width / 3.5) down to
		// half height, then drop straight; a 35 by 20 rect gets a 15-wide neck over its lower 10.
		float bottomRadius = rect.height() / 2;
		float neckRadius = rect.width() / 3.5f;
		path.moveTo(rect.left, rect.top);
		path.lineTo(rect.right, rect.top);
		path.lineTo(rect.right - neckRadius, rect.bottom - bottomRadius);
		path.lineTo(rect.right - neckRadius, rect.bottom);
		path.lineTo(rect.left + neckRadius, rect.bottom);
		path.lineTo(rect.left + neckRadius, rect.bottom - bottomRadius);
		path.close();
		return createFunnelDrawCommand(drawOptions2, path, drawOptions2.getColor(), drawOptions2.getColor2());
	}
	

	protected DrawCommand createFunnelDrawCommand(DrawOptions options, Path path, DrawColor color, DrawColor color2) {
		FunnelDrawOptions funnelDrawOptions = (FunnelDrawOptions) options;
		FillStyle fillStyle = (FillStyle) funnelDrawOptions.getFillStyle().clone();
		// Whatever fill mode the options hold, the clone is forced to a top-to-bottom gradient
		// ending in color2, and the command is given no border.
		fillStyle.setFillMode(FillMode.Gradient);
		fillStyle.setGradientMode(GradientMode.TopToBottom);
		fillStyle.setColor2(color2);
		BorderStyle borderStyle = null;
		PathDrawCommand funnelDrawCommand = new PathDrawCommand(path, color, fillStyle, borderStyle);
		return funnelDrawCommand;
	}
	
}
