/*
 * Shared base for radar series views. It stores the radar axes, the per-point colouring flag and
 * the radar render context, and maps a point to plot coordinates through that context. Each call
 * to getXRange or getYRange builds a fresh XYSeriesRangeCalcuator over the series.
 */
package garvalor.mobile.platform.charts.seriesview;

import android.graphics.PointF;

import garvalor.mobile.platform.charts.RadarPlot;
import garvalor.mobile.platform.charts.axes.RadarAxisX;
import garvalor.mobile.platform.charts.axes.RadarAxisY;
import garvalor.mobile.platform.charts.internal.DoubleRange;
import garvalor.mobile.platform.charts.internal.RadarPlotRenderContext;
import garvalor.mobile.platform.charts.internal.RenderContext;
import garvalor.mobile.platform.charts.series.SeriesPoint;

public abstract class RadarSeriesViewBase extends SeriesView implements IXYSeriesView {
    private RadarAxisX axisX;
    private RadarAxisY axisY;
    private boolean colorEach;
    /**
     * Set by setRenderContext, which casts, so the context passed in must be a
     * RadarPlotRenderContext.
     */
    protected RadarPlotRenderContext renderContext;

    public boolean actualColorEach() {
    	return colorEach;
    }

    public boolean isColorEach() {
        return colorEach;
    }

    public void setColorEach(boolean colorEach) {
        this.colorEach = colorEach;
    }

    public void setRenderContext(RenderContext renderContext) {
        this.renderContext = (RadarPlotRenderContext) renderContext;
    }

    public RenderContext getRenderContext() {
        return renderContext;
    }

    /**
     * Radar views are neither stacked nor side by side unless a subclass overrides these, and
     * getMarkerPoint checks both.
     */
    public boolean isStacked() {
        return false;
    }

    @Override
    public boolean isSideBySide() {
        return false;
    }

    @Override
    public boolean isOriginDependent() {
        return true;
    }

    @Override
    public Class getPlotType() {
        return RadarPlot.class;
    }

    @Override
    public boolean isCompatible(SeriesView seriesView)
    {
        // Compatible only with views that report the same plot class, which is RadarPlot here.
        return this.getPlotType().equals(seriesView.getPlotType());
    }

    public void setAxisX(RadarAxisX axisX)
    {
        this.axisX = axisX;
    }

    @Override
    public RadarAxisX getAxisX()
    {
        return axisX;
    }

    @Override
    public RadarAxisY getAxisY() {
        return axisY;
    }

    public void setAxisY(RadarAxisY axisY)
    {
        this.axisY = axisY;
    }

    @Override
    public DoubleRange getXRange() {
        XYSeriesRangeCalcuator calculator = new XYSeriesRangeCalcuator(getSeries());
        return calculator.computeXRange();
    }

    @Override
    public DoubleRange getYRange() {
        XYSeriesRangeCalcuator calculator = new XYSeriesRangeCalcuator(getSeries());
        return calculator.computeYRange();
    }


    /**
     * Default gives no per-point layout; RadarPointSeriesView overrides it.
     */
    public SeriesPointLayout calculateSeriesPointLayout(SeriesPoint seriesPoint) {
        return null;
    }

    /**
     * Uses the point's index, not an x value, as the argument. With both flags false, as they are
     * here, the result is just renderContext.getPoint(index, value).
     */
    protected PointF getMarkerPoint(RadarPlotRenderContext renderContext, SeriesPoint point, int valueIndex) {
        double argument = point.index();
        double value = point.valueAt(valueIndex);
        if (isStacked())
            value = renderContext.getStackedValue(point, valueIndex, true);

        if (isSideBySide())
            argument += renderContext.getSideBySideOffset().getCenter();

        return renderContext.getPoint(argument, value);
    }
}
