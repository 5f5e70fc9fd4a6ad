/*
 * Base view of one radar axis. The constructor turns the axis's grid texts into label items,
 * subclasses measure and lay them out and set bounds, and createDrawCommand then gathers grid
 * lines, strip lines and the subclass's axis drawing into one container. Grid lines depend on the
 * axis kind: the X axis draws spokes from the centre of the plot's series bounds, and any other
 * axis draws concentric ellipses scaled by each grid value's coefficient. items stays null when
 * the label is hidden at construction.
 */
package garvalor.mobile.platform.charts.axes;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import garvalor.mobile.platform.charts.RadarPlot;
import garvalor.mobile.platform.charts.TextMeasurer;
import garvalor.mobile.platform.charts.appearance.BorderStyle;
import garvalor.mobile.platform.charts.appearance.GridLinesAppearance;
import garvalor.mobile.platform.charts.appearance.LineStyle;
import garvalor.mobile.platform.charts.draw.ContainerDrawCommand;
import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.draw.PathDrawCommand;
import garvalor.mobile.platform.charts.graphics.DrawColor;
import garvalor.mobile.platform.charts.internal.IntervalIterator;

public abstract class RadarAxisViewData {

    protected RadarAxisViewData(TextMeasurer textMeasurer, RadarAxis axis) {
        this.textMeasurer = textMeasurer;
        this.axis = axis;
        this.plot = axis.getRadarPlot();
        gridTextAndValues = new AxisGridTextAndValues(axis);
        AxisLabel label = axis.getLabel();
        // Each grid text becomes one label item at a placeholder point; its text painter is
        // created now so subclasses can read its bounds while measuring.
        if (axis.getLabel().isVisible()) {
            items = new AxisLabelItemCollection();
            for (AxisTextItem item : gridTextAndValues.getGridTexts().getItems()) {
                AxisLabelItemBase labelItem = new AxisLabelItem(label, new PointF(), item.getValue(), item);
                labelItem.createTextPainter();
                items.add(labelItem);
            }
        }

    }

    private RadarAxis axis;
    protected RadarPlot plot;
    protected TextMeasurer textMeasurer;
    /**
     * Gap and tick length used in measuring, layout and drawing; both start at 0, and the Y view
     * sets a tick size of 4.
     */
    protected int spacing = 0;
    protected int tickSize = 0;
    protected AxisGridTextAndValues gridTextAndValues;
    protected AxisLabelItemCollection items;
    protected RectF bounds;
    /**
     * Size of the axis strip as computed by measuring; RadarAxisYViewData.measureCartesian sets
     * it.
     */
    protected int dimention;
    protected int padding;

    public int getDimention() {
        return this.dimention;
    }

    public RectF getBounds() {
        return this.bounds;
    }

    public RadarAxis getAxis() {
        return this.axis;
    }

    /**
     * Children are added as grid lines, then strip lines, then the axis itself; hidden grid lines
     * and strip lines come back as null and are added as they are.
     */
    public DrawCommand createDrawCommand() {
        ContainerDrawCommand result = new ContainerDrawCommand();
        result.addChildCommand(createGridLinesDrawCommand());
        result.addChildCommand(createStriplinesDrawCommand());
        result.addChildCommand(createAxisDrawCommand());
        return result;
    }

    protected DrawCommand createGridLinesDrawCommand() {
        GridLines gridLines = getAxis().getGridLines();
        DrawCommand result;
        if (!gridLines.isVisible()) {
            result = null;
        } else {
            AxisMapping axisMapping = getAxis().getAxisMapping();
            IntervalIterator iterator = axisMapping.createIterator();
            // The axis class picks the geometry: spokes for RadarAxisX, ellipses for every other
            // axis.
            boolean radarAxisX = RadarAxisX.class.isInstance(axis);
            GridLinesAppearance appearance = getAxis().getAppearance().getLineAppearance();
            result = new ContainerDrawCommand();
            DrawColor color = gridLines.getActualColor(appearance);
            int thickness = gridLines.getLineStyle().getThickness();
            BorderStyle borderStyle = new BorderStyle();
            borderStyle.setColor(color);
            borderStyle.setVisible(true);
            borderStyle.setThickness(thickness);


            // Half sizes taken separately make spokes and rings elliptical when the series bounds
            // are not square.
            RectF plotRect = new RectF(plot.getSeriesBounds());
            float centerX = plotRect.centerX();
            float centerY = plotRect.centerY();
            float halfWidth = 0.5f * plotRect.width();
            float halfHeight = 0.5f * plotRect.height();

            // The do-while draws the iterator's current value before advancing, so the first grid
            // value is drawn even if next() returns false at once.
            do {
                if (radarAxisX) {
                    // X axis: radial spokes from the center
                    double angle = 2 * Math.PI * axisMapping.valueToCoefficient(iterator.current());
                    PointF from = new PointF(centerX, centerY);
                    PointF to = new PointF(centerX + (float) (halfWidth * Math.cos(angle)),
                            centerY + (float) (halfHeight * Math.sin(angle)));
                    result.addChildCommand(LineStyle.createDrawCommand(from, to, color, thickness));

                } else {
                    // Y axis: concentric ellipses
                    float coefficient = axisMapping.valueToCoefficient(iterator.current());
                    RectF rectF = new RectF();
                    // The ring's box is the series rect scaled about its centre; coefficient 0.5
                    // on a 200×100 rect gives a 100×50 ellipse.
                    rectF.set(centerX - coefficient * halfWidth, centerY - coefficient * halfHeight, centerX + coefficient * halfWidth, centerY + coefficient * halfHeight);
                    Path path = new Path();
                    // A 360-degree arc traces the whole ellipse, stroked through borderStyle with
                    // the resolved color and the major line thickness.
                    path.addArc(rectF, 0, 360.f);
                    path.close();
                    result.addChildCommand(new PathDrawCommand(path, color, null, borderStyle));
                }
            } while (iterator.next());
        }
        return result;
    }

    protected abstract DrawCommand createAxisDrawCommand();

    /**
     * Strip lines contribute no drawing here; the null result is added as a child.
     */
    private DrawCommand createStriplinesDrawCommand() {
        return null;
    }

}
