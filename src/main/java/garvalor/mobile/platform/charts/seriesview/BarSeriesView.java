/*
 * Lays out and draws a bar series, where each point becomes a rectangle that spans its
 * side-by-side slot on the x axis and runs from zero to its first value.
 * calculateSeriesPointLayout builds that rectangle, registers it as a hit region when regions are
 * enabled, and stores it in a BarSeriesPointLayout. createSereisPointDrawCommand later reads the
 * rectangle back and builds an animated command with a fill child and a border child. The bar
 * appearance supplies the border color when the options leave it empty. Legend markers reuse the
 * same fill and border drawing on slightly shrunken bounds.
 */
package garvalor.mobile.platform.charts.seriesview;

import android.graphics.PointF;
import android.graphics.RectF;

import garvalor.mobile.platform.charts.ChartElement;
import garvalor.mobile.platform.charts.DrawOptions;
import garvalor.mobile.platform.charts.XYPlot;
import garvalor.mobile.platform.charts.appearance.BarTypeAppearance;
import garvalor.mobile.platform.charts.appearance.BorderStyle;
import garvalor.mobile.platform.charts.appearance.FillMode;
import garvalor.mobile.platform.charts.appearance.FillStyle;
import garvalor.mobile.platform.charts.draw.ContainerDrawCommand;
import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.draw.RectAnimationDrawCommand;
import garvalor.mobile.platform.charts.graphics.DrawColor;
import garvalor.mobile.platform.charts.graphics.GradientMode;
import garvalor.mobile.platform.charts.internal.DoubleRange;
import garvalor.mobile.platform.charts.internal.XYPlotRenderContext;
import garvalor.mobile.platform.charts.series.SeriesPoint;
import garvalor.mobile.platform.charts.serieslabel.BarSeriesLabel;
import garvalor.mobile.platform.charts.serieslabel.SeriesLabelBase;
import garvalor.mobile.platform.charts.utils.ColorUtils;
import garvalor.mobile.platform.charts.utils.CommonUtils;

public class BarSeriesView extends XYSeriesView {

	/**
	 * Carries the rectangle computed in calculateSeriesPointLayout to
	 * createSereisPointDrawCommand, which casts the generic layout back to this type.
	 */
	protected class BarSeriesPointLayout extends SeriesPointLayout {
		private RectF rect;
		public BarSeriesPointLayout(SeriesPoint seriesPoint,RectF rect) {
			super(seriesPoint);
			this.rect = rect;
		}
		public RectF getPointRect() {
			return rect;
		}
	}
	
	private BorderStyle borderStyle = new BorderStyle(this);
	private FillStyle fillStyle;

	public BarSeriesView() {
		// Borders start visible, so bars are outlined unless a caller turns the border off.
		borderStyle.setVisible(true);
		fillStyle = new FillStyle(this);
	}

	public BorderStyle getBorderStyle() {
		return borderStyle;
	}

	public FillStyle getFillStyle() {
		return fillStyle;
	}

	@Override
	public boolean isSideBySide() {
		return true;
	}

	@Override
	protected ChartElement createObjectForClone() {
		return new BarSeriesView();
	}

	@Override
	public DrawOptions createSeriesDrawOptions() {
		return new BarDrawOptions(this);
	}

	@Override
	public SeriesLabelBase createSeriesLabel() {
		return new BarSeriesLabel(this);
	}
	
	public BarTypeAppearance getAppearance() {
		return CommonUtils.getActualAppearance(this).barTypeAppearance();
	}
	
	/**
	 * Falls back to the appearance's fill style when the view's own fill mode is None.
	 */
	public FillStyle getActualFillStyle() {
		return fillStyle.getFillMode() != FillMode.None ? fillStyle : getAppearance().getFillStyle();
	}
	
	@Override
	public SeriesPointLayout calculateSeriesPointLayout(SeriesPoint seriesPoint) {		
		// The side-by-side offset range places this series' slot around the point index: for index
		// 3 and a range of -0.4 to -0.1, the bar spans x 2.6 to 2.9 and runs from the first value
		// down to 0.
		DoubleRange range = renderContext.getSideBySideOffset();
		int index = seriesPoint.index();
		RectF rectangle = renderContext.getRect(index + range.min, seriesPoint.valueAt(0), index + range.max, 0);
		if (renderContext.isRegionEnabled()){
			renderContext.addRegionWithRect(rectangle, seriesPoint);
		}
		return new BarSeriesPointLayout(seriesPoint, rectangle);
	}

