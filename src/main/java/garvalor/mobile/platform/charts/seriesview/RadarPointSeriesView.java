/*
 * Radar series that draws each point as a marker at its position on the radar plot. Overridable
 * factory methods create the marker and the painter while the object is built. Layout registers a
 * square region around each marker, and point, whole-series and legend drawing are all handed to
 * the painter.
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

public class RadarPointSeriesView extends RadarSeriesViewBase {
    /**
     * Both factories run during field initialization, before any subclass field initializer or
     * constructor body, so overrides must not depend on subclass state.
     */
    protected MarkerBase marker = createMarker();
    protected PointSeriesViewPainter painter = createPainter();

    protected RadarPointSeriesView() {

    }

    protected MarkerBase createMarker() {
        return new SimpleMarker(this);
    }

    protected PointSeriesViewPainter createPainter() {
        return new PointSeriesViewPainter(this);
    }

    public MarkerBase getMarker() {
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
    protected ChartElement createObjectForClone() {
        return new RadarPointSeriesView();
    }

    @Override
    public SeriesPointLayout calculateSeriesPointLayout(
            SeriesPoint seriesPoint) {
        // Assumes the point's draw options are PointDrawOptions holding a SimpleMarker; the
        // marker's size becomes both layout dimensions.
        PointF point = getMarkerPoint(renderContext, seriesPoint, 0);
        PointDrawOptions drawOptions = (PointDrawOptions) seriesPoint
                .getPointData().getDrawOptions();
        Dimension size = new Dimension();
        SimpleMarker sm = (SimpleMarker) drawOptions.getMarker();
        size.width = size.height = sm.getSize();
        if (renderContext.isRegionEnabled()) {
            // Half-side of the region is at least 15: a marker of size 10 gets a 30 by 30 square,
            // and one of size 40 gets a 40 by 40 square.
            float width = Math.max(size.width / 2f, 15f);
            // Right and bottom reduce to x + width and y + width, so the square is centred on the
            // marker.
            RectF markerBounds = new RectF(point.x - width, point.y - width,
                    point.x - width + width * 2, point.y - width + width * 2);
            renderContext.addRegionWithRect(markerBounds, seriesPoint);
        }
        return new PointSeriesPointLayout(seriesPoint, point, size);
    }

    @Override
    public DrawCommand createSereisPointDrawCommand(SeriesPointLayout layout,
                                                    DrawOptions options) {
        return painter.createSereisPointDrawCommand(layout, options);
    }

    @Override
    public DrawCommand createWholeSeriesDrawCommand(WholeSeiesLayout layout) {
        return painter.createWholeSeriesDrawCommand(layout);
    }

    @Override
    protected DrawCommand createLegendMarkerDrawCommandInternal(
            RectF legendBounds, DrawOptions drawOption,
            DrawOptions legendDrawOption) {
        // Casts the third argument to PointDrawOptions; the painter draws into the square that
        // modifyLegendMarkerBounds produced.
        return painter.CreateLegendMarkerPointDrawCommand( legendBounds,
                (PointDrawOptions) legendDrawOption);
    }

    @Override
    protected RectF modifyLegendMarkerBounds(RectF legendBounds) {
        // Largest square centred in the legend bounds: a 40 by 20 box at the origin gives distance
        // 10 and the square (10, 0, 30, 20).
        float distance = Math.min(legendBounds.width(),
                legendBounds.height()) / 2;
        float width = legendBounds.centerX();
        float height = legendBounds.centerY();
        return new RectF(width - distance, height - distance, width - distance
                + distance * 2, height - distance + distance * 2);
    }

}
