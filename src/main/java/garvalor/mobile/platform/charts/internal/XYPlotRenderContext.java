/*
 * Render context for XY series that maps argument and value pairs through the plot transform.
 * Whenever the plot is rotated, it swaps the two before each call, so the argument is passed where
 * the value would otherwise go.
 */
package garvalor.mobile.platform.charts.internal;

import android.graphics.PointF;
import android.graphics.RectF;

import garvalor.mobile.platform.charts.XYPlot;
import garvalor.mobile.platform.charts.seriesview.XYSeriesView;

public final class XYPlotRenderContext extends XYPlotRenderContextBase{
	public XYPlotRenderContext(XYSeriesView seriesView, RectF seriesBounds) {
		super(seriesView.getSeries(), seriesBounds);
	}
	/**
	 * Rotation is read from the plot on each call, so a change takes effect at once.
	 */
	public boolean isRotated(){ return ((XYPlot)xyPlot).isRotated(); }
	public PointF getPoint(double argument, double value) {
		return isRotated() ? transform.getPoint(value, argument) : transform.getPoint(argument, value);
	}
	public PointF getAbsolutedPoint(double argument, double value){
		return isRotated() ? transform.getAbsolutePoint(value, argument) : transform.getAbsolutePoint(argument, value);
	}
	public PointF getAbsolutedPointForXValue(double argument, double value){
		return isRotated() ? transform.getAbsolutePointForXValue(value, argument) : transform.getAbsolutePointForXValue(argument, value);
	}
	public PointF getAbsolutedPointForYValue(double argument, double value){
		return isRotated() ? transform.getAbsolutePointForYValue(value, argument) : transform.getAbsolutePointForYValue(argument, value);
	}
}
