/*
 * Adds XY helpers to RenderContext: it keeps the plot's axes and a transform for the series, finds
 * a series' side-by-side slice of each argument's band, and sums earlier stacked values. The
 * instance methods delegate to static forms that take the series explicitly. Subclasses supply
 * getPoint, which getRect builds on.
 */
package garvalor.mobile.platform.charts.internal;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

import garvalor.mobile.platform.charts.IXYPlot;
import garvalor.mobile.platform.charts.XYPlot;
import garvalor.mobile.platform.charts.axes.IAxis;
import garvalor.mobile.platform.charts.series.Series;
import garvalor.mobile.platform.charts.series.SeriesPoint;
import garvalor.mobile.platform.charts.seriesview.IXYSeriesView;

public abstract class XYPlotRenderContextBase extends RenderContext{
	protected IXYPlot xyPlot;
	protected IAxis xAxis;
	protected IAxis yAxis;
	protected PlotTransform transform;
	protected DoubleRange sbsInfo;
	protected XYPlotRenderContextBase(Series series, RectF seriesBounds) {
		super(series, seriesBounds);
		xyPlot=(IXYPlot)plot;
		xAxis=xyPlot.getAxisX();
		yAxis=xyPlot.getAxisY();
		transform=PlotTransform.create(series);
	}
	public DoubleRange getSideBySideOffset(){
		if(sbsInfo==null)
			sbsInfo=getSideBySideOffset(series);
		return sbsInfo;
	}
	public float getStackedValue(SeriesPoint pint, int valueIndex, boolean negative){
		return getStackedValue(series, pint, valueIndex, negative);
	}
	
	public abstract PointF getPoint(double argument, double value);
	/**
	 * Orders the two corners so that left is at most right and top is at most bottom; for example,
	 * (30,20) and (10,50) give left 10, top 20, right 30 and bottom 50.
	 */
	public RectF getRect(double argument1, double value1, double argument2, double value2){
		RectF result=new RectF();
		PointF point1=getPoint(argument1,value1);
		PointF point2=getPoint(argument2,value2);
		if(point1.x>point2.x){
			result.left=point2.x;
			result.right=point1.x;
		}
		else{
			result.left=point1.x;
			result.right=point2.x;
		}
		if(point1.y>point2.y){
			result.top=point2.y;
			result.bottom=point1.y;
		}
		else{
			result.top=point1.y;
			result.bottom=point2.y;
		}
		return result;
	}
	public static DoubleRange getSideBySideOffset(Series series){
		// The band spans 0.8 of an argument step, centred on the argument. A side-by-side view
		// splits it evenly among the plot's items and takes the slice at its own item's index:
		// with 4 items, delta is 0.2, and index 1 gives -0.2 to 0.
		double sbsFrom=-0.8/2;
		double sbsTo=0.8/2;
		XYPlot plot=(XYPlot)series.getChart().getPlot();
		if(((IXYSeriesView)series.getSeriesView()).isSideBySide()){
			ArrayList<SideBySideItem> items=plot.getSbsItems();
			double delta=(sbsTo-sbsFrom)/items.size();
			sbsFrom+=items.indexOf(new SideBySideItem(series))*delta; 
			sbsTo=sbsFrom+delta;
		}
		// correcting offset by min distance between arguments
		double minDistance=plot.getMinXDistance();
		// MAX_VALUE is treated as no known distance and leaves a scale of 1; with a distance of 2,
		// the slice above becomes -0.4 to 0.
		if(minDistance==Double.MAX_VALUE)
			minDistance=1;
		return new DoubleRange(sbsFrom*minDistance,sbsTo*minDistance);
	}

	public static float getStackedValue(Series lastSeries,SeriesPoint point, int valueIndex, boolean negative){
		String arguemnt=point.getArgument();
		double value=point.valueAt(valueIndex);
		// Walks the chart series in order up to lastSeries. Each earlier stacked series in the
		// same group adds its value at the same argument when that value has the same sign as this
		// point's value. The result starts from the point's own value only when negative is true.
		float stackedValue=negative ? (float)value : 0; 
		String stackGroup=lastSeries.getStackGroup();
		float delta=0;
		for (Series ser : lastSeries.getChart().getDataSeries()) {
			if(lastSeries.equals(ser)){
				stackedValue+=delta;
				break;
			}
			String curGroup=ser.getStackGroup();
			if(((IXYSeriesView)ser.getSeriesView()).isStacked() && curGroup!=null && curGroup.equals(stackGroup)){
				for (SeriesPoint curPoint : ser.getActualPoints()) {
					if(arguemnt.compareTo(curPoint.getArgument())==0){
						double curValue=curPoint.valueAt(valueIndex);
						if(value>=0 && curValue>=0){
							delta=(float)(curValue+delta);
							break;
						}
						else if(value<0 && curValue<0){
							delta=(float)(curValue+delta);
							break;
						}
						else break;
					}
				}
			}
		}
		return stackedValue+0;
	}
}
