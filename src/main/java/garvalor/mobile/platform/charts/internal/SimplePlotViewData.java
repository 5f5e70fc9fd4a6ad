/*
 * Builds the layouts and the draw command for a plot whose series use SimpleSeriesView views. The
 * constructor runs in a fixed order: it copies the bounds as series bounds and hands them to the
 * plot, gives every visible series a render context, creates a layout for each series data entry
 * with a SimpleSeriesView, calculates those layouts, then builds a label list for each one.
 * createDrawCommand only reads the finished layouts and labels.
 */
package garvalor.mobile.platform.charts.internal;

import android.graphics.RectF;

import java.util.ArrayList;

import garvalor.mobile.platform.charts.DrawOptions;
import garvalor.mobile.platform.charts.SimplePlot;
import garvalor.mobile.platform.charts.TextMeasurer;
import garvalor.mobile.platform.charts.draw.ClippingDrawCommand;
import garvalor.mobile.platform.charts.draw.ContainerDrawCommand;
import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.draw.SaveStateDrawCommand;
import garvalor.mobile.platform.charts.series.Series;
import garvalor.mobile.platform.charts.seriesview.SeriesLabelLayoutList;
import garvalor.mobile.platform.charts.seriesview.SeriesLayout;
import garvalor.mobile.platform.charts.seriesview.SeriesPointLayout;
import garvalor.mobile.platform.charts.seriesview.SeriesView;
import garvalor.mobile.platform.charts.seriesview.SimpleSeriesView;
import garvalor.mobile.platform.charts.seriesview.WholeSeiesLayout;

public class SimplePlotViewData extends PlotViewData{
    private RectF seriesBounds;
	/**
	 * Holds one entry per series data whose view is a SimpleSeriesView, in seriesDataList order;
	 * other views are skipped.
	 */
	private ArrayList<ChartSimplePlotSeriesLayout> seriesLayoutList=new ArrayList<ChartSimplePlotSeriesLayout>();;
	/**
	 * Parallels seriesLayoutList, with one list per layout.
	 */
	private ArrayList<SeriesLabelLayoutList> seriesLabelLayoutLists=new ArrayList<SeriesLabelLayoutList>();
	public SimplePlotViewData(TextMeasurer measurer,SimplePlot plot, RectF bounds,
			ArrayList<SeriesData> seriesDataList) {
		super(measurer,plot, bounds, seriesDataList);
		// Order matters: render contexts take seriesBounds, and label lists are built from layouts
		// that have already been calculated.
		calculate();
		prepareSeriesLayoutList();
		
		calculateSeriesLayout();
		calculateSeriesLabelsLayout();
	}
	private void calculate() {
		// This is a RectF separate from bounds, shared by the plot and by every render context
		// created below.
		seriesBounds=new RectF(bounds.left,bounds.top,bounds.right,bounds.bottom);
		plot.setSeriesBounds(seriesBounds);
	}
	private void prepareSeriesLayoutList(){
		for(Series series:plot.getVisibleSeries()){
			// Every visible series gets a context, even one whose view is not a SimpleSeriesView
			// and so gets no layout here.
			series.getSeriesView().setRenderContext(new RenderContext(series,seriesBounds));
		}
		for(SeriesData seriesData:seriesDataList){
			if(SimpleSeriesView.class.isInstance(seriesData.getSeries().getSeriesView())){
				ChartSimplePlotSeriesLayout seriesLayout=new ChartSimplePlotSeriesLayout(seriesData);
				seriesLayoutList.add(seriesLayout);
			}
		}
	}
	private void calculateSeriesLayout(){
		for(ChartSimplePlotSeriesLayout seriesLayout:seriesLayoutList){
			seriesLayout.calculate();
		}
	}
	private void calculateSeriesLabelsLayout(){
		for(SeriesLayout seriesLayout:seriesLayoutList){
			ChartSimpleSeriesLabelLayoutList labelsLayout;
			labelsLayout=new ChartSimpleSeriesLabelLayoutList(seriesLayout);
			seriesLabelLayoutLists.add(labelsLayout);
		}
	}
	public DrawCommand createDrawCommand(){
		ContainerDrawCommand resultDrawCommand=new ContainerDrawCommand();
		// Everything goes inside a save-state command, so the clip to seriesBounds applies only to
		// its children. All series shapes are added first, then each series' label connectors and
		// labels, so labels come after every shape.
		DrawCommand drawCommand=new SaveStateDrawCommand();
		drawCommand.addChildCommand(new ClippingDrawCommand(seriesBounds));
		for(SeriesLayout layout:seriesLayoutList)
			drawCommand.addChildCommand(layout.createDrawCommand());
		for(SeriesLabelLayoutList layout:seriesLabelLayoutLists){
			drawCommand.addChildCommand(layout.createConnectorDrawCommand());
			drawCommand.addChildCommand(layout.createLabelDrawCommand());
		}
        resultDrawCommand.addChildCommand(drawCommand);
        return resultDrawCommand;
	}

	private class ChartSimplePlotSeriesLayout extends SeriesLayout{
		private WholeSeiesLayout _wholeSeiesLayout;
		protected ChartSimplePlotSeriesLayout(SeriesData seriesData) {
			super(seriesData);
		}
		@Override
		public WholeSeiesLayout wholeSeriesLayout() {
			return _wholeSeiesLayout;
		}
		@Override
		public DrawCommand createDrawCommand() {
			// When there is no whole-series layout, only the per-point commands are added.
			ContainerDrawCommand resultDrawCommand=new ContainerDrawCommand(); 
			if(_wholeSeiesLayout!=null)
				resultDrawCommand.addChildCommand(seriesView().createWholeSeriesDrawCommand(_wholeSeiesLayout));
			// Each point is drawn with the draw options stored on its own point data.
			for(SeriesPointLayout pointLayout:this){
				DrawOptions drawOptions=pointLayout.seriesPoint().getPointData().getDrawOptions();
				resultDrawCommand.addChildCommand(baseSeriesView().createSereisPointDrawCommand(pointLayout, drawOptions));
			}
			return resultDrawCommand;
		}
		protected SimpleSeriesView seriesView(){
			return (SimpleSeriesView)seriesData.getSeries().getSeriesView();
		}
		public void calculate(){
			SeriesView seriesView = seriesData.getSeries().getSeriesView();
			// begin and end calculate bracket both passes. The whole-series layout is taken first
			// and may be null.
			seriesView.beginCalculate();
			_wholeSeiesLayout=seriesView.calculateWholeSeriesLayout(this);
			addAll(seriesView().calculatePointsLayout(seriesData));
			seriesView.endCalculate();
		}
	}
	private class ChartSimpleSeriesLabelLayoutList extends SeriesLabelLayoutList{
		public ChartSimpleSeriesLabelLayoutList(SeriesLayout seriesLayout){
			super(seriesLayout);
		}
		@Override
		protected void calculateLabelsLayout() {
			// The cast holds because layouts, and therefore these lists, are only made for
			// SimpleSeriesView series.
			SimpleSeriesView seriesView=(SimpleSeriesView)series().getSeriesView();
			addAll(seriesView.calculateSeriesLabelsLayout(seriesLayout.getSeriesData(), seriesLayout));
		}
	}
}
