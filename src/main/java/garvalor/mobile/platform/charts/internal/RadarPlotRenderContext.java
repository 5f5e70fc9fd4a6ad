/*
 * Render context for radar series that maps an angle value and a radius value to a point on the
 * screen.
 */
package garvalor.mobile.platform.charts.internal;

import android.graphics.PointF;
import android.graphics.RectF;

import garvalor.mobile.platform.charts.seriesview.RadarSeriesViewBase;

public class RadarPlotRenderContext extends XYPlotRenderContextBase
{
	public RadarPlotRenderContext(RadarSeriesViewBase radarSeriesView, RectF seriesViewBounds)
	{
		super(radarSeriesView.getSeries(), seriesViewBounds);
	}
	
	@Override
	public PointF getPoint(double phi, double radius)
	{
		// Passes both values unchanged to the transform inherited from the base class.
		return this.transform.getPoint(phi, radius);
	}
}
