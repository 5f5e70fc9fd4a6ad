/*
 * Lays out a radar plot and turns it into a tree of draw commands. The constructor does all the
 * layout in a fixed order. It fits a square series area inside the bounds and lays out both axes
 * against it. It then gives each visible series a render context over that square, builds a point
 * layout for every series whose view is a radar view, and wraps each layout in a label layout
 * list. createDrawCommand only reads these results and stacks background, axes, series and labels
 * in one container.
 */
package garvalor.mobile.platform.charts.internal;

import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;

import garvalor.mobile.platform.charts.ChartPlot;
import garvalor.mobile.platform.charts.DrawOptions;
import garvalor.mobile.platform.charts.RadarPlot;
import garvalor.mobile.platform.charts.TextMeasurer;
import garvalor.mobile.platform.charts.appearance.BorderStyle;
import garvalor.mobile.platform.charts.appearance.FillMode;
import garvalor.mobile.platform.charts.appearance.FillStyle;
import garvalor.mobile.platform.charts.axes.AxisPosition;
import garvalor.mobile.platform.charts.axes.RadarAxisXViewData;
import garvalor.mobile.platform.charts.axes.RadarAxisYViewData;
import garvalor.mobile.platform.charts.draw.ContainerDrawCommand;
import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.draw.PathDrawCommand;
import garvalor.mobile.platform.charts.graphics.DrawColor;
import garvalor.mobile.platform.charts.series.Series;
import garvalor.mobile.platform.charts.series.SeriesPoint;
import garvalor.mobile.platform.charts.seriesview.RadarSeriesViewBase;
import garvalor.mobile.platform.charts.seriesview.SeriesLabelLayoutList;
import garvalor.mobile.platform.charts.seriesview.SeriesLayout;
import garvalor.mobile.platform.charts.seriesview.SeriesPointLayout;
import garvalor.mobile.platform.charts.seriesview.SeriesView;
import garvalor.mobile.platform.charts.seriesview.WholeSeiesLayout;

public class RadarPlotViewData extends PlotViewData {
	
	private RadarPlot radarPlot;
	private RadarAxisXViewData axisXViewData;
	private RadarAxisYViewData axisYViewData;
	private ArrayList<RadarPlotSeriesLayout> seriesLayoutList;
	private ArrayList<SeriesLabelLayoutList> seriesLabelLayoutLists;
	/**
	 * Square area, in the same coordinates as bounds, that holds the radar circle; calculate sets
	 * it once, and the axis layout, the render contexts and the background oval all read it.
	 */
	private RectF seriesBounds;

	public RadarPlotViewData(TextMeasurer textMeasurer, RadarPlot plot,
			RectF bounds, ArrayList<SeriesData> seriesDataList) {
		super(textMeasurer, plot, bounds, seriesDataList);
		radarPlot = plot;
		
		seriesLayoutList = new ArrayList<RadarPlotViewData.RadarPlotSeriesLayout>();
		seriesLabelLayoutLists = new ArrayList<SeriesLabelLayoutList>();
		
		axisXViewData = new RadarAxisXViewData(textMeasurer, radarPlot.getAxisX());
		axisYViewData = new RadarAxisYViewData(textMeasurer, radarPlot.getAxisY());
		
		// The order matters: calculate must set seriesBounds before prepareSeriesLayoutList hands
		// it to the render contexts, and the layouts must exist before the label lists wrap them.
		calculate();
		prepareSeriesLayoutList();
		calculateSeriesLayout();
		calculateSeriesLabelsLayout();
	}
	
	/**
	 * Centers a square whose half-side is the radius. With bounds (0,0,400,300) the half sizes are
	 * 200 and 150, the center is (200,150) and the radius is 150, so seriesBounds becomes
	 * (50,0,350,300); sizes are truncated to int first.
	 */
	private void calculate(){
		int width = (int)this.bounds.width();
		int height = (int)this.bounds.height();
		
		int halfWidth = width / 2;
		int halfHeight = height / 2;
		
		int centerX = (int)this.bounds.left + halfWidth;
		int centerY = (int)this.bounds.top + halfHeight;
		
		int radius = Math.min(halfWidth, halfHeight);
		
		// A visible X axis replaces the default radius with the one from its polar measurement of
		// the full width and height.
		if(radarPlot.getAxisX().isVisible())
			radius = (int)axisXViewData.measurePolar(width, height);
		
		axisYViewData.measureCartesian(halfWidth, halfHeight);
		
		seriesBounds = new RectF(centerX - radius, centerY - radius, 
				centerX + radius, centerY + radius);
		
		plot.setSeriesBounds(seriesBounds);
		
		layoutAxis();
	}
	
