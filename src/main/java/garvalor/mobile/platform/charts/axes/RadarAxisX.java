/*
 * The angular axis of a radar plot. It fixes the grid interval to 1, supplies the radar-specific
 * grid line and label types, and reports itself as a horizontal, non-value axis placed at the
 * bottom.
 */
package garvalor.mobile.platform.charts.axes;

import garvalor.mobile.platform.charts.ChartElement;
import garvalor.mobile.platform.charts.RadarPlot;

public class RadarAxisX extends RadarAxis {

    protected RadarAxisX() {
        super();
    }

    public RadarAxisX(RadarPlot plot) {
        super(plot);
    }


    @Override
    protected AxisMapping createAxisMapping() {
        AxisMapping mapping = super.createAxisMapping();
        // An interval of 1 puts a grid value, and so a spoke and a label, at every successive
        // value.
        mapping.setInterval(1);
        return mapping;
    }

    @Override
    protected GridLines createGridLines() {
        return new RadarGridLinesX(this);
    }

    @Override
    protected AxisLabel createLabel() {
        return new RadarAxisXLabel(this);
    }

    @Override
    public boolean isVertical() {
        return false;
    }

    @Override
    public boolean isValueAxis() {
        return false;
    }

    @Override
    public AxisPosition getAxisPosition() {
        return AxisPosition.Bottom;
    }

    @Override
    protected ChartElement createObjectForClone() {
        return new RadarAxisX();
    }

}