	@Override
	public DrawCommand createSereisPointDrawCommand(
			SeriesPointLayout seriesPointLayout, DrawOptions drawOptions) {
		BarSeriesPointLayout barSeriesPointLayout = (BarSeriesPointLayout) seriesPointLayout;
		BarDrawOptions barDrawOptions2 = (BarDrawOptions) drawOptions;
		// Works on a clone, so the gradient change for rotated plots stays on this command and
		// does not alter the options' fill style.
		FillStyle fillStyle = (FillStyle)barDrawOptions2.getFillStyle().clone();
		
		if (((XYPlot)getPlot()).isRotated()) {
			fillStyle.setGradientMode(GradientMode.TopToBottom);
		}

		// The animated command, the fill and the border all receive this same copy of the layout
		// rectangle.
		RectF rect = new RectF(barSeriesPointLayout.getPointRect());
		// Each color is passed through CommonUtils.correctColorForState, depending on whether this
		// point is the current hit object.
		DrawColor color = getActureDrawColor(barDrawOptions2.getColor(), seriesPointLayout.seriesPoint());
		DrawColor color2 = getActureDrawColor(barDrawOptions2.getColor2(), seriesPointLayout.seriesPoint());
		DrawColor color3 = getActureDrawColor(barDrawOptions2.getColor3(), seriesPointLayout.seriesPoint());
		
		PointF point = getBarAnimatedBasePoint(seriesPointLayout.seriesPoint());
		
		// The animated rectangle command is the parent, with the fill child added first and the
		// border child second.
		DrawCommand result = new RectAnimationDrawCommand(rect, point);

		DrawCommand fillCommand = fillStyle.createDrawCommand(rect, color, color2, color3);
		result.addChildCommand(fillCommand);

		int borderStyleThickness = barDrawOptions2.getBorderStyle().getThickness();
		DrawColor borderColor = getBorderColor(barDrawOptions2);
		DrawCommand borderCommand = barDrawOptions2.getBorderStyle().createDrawCommand(rect, borderColor, borderStyleThickness);
		result.addChildCommand(borderCommand);
		return result;
	}

	@Override
	protected PointF getMarkerPoint(XYPlotRenderContext renderContext, SeriesPoint point, int valueIndex) {
		float valX = point.index();
		float valY;
		// Stacked bars place the marker at the middle of their stacked segment: a start of 10 and
		// an end of 30 give 30 - 20/2 = 20.
		if (isStacked()){
			float valueStart = renderContext.getStackedValue(point, valueIndex, false);
			float valueEnd = renderContext.getStackedValue(point, valueIndex, true);
			valY = 0 + valueEnd - (valueEnd - valueStart) / 2;
		} else {
			// Unstacked bars use half the value, which is the middle of a bar starting at 0: a
			// value of 8 gives 4.
			valY = ((float) (0 + point.valueAt(valueIndex))) * 0.5f;
		}
		// isSideBySide returns true in this class, so x moves to the center of the series' slot:
		// index 3 with offsets -0.4 to -0.1 gives 2.75.
		if (isSideBySide()) 
			valX = (float) (valX + renderContext.getSideBySideOffset().getCenter());
		return new PointF(valX, valY);
	}

	@Override
	protected RectF modifyLegendMarkerBounds(RectF rect) {
		// Insets by 1 at the left and top and by 2 at the right and bottom, so bounds of 0..20
		// become 1..18 on each axis.
		RectF result = new RectF(rect);
		result.left += 1;
		result.top += 1;
		result.right -= 2;
		result.bottom -= 2;
		return result;
	}
	
	@Override
	protected DrawCommand createLegendMarkerDrawCommandInternal(RectF bounds, DrawOptions drawOptions, DrawOptions drawOptions2) {
		BarDrawOptions options = (BarDrawOptions) drawOptions;
		int borderstyleThickness = options.getBorderStyle().getThickness();
		DrawCommand result = new ContainerDrawCommand();
		// The marker bounds serve as both rectangle arguments, and no series point is passed.
		DrawCommand rectangle = createBarDrawCommand(bounds, bounds, options, borderstyleThickness, null);
		result.addChildCommand(rectangle);
		return result;
	}
	

	private DrawCommand createBarDrawCommand(RectF bounds, RectF rect, BarDrawOptions options, int borderstyleThickness, SeriesPoint point) {
		ContainerDrawCommand result = new ContainerDrawCommand();
		// The fill takes the options' first and second colors and is added ahead of the border.
		DrawCommand bkg = options.getFillStyle().createDrawCommand(bounds, options.getColor(), options.getColor2());
		result.addChildCommand(bkg);
		DrawCommand border = options.getBorderStyle().createDrawCommand(bounds, getBorderColor(options), borderstyleThickness);
		result.addChildCommand(border);
		return result;
	}

    
	private DrawColor getActureDrawColor(DrawColor color, SeriesPoint point) {
		return CommonUtils.correctColorForState(color, isHitObject(point));
	}

	private DrawColor getBorderColor(BarDrawOptions options) {
		// The appearance's border color is used only when the options' border color is empty and
		// the appearance's is not; otherwise calculateBorderColor derives the color from the main
		// color.
		return (options.getBorderStyle().getColor().isEmpty() && !getAppearance().getBorderColor().isEmpty())
			? getAppearance().getBorderColor()
			: calculateBorderColor(options);
	}

	private DrawColor calculateBorderColor(BarDrawOptions options) {
		// Mixes a black with alpha 100 into the options' main color, then sets alpha 90 on the
		// result.
		return ColorUtils.mixColor(DrawColor.colorFromARGB(100, 0, 0, 0), options.getColor()).colorWithAlpha(90);
	}

	private PointF getBarAnimatedBasePoint(SeriesPoint point) {
		// Returns the point the bar animation grows from. On an unrotated plot it is (0.5, 1) for
		// a value of 0 or more and (0.5, 0) for a negative value; on a rotated plot it is (0, 0.5)
		// and (1, 0.5).
		return getXYPlot().isRotated() ?
				point.firstValue() >= 0 ? new PointF(0f, 0.5f) : new PointF(1f, 0.5f)
				: point.firstValue() >= 0 ? new PointF(0.5f, 1f) : new PointF(0.5f, 0f);
	}

}