	private void layoutAxis(){
		float left = seriesBounds.left;
		float top = seriesBounds.top;
		float right = seriesBounds.right;
		float bottom = seriesBounds.bottom;
			
		// Despite the names, centerX and centerY are half the square's width and height, that is
		// the radius; the real center is layoutCenterX/Y.
		float centerX = (right - left) / 2.0f;
		float centerY = (bottom - top) / 2.0f;
		
		float layoutCenterX = left + centerX;
		float layoutCenterY = top + centerY;
		
		if(radarPlot.getAxisX().isVisible())
			axisXViewData.layoutPolar(left, top, right, bottom);
		
		AxisPosition position = axisYViewData.getAxis().getAxisPosition();
		
		// The Y axis becomes a strip of its measured dimension along one radius: Left and Right
		// give a vertical strip from the circle's top down to the center, on that side of the
		// vertical center line; Top and Bottom give a horizontal strip from the center to the
		// right edge, above or below the horizontal center line. Any other position leaves the Y
		// axis unlaid.
		switch (position) {
		case Left:
			axisYViewData.layoutCartesian(layoutCenterX - axisYViewData.getDimention(), layoutCenterY - centerY, layoutCenterX, layoutCenterY);
			break;
		case Top:
			axisYViewData.layoutCartesian(layoutCenterX, layoutCenterY - axisYViewData.getDimention(), layoutCenterX + centerX, layoutCenterY);
			break;
		case Right:
			axisYViewData.layoutCartesian(layoutCenterX, layoutCenterY - centerY, layoutCenterX + axisYViewData.getDimention(), layoutCenterY);
			break;
		case Bottom:
			axisYViewData.layoutCartesian(layoutCenterX, layoutCenterY, layoutCenterX + centerX, layoutCenterY + axisYViewData.getDimention());
			break;

		default:
			break;
		}	
	}
	
	private void prepareSeriesLayoutList(){
		// Requires every visible series to have a radar view, because the cast throws
		// ClassCastException otherwise.
		for (Series series : plot.getVisibleSeries()) 
			series.getSeriesView().setRenderContext(new RadarPlotRenderContext((RadarSeriesViewBase)series.getSeriesView(), seriesBounds));
		
		for (SeriesData seriesData : seriesDataList) {
			// Series data whose view is not a radar view gets no layout, so this class neither
			// lays it out nor draws it.
			if(RadarSeriesViewBase.class.isInstance(seriesData.getSeries().getSeriesView())){
				RadarPlotSeriesLayout seriesLayout = new RadarPlotSeriesLayout(seriesData);
				seriesLayoutList.add(seriesLayout);
			}
		}
	}
	
	private void calculateSeriesLayout(){
		for (RadarPlotSeriesLayout seriesLayout : seriesLayoutList)
			seriesLayout.calculate();
	}
	
	private void calculateSeriesLabelsLayout(){
		// One label list per series layout, kept in the same order as seriesLayoutList.
		for (SeriesLayout seriesLayout : seriesLayoutList) {
			RadarSeriesLabelLayoutList seriesLabelLayoutList = new RadarSeriesLabelLayoutList(seriesLayout);
			seriesLabelLayoutLists.add(seriesLabelLayoutList);
		}
	}
	
