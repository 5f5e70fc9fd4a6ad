/*
 * Computes, once in the constructor, the axis values at which grid lines or labels are placed,
 * according to the label mode. Hybrid and Series modes take point indexes from all data series of
 * the chart, and Hybrid keeps them at least the visible interval apart. Any other mode except None
 * walks the axis mapping's interval iterator.
 */
package garvalor.mobile.platform.charts.axes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import garvalor.mobile.platform.charts.ChartPlot;
import garvalor.mobile.platform.charts.internal.IntervalIterator;
import garvalor.mobile.platform.charts.series.Series;
import garvalor.mobile.platform.charts.series.SeriesPoint;

public class AxisGridValues {
	private ArrayList<Double> values = new ArrayList<Double>();
	private IAxis axis; 
	
	public AxisGridValues(IAxis axis){
		this.axis = axis;
		AxisLabelMode labelMode = this.axis.getLabel().getLabelMode();
		if (labelMode != AxisLabelMode.None){
			if (labelMode == AxisLabelMode.Hybrid)
				calculateValues(axis.getAxisMapping().visibleInterval());
			else
			 if (labelMode == AxisLabelMode.Series)
				 calculateValues(Double.MIN_VALUE);
			 else
				calculateValuesForRange();
		}	
	}
	
	public List<Double> getValues(){
		return values;
	}
	
	private void calculateValuesForRange(){
		IntervalIterator intervalIterator = axis.getAxisMapping().createIterator();
		double current;
		do{
			current = intervalIterator.current();
			values.add(current);
		}while(intervalIterator.next());
	}
	
	/**
	 * Double.MIN_VALUE is a sentinel meaning keep every index. Otherwise an index is kept when it
	 * is at least range above the last kept one: with range 2 and indexes 0, 1, 3 in that visiting
	 * order, 0 and 3 are kept.
	 */
	private void calculateValues(double range){
		ChartPlot plot = axis.getPlot();
		HashMap<Integer, SeriesPoint> points = new HashMap<Integer, SeriesPoint>();
		for (Series series : plot.getChart().getDataSeries()) {
			List<SeriesPoint> actualPoints = series.getActualPoints();
			for (SeriesPoint point : actualPoints){
				Integer index = point.index();
				// Negative indexes are dropped, and the first series to supply an index wins.
				if ((index >= 0) && (!points.containsKey(index))){
					points.put(index, point);
				}
			}
		}
		double prevIndex = Double.NEGATIVE_INFINITY;
		double currentIndex;
		for(SeriesPoint point : points.values()){
			currentIndex = point.index();
			if ((range == Double.MIN_VALUE) || (currentIndex - prevIndex >= range) ){
				values.add(currentIndex);
				prevIndex = currentIndex;
			}
		}
	}
}
