/*
 * Base for series views drawn on an XYPlot against an X and a Y axis. It holds the assigned axes,
 * the colour-each flag and an XY render context. The actual axes swap when the plot is rotated. X
 * and Y ranges are delegated to a new XYSeriesRangeCalcuator on every call, which reads stacked
 * and side-by-side state back from this view. getMarkerPoint turns a point into a drawing
 * position, choosing between the point's explicit X and Y values and its index-based coordinates.
 * Subclasses override isStacked or isSideBySide to change both range and marker placement.
 */
package garvalor.mobile.platform.charts.seriesview;

import android.graphics.PointF;

import garvalor.mobile.platform.charts.XYPlot;
import garvalor.mobile.platform.charts.axes.Axis2D;
import garvalor.mobile.platform.charts.axes.AxisX;
import garvalor.mobile.platform.charts.axes.AxisY;
import garvalor.mobile.platform.charts.internal.DoubleRange;
import garvalor.mobile.platform.charts.internal.RenderContext;
import garvalor.mobile.platform.charts.internal.XYPlotRenderContext;
import garvalor.mobile.platform.charts.series.SeriesPoint;

public abstract class XYSeriesView extends SeriesView implements IXYSeriesView {
    private AxisX axisX;
    private AxisY axisY;
    private boolean colorEach;
    protected XYPlotRenderContext renderContext;

    @Override
    public AxisX getAxisX() {
        return axisX;
    }

    public void setAxisX(AxisX axisX) {
        this.axisX = axisX;
    }

    @Override
    public AxisY getAxisY() {
        return axisY;
    }

    public void setAxisY(AxisY axisY) {
        this.axisY = axisY;
    }

    /**
     * With no plot the declared axis is returned; a rotated plot draws X data along the declared Y
     * axis.
     */
    public Axis2D actualAxisX() {
        XYPlot plot = getXYPlot();
        if(plot == null)
            return axisX;
        else
            return plot.isRotated() ? axisY : axisX;
    }

    public Axis2D actualAxisY() {
        XYPlot plot = getXYPlot();
        if(plot == null)
            return axisY;
        else
            return plot.isRotated() ? axisX : axisY;
    }

    @Override
    public void setRenderContext(RenderContext context) {
        // Throws ClassCastException for any context that is not an XYPlotRenderContext.
        renderContext = (XYPlotRenderContext)context;
    }

    @Override
    public RenderContext getRenderContext() {
        return renderContext;
    }

    @Override
    public boolean actualColorEach() {
        return getColorEach();
    }

    public boolean getColorEach() {
        return colorEach;
    }

    public void setColorEach(boolean colorEach) {
        this.colorEach = colorEach;
    }

    protected XYPlot getXYPlot() {
        // Assumes the view is attached to an XYPlot; any other plot type throws
        // ClassCastException.
        return  (XYPlot) getPlot();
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
     * Default has no per-point layout; views that lay out points override this.
     */
    public SeriesPointLayout calculateSeriesPointLayout(SeriesPoint seriesPoint) {
        return null;
    }

    protected PointF getMarkerPoint(XYPlotRenderContext context, SeriesPoint seriesPoint, int valueIndex) {
        PointF p;
        // The point's index is the default X coordinate; explicit X values are handled below.
        double xValue = seriesPoint.index();
        double yValue = seriesPoint.valueAt(valueIndex);
        if(isStacked()) {
            yValue = context.getStackedValue(seriesPoint, valueIndex, true);
        }

        if(isSideBySide()) {
            DoubleRange sideBySideOffset = context.getSideBySideOffset();
            // Moves the point to the middle of its side-by-side slot, so a marker lines up with a
            // bar drawn in the same slot.
            xValue += sideBySideOffset.getCenter();
        }

        // Float.MAX_VALUE marks an explicit X or Y value as unset. Set values take precedence over
        // the index-based or stacked coordinates worked out above. When only one is set, the other
        // axis still uses the computed value.
        if(seriesPoint.getXValue() != Float.MAX_VALUE &&
                seriesPoint.getYValue() != Float.MAX_VALUE) {
            p = context.getAbsolutedPoint(seriesPoint.getXValue(), seriesPoint.getYValue());
        } else if(seriesPoint.getXValue() != Float.MAX_VALUE) {
            p = context.getAbsolutedPointForXValue(seriesPoint.getXValue(), yValue);
        } else if(seriesPoint.getYValue() != Float.MAX_VALUE) {
            p = context.getAbsolutedPointForYValue(xValue, seriesPoint.getYValue());
        } else {
            p = context.getPoint(xValue, yValue);
        }
        return p;
    }

    @Override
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
    public boolean isCompatible(SeriesView view) {
        // The reverse argument order compared with SimpleSeriesView gives the same result for
        // non-null views.
        return getPlotType().equals(view.getPlotType());
    }

    @Override
    public Class getPlotType() {
        return XYPlot.class;
    }
}
