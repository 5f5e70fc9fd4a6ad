/*
 * Stores the screen centre and marker size of one plotted point.
 */
package garvalor.mobile.platform.charts.seriesview;

import android.graphics.PointF;
import android.graphics.RectF;

import garvalor.mobile.platform.charts.Dimension;
import garvalor.mobile.platform.charts.series.SeriesPoint;

public class PointSeriesPointLayout extends SeriesPointLayout {
	public PointF location;
	public Dimension size;
	public PointSeriesPointLayout(SeriesPoint seriesPoint, PointF location, Dimension size)
	{
		super(seriesPoint);
		// location is copied into a new PointF.
		this.location = new PointF(location.x, location.y);
		this.size = new Dimension(size);
	}
	
	/**
	 * Returns the rectangle of the stored size centred on location: location (50,80) with size
	 * 10x10 gives (45,75,55,85).
	 */
	public RectF getPointRect()
	{
        float x = location.x - size.width * 0.5f;
        float y = location.y - size.height * 0.5f;
        return new RectF(x, y, x + size.width, y + size.height);
	}
}
