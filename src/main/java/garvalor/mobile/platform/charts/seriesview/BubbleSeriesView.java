/*
 * Sizes each point marker by its second value. beginCalculate scans the series for the largest
 * second value and derives a scale factor, so it must run before layouts.
 * calculateSeriesPointLayout then turns each value into a square marker around the point's marker
 * position, with a half size from 10 for a zero value up to 20 for the largest. Layout also forces
 * the marker fill to a diagonal gradient ending in white and, when regions are enabled, registers
 * a square hit area.
 */
package garvalor.mobile.platform.charts.seriesview;

import android.graphics.PointF;
import android.graphics.RectF;

import garvalor.mobile.platform.charts.Dimension;
import garvalor.mobile.platform.charts.appearance.FillMode;
import garvalor.mobile.platform.charts.graphics.DrawColor;
import garvalor.mobile.platform.charts.graphics.GradientMode;
import garvalor.mobile.platform.charts.series.SeriesPoint;
import garvalor.mobile.platform.charts.serieslabel.BubbleSeriesLabel;
import garvalor.mobile.platform.charts.serieslabel.SeriesLabelBase;

public class BubbleSeriesView extends PointSeriesView {
    private double coef;
    private int deltaSize;
    private int minSize;

    /**
     * Subclasses can override this to change the opacity the constructor starts with.
     */
    protected int getDefaultOpacity() {
        return 255;
    }

    private int opacity = 255;

    public int getOpacity() {
        return opacity;
    }
    public void setOpacity(int value) {
        opacity = value;
    }

    @Override
    public DrawColor actualColor() {
        DrawColor color = super.actualColor();
        // Opacity is applied only to palette colors; any other color is returned unchanged.
        return isPaletteColorUsed() ? color.colorWithAlpha(opacity) : color;
    }

    public BubbleSeriesView() {
        opacity = getDefaultOpacity();
    }


    @Override
    protected int getPointDimension() {
        return 2;
    }

    @Override
    public SeriesLabelBase createSeriesLabel() {
        return new BubbleSeriesLabel(this);
    }

    @Override
    public void beginCalculate() {
        super.beginCalculate();
        // Marker half sizes run from minSize 10 up to 20, so deltaSize is 10.
        minSize = 10;
        deltaSize = 20 - minSize;
        coef = 0;

        // Points with fewer than two values are left out of the maximum.
        for (SeriesPoint point : getSeries().getActualPoints()){
            if (point.getValues().length >= getPointDimension())
                coef = Math.max(coef, point.valueAt(1));
        }

        // coef maps the largest second value to deltaSize, so a maximum of 50 gives 10/50 = 0.2. A
        // maximum of 0 or less leaves coef at 0, and every bubble gets minSize.
        coef = coef > 0 ? deltaSize / coef : 0;
    }

    @Override
    public SeriesPointLayout calculateSeriesPointLayout(SeriesPoint seriesPoint) {
        PointF point = getMarkerPoint(renderContext, seriesPoint, 0);
        PointDrawOptions pointDrawOptions = (PointDrawOptions) seriesPoint.getPointData().getDrawOptions();
        // These calls change the point's own draw options, so every laid-out marker ends up with
        // this gradient whatever it was set to before.
        pointDrawOptions.getMarker().getFillStyle().setFillMode(FillMode.Gradient);
        pointDrawOptions.getMarker().getFillStyle().setGradientMode(GradientMode.TopLeftToBottomRight);
        pointDrawOptions.getMarker().getFillStyle().setColor2(DrawColor.WHITE);
        RectF rect = new RectF(point.x, point.y, point.x, point.y);
        if (seriesPoint.getValues().length >= getPointDimension()){
            // With coef 0.2, a value of 25 gives 10 + 5 = 15, and the negative inset grows the
            // zero-size rect at the point to 30 by 30. The int cast drops any fraction.
            int size = (int) (minSize + coef * seriesPoint.valueAt(1));
            rect.inset(-size, -size);
        } else {
            rect.inset(-minSize, -minSize);
        }

        if (renderContext.isRegionEnabled()){
            // The hit square is centered on the point and is at least 15 wide.
            float diagonal = Math.max(rect.width(), 15);
            float radius = diagonal / 2f;
            RectF checkRect = new RectF(point.x - radius, point.y - radius, point.x - radius + 2 * radius, point.y - radius + 2 * radius);
            renderContext.addRegionWithRect(checkRect, seriesPoint);
        }

        PointSeriesPointLayout layout = new PointSeriesPointLayout(seriesPoint, point, new Dimension(rect));
        return layout;
    }

}
