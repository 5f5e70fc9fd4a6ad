/*
 * Computes the X and Y data ranges of one XY series for axis scaling. X uses point positions (0 to
 * count-1), not any stored X value. Y uses the first value of each point, or its stacked end value
 * when the view is stacked. Both ranges return null for a series with no actual points.
 */
package garvalor.mobile.platform.charts.seriesview;

import java.util.List;

import garvalor.mobile.platform.charts.internal.DoubleRange;
import garvalor.mobile.platform.charts.internal.XYPlotRenderContext;
import garvalor.mobile.platform.charts.series.Series;
import garvalor.mobile.platform.charts.series.SeriesPoint;

public class XYSeriesRangeCalcuator {
    private Series series;
    private IXYSeriesView seriesView;


    public XYSeriesRangeCalcuator(Series series) {
        this.series = series;
        // Throws ClassCastException if the series' view is not an IXYSeriesView.
        this.seriesView = (IXYSeriesView)series.getSeriesView();
    }


    public DoubleRange computeXRange() {
        int size = series.getActualPoints().size();
        if(size > 0) {
            double min = Double.MAX_VALUE;
            double max = -Double.MAX_VALUE;
            // The loop compares indices, not point data, so the result is always 0 to size-1.
            for (int i = 0; i < size; i ++) {
                if(i > max) {
                    max = i;
                }
                if(i < min) {
                    min = i;
                }
            }
            // A series of 5 points with an offset range of -0.4..0.4 yields -0.4 to 4.4.
            if(seriesView.isSideBySide()) {
                DoubleRange sideBySideOffset = XYPlotRenderContext.getSideBySideOffset(series);
                min += sideBySideOffset.min;
                max += sideBySideOffset.max;
            }
            return new DoubleRange(min, max);
        } else {
            return null;
        }
    }

    public DoubleRange computeYRange() {
        List<SeriesPoint> points = series.getActualPoints();
        int size = series.getActualPoints().size();
        if(size > 0) {
            double min = Double.MAX_VALUE;
            double max = -Double.MAX_VALUE;
            if(seriesView.isStacked()) {
                for (int i = 0; i < size; i ++) {
                    SeriesPoint point = points.get(i);
                    // A stacked series is scaled by its cumulative top, not its own value.
                    double value = XYPlotRenderContext.getStackedValue(series, point, 0, true);
                    if(value > max) {
                        max = value;
                    }
                    if(value < min) {
                        min = value;
                    }
                }
            } else {
                for (int i = 0; i < size; i ++) {
                    SeriesPoint point = points.get(i);
                    double value = point.valueAt(0);
                    if(value > max) {
                        max = value;
                    }
                    if(value < min) {
                        min = value;
                    }
                }
            }
            // Forces the range to include zero: values 3 and 7 give 0..7, and values -2 and -5
            // give -5..0.
            if(seriesView.isOriginDependent()) {
                if(0 > max)
                    max = 0;
                if(0 < min)
                    min = 0;
            }
            return new DoubleRange(min, max);
        } else {
            return null;
        }
    }
}
