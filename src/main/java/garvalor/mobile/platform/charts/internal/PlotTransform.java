/*
 * Maps data values to screen points for the plot that a series belongs to. The factory picks an XY
 * transform that places values in the plot's series bounds, or a radar transform that turns values
 * into an angle and a distance from the centre. Each transform reads the bounds and axis mappings
 * once when it is built, so it must be created again after the layout changes.
 */
package garvalor.mobile.platform.charts.internal;

import android.graphics.PointF;
import android.graphics.RectF;

import garvalor.mobile.platform.charts.RadarPlot;
import garvalor.mobile.platform.charts.XYPlot;
import garvalor.mobile.platform.charts.axes.AxisMapping;
import garvalor.mobile.platform.charts.series.Series;
import garvalor.mobile.platform.charts.seriesview.IXYSeriesView;
import garvalor.mobile.platform.charts.seriesview.XYSeriesView;

public abstract class PlotTransform
{
	/**
	 * Factory method for creation plot depended transformer
	 */
	public static PlotTransform create(Series series)
	{
		// Returns null for a plot that is neither an XYPlot nor a RadarPlot.
		return XYPlot.class.isInstance(series.getChart().getPlot()) ? new XYPlotTransform(series)
				: RadarPlot.class.isInstance(series.getChart().getPlot()) ? new RadarPlotTransform(series) : null;
	}

	/**
	 * The private constructor lets only the nested classes extend this one.
	 */
	private PlotTransform()
	{
	}

	public abstract PointF getPoint(double x, double y);

	/**
	 * The base versions return null, and only getAbsolutePoint is overridden, by the XY transform.
	 */
	public PointF getAbsolutePointForXValue(double x, double y)
	{
		return null;
	}

	public PointF getAbsolutePointForYValue(double x, double y)
	{
		return null;
	}

	public PointF getAbsolutePoint(double x, double y)
	{
		return null;
	}

	/**
	 * Class for point transforming in XY-chart
	 */
	private static class XYPlotTransform extends PlotTransform
	{
		private AxisMapping xScale;

		private AxisMapping yScale;

		private float startX;

		private float deltaX;

		private float startY;

		private float deltaY;

		public XYPlotTransform(Series series)
		{
			XYPlot plot = (XYPlot)series.getChart().getPlot();
			XYSeriesView seriesView = (XYSeriesView)series.getSeriesView();

			RectF bounds = plot.getVisualSeriesBounds();

			xScale = seriesView.actualAxisX().getAxisMapping();
			yScale = seriesView.actualAxisY().getAxisMapping();

			// The scroll offset moves the origin, so scrolling shifts every point the same way.
			this.startX = bounds.left + xScale.getScrollOffset();
			this.deltaX = bounds.width();

			this.startY = bounds.bottom + yScale.getScrollOffset();
			// The height is negated so that larger values go up the screen. Example: bounds from 0
			// to 200 and a coefficient of 0.25 give y = 150 before the scroll offset.
			this.deltaY = -bounds.height();
		}

		@Override
		public PointF getPoint(double x, double y)
		{
			x = this.startX + this.xScale.valueToCoefficient(x) * this.deltaX;
			y = this.startY + this.yScale.valueToCoefficient(y) * this.deltaY;

			return new PointF((float)x, (float)y);
		}

		@Override
		public PointF getAbsolutePoint(double x, double y)
		{
			// Takes coefficients directly, without going through the axis mappings; 0 and 1 are
			// the edges of the bounds.
			x = this.startX + this.deltaX * x;
			y = this.startY + this.deltaY * y;

			return new PointF((float)x, (float)y);
		}
	}

	private static class RadarPlotTransform extends PlotTransform
	{
		private AxisMapping xScale;

		private AxisMapping yScale;

		private float centerX;

		private float centerY;

		private float radius;

		public RadarPlotTransform(Series series)
		{
			RadarPlot plot = (RadarPlot)series.getChart().getPlot();
			IXYSeriesView seriesView = (IXYSeriesView)series.getSeriesView();

			RectF bounds = plot.getVisualSeriesBounds();

			this.centerX = bounds.centerX();
			this.centerY = bounds.centerY();
			// The radius is half the shorter side, so the radar fits inside the bounds.
			this.radius = Math.min(bounds.width(), bounds.height()) * 0.5f;

			this.xScale = seriesView.getAxisX().getAxisMapping();
			this.yScale = seriesView.getAxisY().getAxisMapping();
		}

		@Override
		public PointF getPoint(double phi, double radiusValue)
		{
			// The x coefficient becomes an angle, and a full turn covers the axis range; 0.25
			// gives a quarter turn.
			phi = 2.0 * Math.PI * this.xScale.valueToCoefficient(phi);
			radiusValue = this.yScale.valueToCoefficient(radiusValue);

			PointF result = new PointF();

			result.x = (float)(this.centerX + Math.cos(phi) * radiusValue * this.radius);
			// Screen y grows downward, so an angle of a quarter turn places the point straight
			// below the centre, at a distance of the y coefficient times the radius.
			result.y = (float)(this.centerY + Math.sin(phi) * radiusValue * this.radius);

			return result;
		}
	}
}
