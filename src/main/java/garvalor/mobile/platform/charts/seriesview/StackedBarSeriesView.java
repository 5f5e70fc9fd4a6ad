/*
 * Lays out each bar of a stacked bar series as a rectangle. Horizontally the rectangle spans the
 * point's index shifted by the side-by-side offset range. Vertically it runs from the stacked
 * begin value to the stacked end value for value index 0.
 */
package garvalor.mobile.platform.charts.seriesview;

import android.graphics.RectF;

import garvalor.mobile.platform.charts.internal.DoubleRange;
import garvalor.mobile.platform.charts.series.SeriesPoint;

public class StackedBarSeriesView extends BarSeriesView {

    @Override
    public boolean isStacked() {
        return true;
    }

    @Override
    public SeriesPointLayout calculateSeriesPointLayout(SeriesPoint point) {
        DoubleRange sideBySideOffset = renderContext.getSideBySideOffset();
        int index = point.index();
        float beginValue = renderContext.getStackedValue(point, 0, false);
        float endValue = renderContext.getStackedValue(point, 0, true);

        // For index 2 and an offset range of -0.4..0.4 the bar spans x 1.6 to 2.4.
        final RectF rect = renderContext.getRect(index + sideBySideOffset.min, beginValue,
                index + sideBySideOffset.max, endValue);
        // The rectangle is linked to its point only when the context has region tracking enabled.
        if (renderContext.isRegionEnabled()) {
            renderContext.addRegionWithRect(rect, point);
        }
        BarSeriesPointLayout result = new BarSeriesPointLayout(point ,rect);
        return result;
    }

    @Override
    public String getStackGroup() {
        return "StackedBar";
    }
}