	@Override
	public DrawCommand createDrawCommand() {
		// Children are added back to front: background, X axis, Y axis, series, then each series'
		// connectors and labels, so labels paint over everything else.
		DrawCommand containerCommand = new ContainerDrawCommand();
		
		//draw background
		DrawColor backColor = plot.getChart().getAppearance().radarPlotAppearance().getBackColor();
		FillStyle fillStyle = plot.getChart().getAppearance().radarPlotAppearance().getFillStyle();
		DrawColor borderColor = plot.getChart().getAppearance().radarPlotAppearance().getBorderColor();

		// The background is drawn only when a non-empty back color is set, the chart opts in to
		// the appearance back color and a fill style other than None exists. Because seriesBounds
		// is square, the oval is a circle, outlined by a 1-unit border in the border color.
		if(!DrawColor.isEmpty(backColor) && plot.getChart().isUseAppearanceBackColor() && fillStyle != null && fillStyle.getFillMode() != FillMode.None){
			BorderStyle borderStyle = new BorderStyle();
			borderStyle.setColor(borderColor);
			borderStyle.setVisible(true);
			borderStyle.setThickness(1);
			Path path = new Path();
			path.addOval(seriesBounds, Path.Direction.CW);
			PathDrawCommand drawCommand = new PathDrawCommand(path, backColor, fillStyle, borderStyle);
			containerCommand.addChildCommand(drawCommand);
		}
		
		DrawCommand axisXDrawCommand = axisXViewData.createDrawCommand();
		containerCommand.addChildCommand(axisXDrawCommand);
		
		DrawCommand axisYDrawCommand = axisYViewData.createDrawCommand();
		containerCommand.addChildCommand(axisYDrawCommand);
		
		for (SeriesLayout seriesLayout : seriesLayoutList) {
			DrawCommand drawCommand = seriesLayout.createDrawCommand();
			containerCommand.addChildCommand(drawCommand);
		}
		
		for (SeriesLabelLayoutList layoutList  : seriesLabelLayoutLists) {
			DrawCommand drawCommand = layoutList.createConnectorDrawCommand();
			containerCommand.addChildCommand(drawCommand);
			
			DrawCommand labelDrawCommand = layoutList.createLabelDrawCommand();
			containerCommand.addChildCommand(labelDrawCommand);
		}
		
		return containerCommand;
	}

	/**
	 * Holds the kept point layouts of one radar series (it iterates over them) plus the
	 * whole-series layout built from them.
	 */
	private class RadarPlotSeriesLayout extends SeriesLayout{
		
		public RadarPlotSeriesLayout(SeriesData seriesData) {
			super(seriesData);
		}
		
		private WholeSeiesLayout wholeSeriesLayout;
		
		@Override
		public WholeSeiesLayout wholeSeriesLayout() {
			return wholeSeriesLayout;
		}
		
		protected RadarSeriesViewBase seriesView() {
			return (RadarSeriesViewBase)seriesData.getSeries().getSeriesView();
		}
		
		public void calculate(){
			ChartPlot plot = seriesView().getChart().getPlot();
			
			SeriesView seriesView = seriesData.getSeries().getSeriesView();
			// beginCalculate and endCalculate bracket all per-point and whole-series calculations
			// on the view.
			seriesView.beginCalculate();
			for (SeriesPoint seiesPoint : seriesData.getSeries().getActualPoints()) {
				SeriesPointLayout seriesPointLayout = seriesView().calculateSeriesPointLayout(seiesPoint);
				
				// Points with no layout, or whose rect the plot does not report as visible, are
				// dropped and never drawn.
				if(seriesPointLayout != null && plot.isVisibleRect(seriesPointLayout.getPointRect()))
					add(seriesPointLayout);
			}
			
			// Computed after the loop because it receives this layout, which by then holds only
			// the kept points.
			wholeSeriesLayout = seriesView().calculateWholeSeriesLayout(this);
			
			seriesView.endCalculate();
		}
		
		@Override
		public DrawCommand createDrawCommand(){
			
			DrawCommand containerCommand = new ContainerDrawCommand();
			// The whole-series command goes first so that point commands draw over it; it is
			// skipped when calculateWholeSeriesLayout returned null.
			if(null != wholeSeriesLayout){
				DrawCommand drawCommand = baseSeriesView().createWholeSeriesDrawCommand(wholeSeriesLayout());
				containerCommand.addChildCommand(drawCommand);
			}
			
			for (SeriesPointLayout pointLayout : this) {
				DrawOptions drawOptions = pointLayout.seriesPoint().getPointData().getDrawOptions();
				DrawCommand drawCommand = baseSeriesView().createSereisPointDrawCommand(pointLayout, drawOptions);
				containerCommand.addChildCommand(drawCommand);
			}
			return containerCommand;
		}
	}
	
	private class RadarSeriesLabelLayoutList extends SeriesLabelLayoutList{
		public RadarSeriesLabelLayoutList(SeriesLayout seriesLayout) {
			super(seriesLayout);
		}
	}
}
