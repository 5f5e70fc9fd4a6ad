/*
 * Holds the screen points of a line series, in drawing order, for LineSeriesViewPainter to join
 * with segments; the list is stored as given.
 */
package garvalor.mobile.platform.charts.seriesview;

import android.graphics.PointF;

import java.util.ArrayList;

public class LineWholeSeriesLayout extends WholeSeiesLayout {
    private ArrayList<PointF> points;
    
    public LineWholeSeriesLayout(SeriesLayout seriesLayout, ArrayList<PointF> points)
    {
    	super(seriesLayout);
    	
    	this.points = points;
    }

    public ArrayList<PointF> getPoints()
    {
    	return points;
    }
}
