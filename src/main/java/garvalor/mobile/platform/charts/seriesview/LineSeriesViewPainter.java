/*
 * Turns a line series' layout into draw commands. createWholeSeriesDrawCommand walks the layout's
 * point list and joins each consecutive pair with a LineStyle segment, and all the segments go
 * into one container. Each segment takes its colour and line thickness from the series'
 * LineDrawOptions. A legend marker is a horizontal line across the marker bounds, with the
 * inherited point marker drawn on top when that marker is visible. Per-point markers still come
 * from the inherited point painter.
 */
package garvalor.mobile.platform.charts.seriesview;

import android.graphics.PointF;
import android.graphics.RectF;

import garvalor.mobile.platform.charts.DrawOptions;
import garvalor.mobile.platform.charts.appearance.LineStyle;
import garvalor.mobile.platform.charts.draw.ContainerDrawCommand;
import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.graphics.DrawColor;
import garvalor.mobile.platform.charts.marker.PointMarker;
import garvalor.mobile.platform.charts.utils.CommonUtils;

public class LineSeriesViewPainter extends PointSeriesViewPainter{
	public LineSeriesViewPainter(SeriesView seriesView) {
		super(seriesView);
	}

	
	@Override
	public DrawCommand createWholeSeriesDrawCommand(WholeSeiesLayout layout)
	{
		LineWholeSeriesLayout lineWholeSeriesLayout = (LineWholeSeriesLayout)layout;
		// An absent or empty point list yields null, so no whole-series command is produced. A
		// single point yields an empty container, since a segment needs two points.
		if(lineWholeSeriesLayout.getPoints() == null || lineWholeSeriesLayout.getPoints().size() == 0)
		{
			return null;
		}
		
		ContainerDrawCommand container = null;	
    	
    	LineDrawOptions lineDrawOptions = (LineDrawOptions)layout.seriesLayout.seriesData.getDrawOptions();

    	container = new ContainerDrawCommand();
    	int vIndex = 0;
    	PointF lastPoint = null;

    	// connect each point with the previous one by a line segment
    	for(PointF point : lineWholeSeriesLayout.getPoints())
    	{
    		// The first point only seeds lastPoint, and each later point closes one segment, so n
    		// points give n-1 segments; for example, 4 points give 3.
    		if(vIndex  ==  0)
    		{
    			lastPoint = new PointF(point.x, point.y);
    			vIndex++;
    		}
    		else
    		{
    			// The segment gets new PointF objects built from the layout's coordinates, not the
    			// layout's own instances.
    			PointF currentPoint = new PointF(point.x, point.y);
    			DrawCommand driverDrawCommand = LineStyle.createDrawCommand(
    					lastPoint, currentPoint,
    					lineDrawOptions.getColor(),
    					lineDrawOptions.getLineStyle().getThickness());
    			container.addChildCommand(driverDrawCommand);
    			lastPoint = currentPoint;
    		}
    	}
    	
    	return container;
	}
	
	@Override
	public DrawCommand createLegendMarkerDrawCommand(RectF bounds, DrawOptions pointsDrawOptions, DrawOptions commonDrawOptions)
	{
		ContainerDrawCommand result = null;
		
       	PointDrawOptions pointDrawOptions = (PointDrawOptions)pointsDrawOptions;
    	LineDrawOptions lineDrawOptions = (LineDrawOptions)commonDrawOptions;
    	
    	// Both option objects must be present; otherwise null is returned and no legend marker is
    	// drawn.
    	if(pointDrawOptions != null && lineDrawOptions != null)
    	{
    		result = new ContainerDrawCommand();
    		DrawCommand lineCommand = CreateLineDrawCommandForLegendMarker(bounds, lineDrawOptions);
    		result.addChildCommand(lineCommand);
    		
    		if(((PointMarker)pointDrawOptions.getMarker()).isVisible())
    		{
    			result.addChildCommand(CreateLegendMarkerPointDrawCommand(CommonUtils.inflateRect(bounds, -2, -2), pointDrawOptions));
    		}
    	}
    	
		return result;
	}
	
	private DrawCommand CreateLineDrawCommandForLegendMarker(RectF bounds, LineDrawOptions lineDrawOptions)
	{
		return CreateLineDrawCommandForLegendMarker(bounds, lineDrawOptions.getLineStyle(), lineDrawOptions.getColor());
	}

	public static DrawCommand CreateLineDrawCommandForLegendMarker(RectF bounds, LineStyle line, DrawColor drawColor)
	{
        float x1 = bounds.left;
        float x2 = bounds.right;
        // Centres the line vertically: for bounds with top 10 and height 11, y = 10 + 10/2 = 15.
        float y = bounds.top + (bounds.height() - 1) / 2;
        
        return LineStyle.createDrawCommand(new PointF(x1, y), new PointF(x2, y), drawColor, line.getThickness());
		
	}
}
