/*
 * Plots each point of an XY series as a marker centred on its position and hands the drawing to a
 * painter object. calculateSeriesPointLayout takes the position from getMarkerPoint and the size
 * from the point's marker, and registers a hit rectangle when regions are enabled. The painter
 * then turns that layout into a draw command, and it also builds the whole-series command.
 */
package garvalor.mobile.platform.charts.seriesview;

import android.graphics.PointF;
import android.graphics.RectF;

import garvalor.mobile.platform.charts.ChartElement;
import garvalor.mobile.platform.charts.Dimension;
import garvalor.mobile.platform.charts.DrawOptions;
import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.marker.MarkerBase;
import garvalor.mobile.platform.charts.marker.SimpleMarker;
import garvalor.mobile.platform.charts.series.SeriesPoint;
import garvalor.mobile.platform.charts.serieslabel.PointSeriesLabel;
import garvalor.mobile.platform.charts.serieslabel.SeriesLabelBase;

public class PointSeriesView extends XYSeriesView {
	
	protected MarkerBase marker;
	protected PointSeriesViewPainter painter;
	public PointSeriesView()
	{
		super();
		
		// Both are overridable factories called from this constructor, so a subclass override runs
		// before that subclass's own field initialisers.
		marker = createMarker();
		painter = createPainter();
	}
	
	protected MarkerBase createMarker()
	{
		return new SimpleMarker(this);
	}
	
	protected PointSeriesViewPainter createPainter()
	{
		return new PointSeriesViewPainter(this);
	}
	
	public MarkerBase getMarker()
	{
		return marker;
	}
	
	@Override
	public DrawOptions createSeriesDrawOptions() {
		return new PointDrawOptions(this);
	}
	
	@Override
	public SeriesLabelBase createSeriesLabel() {
		return new PointSeriesLabel(this);
	}
	
	@Override
	protected ChartElement createObjectForClone()
	{
		return new PointSeriesView();
	}

	@Override
	public SeriesPointLayout calculateSeriesPointLayout(SeriesPoint seriesPoint)
	{

		PointF location = this.getMarkerPoint(renderContext, seriesPoint, 0);

		PointDrawOptions pointDrawOptions = (PointDrawOptions)seriesPoint.getPointData().getDrawOptions();
		
		Dimension size = new Dimension();
		// The cast requires the point's marker to be a SimpleMarker.
		size.width = size.height = ((SimpleMarker)pointDrawOptions.getMarker()).getSize();
		if (renderContext.isRegionEnabled())
		{
			// The hit square has a half-side of at least 15, centred on location. A marker of size
			// 10 gets a 30x30 square, and a marker of size 40 gets a 40x40 square.
			float docularisation = Math.max(size.width / 2, 15);
			RectF docularisationRect = new RectF(location.x - docularisation, location.y - docularisation, location.x - docularisation + 2 * docularisation, location.y - docularisation + 2 * docularisation);
			renderContext.addRegionWithRect(docularisationRect, seriesPoint);
		}

		return new PointSeriesPointLayout(seriesPoint, location, size);
	}

	@Override
    public DrawCommand createSereisPointDrawCommand(SeriesPointLayout layout, DrawOptions drawOptions)  {
		return painter.createSereisPointDrawCommand(layout, drawOptions);
    }
	
	@Override
	public DrawCommand createWholeSeriesDrawCommand(WholeSeiesLayout wholeSeiesLayout)
	{
		return painter.createWholeSeriesDrawCommand(wholeSeiesLayout);
	}
	
	/**
	 * The marker is drawn with commonDrawOptions, which must be a PointDrawOptions.
	 */
	protected DrawCommand createLegendMarkerDrawCommandInternal(RectF bounds, DrawOptions pointsDrawOptions, DrawOptions commonDrawOptions)
	{
		return painter.CreateLegendMarkerPointDrawCommand(bounds, (PointDrawOptions)commonDrawOptions);
	}
	
	/**
	 * Returns the largest square centred in bounds: 30x20 bounds at (0,0) give (5,0,25,20).
	 */
	protected RectF modifyLegendMarkerBounds(RectF bounds)
	{
        
        float size = Math.min(bounds.width(), bounds.height());
        float hs = size / (float)2.0;
        float x = bounds.centerX();
        float y = bounds.centerY();

        return new RectF(x - hs, y - hs, x - hs + 2.0f * hs, y - hs + 2.0f * hs);
	}
}
