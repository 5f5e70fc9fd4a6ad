/*
 * Draws an area series stacked on top of the series beneath it. Each point's X position is its
 * index, and its Y values come from the render context's stacked values for value index 0. Marker
 * locations use only the top of the stack. The filled shape is a closed band that runs along the
 * base values from left to right and comes back along the top values from right to left. Its
 * default opacity is 255 and its stack group name is "StackedArea".
 */
package garvalor.mobile.platform.charts.seriesview;

import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

import garvalor.mobile.platform.charts.series.SeriesPoint;

public class StackedAreaSeriesView extends AreaSeriesView {

    @Override
    public boolean isStacked() {
        return true;
    }

    @Override
    protected int getDefaultOpacity() {
        return 255;
    }

    @Override
    public String getStackGroup() {
        // Distinct from the "StackedBar" group used by StackedBarSeriesView.
        return "StackedArea";
    }

    @Override
    protected ArrayList<PointF> calculateWholeSeriesPointLocation(SeriesLayout seriesLayout) {
        ArrayList<PointF> pointLocations = new ArrayList<>();
        List<SeriesPoint> seriesPoints = seriesLayout.getSeriesData().getSeries().getActualPoints();
        for (SeriesPoint point : seriesPoints) {
            int index = point.index();
            // Passing true asks for the end of the stack, so markers sit on the upper edge of the
            // band.
            float endValue = renderContext.getStackedValue(point, 0 , true);
            PointF point1 = renderContext.getPoint(index, endValue);
            pointLocations.add(point1);
        }
        return pointLocations;
    }

    @Override
    protected Path calculateAreaPath() {
        Path path = new Path();
        List<SeriesPoint> seriesPoints = getSeries().getActualPoints();
        // Without this early return, startPoints.get(0) below would throw on an empty series.
        if(seriesPoints.size() == 0)
            return path;

        ArrayList<PointF> startPoints = new ArrayList<>();
        ArrayList<PointF> endPoints = new ArrayList<>();

        for (SeriesPoint point : seriesPoints) {
            int index = point.index();
            final float baseValue = renderContext.getStackedValue(point, 0 , false);
            final float endValue = renderContext.getStackedValue(point, 0 , true);

            PointF point1 = renderContext.getPoint(index, baseValue);
            PointF point2 = renderContext.getPoint(index, endValue);
            startPoints.add(point1);
            endPoints.add(point2);
        }
        PointF startPoint = startPoints.get(0);
        // The first lineTo in the next loop repeats this same point, which adds no visible
        // segment.
        path.moveTo(startPoint.x, startPoint.y);
        for(int i = 0; i < startPoints.size(); i ++) {
            PointF point = startPoints.get(i);
            path.lineTo(point.x, point.y);
        }
        // The top edge is walked in reverse so the outline does not cross itself; with bases 0,2,1
        // and ends 3,5,4 at indices 0..2 the path visits (0,0),(1,2),(2,1),(2,4),(1,5),(0,3) and
        // then closes.
        for(int i = endPoints.size()-1; i >= 0 ;i --) {
            PointF point = endPoints.get(i);
            path.lineTo(point.x, point.y);
        }
        path.close();
        return path;
    }
}
