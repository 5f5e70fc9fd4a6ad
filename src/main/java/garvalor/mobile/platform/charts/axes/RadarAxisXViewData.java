/*
 * Sizes and places the radar X axis labels around the plot. measurePolar must run before
 * layoutPolar: it returns the largest radius that leaves room for every label and records the
 * largest label side. layoutPolar uses that side to grow the bounds and place each label on a
 * circle around their centre. createAxisDrawCommand emits only the label draw commands.
 */
package garvalor.mobile.platform.charts.axes;

import android.graphics.RectF;

import garvalor.mobile.platform.charts.Alignment;
import garvalor.mobile.platform.charts.TextMeasurer;
import garvalor.mobile.platform.charts.draw.ContainerDrawCommand;
import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.graphics.DrawColor;

public final class RadarAxisXViewData extends RadarAxisViewData {

    public RadarAxisXViewData(TextMeasurer textMeasuer, RadarAxisX axis) {
        super(textMeasuer, axis);
    }

    /**
     * Largest width or height of any label, set by measurePolar and read by layoutPolar.
     */
    private float labelMaxSize;

    public float measurePolar(float width, float height) {
        float halfWidth = 0.5f * width;
        float halfHeight = 0.5f * height;
        // Start from the largest circle that fits, then shrink it so each label, pushed out along
        // its spoke, stays inside.
        float result = Math.min(halfWidth, halfHeight);
        if (getAxis().getLabel().isVisible()) {
            // Float.MIN_VALUE is the smallest positive float, so the first label side replaces it.
            labelMaxSize = Float.MIN_VALUE;
            for (AxisLabelItemBase item : this.items) {
                double  angle = getAxis().getAxisMapping().valueToCoefficient(item.getIndex());
                float cosValue = (float) Math.abs(Math.cos(angle * 2 * Math.PI));
                float sinValue = (float) Math.abs(Math.sin(angle * 2 * Math.PI));
                RectF bounds = item.getBounds();
                // Dividing the free room by |cos| or |sin| turns it into a distance along the
                // spoke: half width 100, label width 40 and an angle of 60° give (100 − 40) / 0.5
                // = 120; a near-zero cosine or sine makes its term huge, so only the other
                // direction limits the radius.
                float elementator = Math.min(result, (halfWidth - bounds.width()) / cosValue);
                result = Math.min(elementator, (halfHeight - bounds.height()) / sinValue);
                labelMaxSize = Math.max(labelMaxSize, bounds.height());
                labelMaxSize = Math.max(labelMaxSize, bounds.width());
            }
            // Removing the largest label side leaves room for labels placed beyond the radius.
            result -= labelMaxSize;
        }
        result -= spacing;
        return result;
    }

    /**
     * width and height act as right and bottom edges, as RectF(left, top, right, bottom) expects.
     * With x = y = 10, right 210, bottom 110 and labelMaxSize 20, bounds become (0, 0, 220, 120),
     * the centre is (110, 60) and the radius is tickSize + spacing + 60.
     */
    public void layoutPolar(float x, float y, float width, float height) {
        float halfLabelMaxSize = labelMaxSize / 2;
        x -= halfLabelMaxSize;
        y -= halfLabelMaxSize;
        width += halfLabelMaxSize;
        height += halfLabelMaxSize;
        bounds = new RectF(x, y, width, height);

        float radius = tickSize + spacing + Math.min(width - x, height - y) / 2;
        float centerX = (x + width) / 2;
        float centerY = (y + height) / 2;
        AxisMapping axisMapping = getAxis().getAxisMapping();
        for (AxisLabelItemBase item : items) {
            double angle = axisMapping.valueToCoefficient(item.getIndex());
            float itemX = (float)(centerX + radius * Math.cos(2 * Math.PI * angle));
            float itemY = (float)(centerY + radius * Math.sin(2 * Math.PI * angle));
            // Angle is a fraction of a full turn; labels at exactly a quarter, half or
            // three-quarter turn are centred horizontally, all others use Near, and vertical
            // alignment is always Center.
            if (angle < 0.25) {
                item.layout(itemX, itemY,
                        Alignment.Near, Alignment.Center);
            } else if (Double.compare(angle, 0.25) == 0) {
                item.layout(itemX, itemY,
                        Alignment.Center, Alignment.Center);
            } else if (angle < 0.5) {
                item.layout(itemX, itemY,
                        Alignment.Near, Alignment.Center);
            } else if (Double.compare(angle, 0.5) == 0) {
                item.layout(itemX, itemY,
                        Alignment.Center, Alignment.Center);
            } else if (angle < 0.75) {
                item.layout(itemX, itemY,
                        Alignment.Near, Alignment.Center);
            } else if (Double.compare(angle, 0.75) == 0) {
                item.layout(itemX, itemY,
                        Alignment.Center, Alignment.Center);
            } else {
                item.layout(itemX, itemY,
                        Alignment.Near, Alignment.Center);
            }
        }
    }

    /**
     * Returns an empty container when the label is hidden, otherwise one child per label item.
     */
    @Override
    protected DrawCommand createAxisDrawCommand() {
        AxisLabel label = getAxis().getLabel();
        AxisMapping axisMapping = getAxis().getAxisMapping();
        DrawColor color = getAxis().actualColor();
        int thickness = getAxis().getThickness();
        ContainerDrawCommand result = new ContainerDrawCommand();
        if (label.isVisible()) {
            float radius = Math.min(getBounds().width(), getBounds().height()) / 2;
            float centerX = getBounds().centerX();
            float centerY = getBounds().centerY();
            for (AxisLabelItemBase item : items) {
                DrawCommand command = item.createDrawCommand();
                result.addChildCommand(command);
            }
        }
        return result;
    }
}
