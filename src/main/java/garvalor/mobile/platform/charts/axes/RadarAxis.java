/*
 * Shared base for both axes of a radar plot. It narrows the owning plot to RadarPlot, keeps its
 * own color, visibility and thickness, and reads default styling from the chart's main appearance.
 * actualColor prefers the explicitly set color and otherwise asks the radar axis appearance.
 * getLabel and getGridLines return the label and gridLines fields inherited from AxisBase.
 */
package garvalor.mobile.platform.charts.axes;

import garvalor.mobile.platform.charts.ChartPlot;
import garvalor.mobile.platform.charts.RadarPlot;
import garvalor.mobile.platform.charts.appearance.MainAppearance;
import garvalor.mobile.platform.charts.appearance.RadarAxisAppearance;
import garvalor.mobile.platform.charts.graphics.DrawColor;

public abstract class RadarAxis extends AxisBase {

    protected RadarAxis() {
    }

    protected RadarAxis(RadarPlot plot) {
        super(plot);
    }

    public RadarPlot getRadarPlot() {
        return (RadarPlot) getPlot();
    }

    @Override
    public AxisLabel getLabel() {
        return label;
    }

    private DrawColor color = DrawColor.EMPTY;

    public DrawColor getColor() {
        return this.color;
    }

    public void setColor(DrawColor color) {
        this.color = color;
    }

    /**
     * Walks from the plot to its chart's main appearance, so the axis must be attached to a plot;
     * it returns null when the chart has no main appearance.
     */
    public RadarAxisAppearance getAppearance() {
        MainAppearance mainAppearance = getPlot().getChart().getAppearance();
        return mainAppearance == null ? null : mainAppearance.radarPlotAppearance().getAxisAppearance();
    }

    @Override
    public DrawColor actualColor() {
        // An explicit color wins; an EMPTY color falls back to the radar axis appearance's color.
        return DrawColor.isEmpty(color) ? getAppearance().getColor() : color;
    }

    private boolean visible = true;

    public boolean isVisible() {
        return this.visible;
    }

    public void setVisible(boolean value) {
        this.visible = value;
    }

    /**
     * Defaults to 1; the view data classes use it for the axis line and for tick lines.
     */
    private int thickness = 1;

    @Override
    public int getThickness() {
        return this.thickness;
    }

    public void setThickness(int value) {
        this.thickness = value;
    }

    /**
     * Reports primary only when the axis belongs to a plot that has a primary series and it is
     * that radar plot's X axis; a detached axis or any other axis reports false.
     */
    @Override
    public boolean isPrimaryAxis() {
        ChartPlot plot = getPlot();
        if (plot == null)
            return false;
        if (plot.primarySeries() == null)
            return false;

        RadarPlot radarPlot = getRadarPlot();
        return radarPlot.getAxisX() == this;
    }

    public GridLines getGridLines() {
        return gridLines;
    }
}
