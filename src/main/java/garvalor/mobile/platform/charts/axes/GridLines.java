/*
 * Holds the visibility, colors and line styles of an axis's major and minor grid lines. Colors
 * start as DrawColor.EMPTY, which the getActual methods treat as unset and replace with the color
 * from the appearance passed in. The two line styles are created once and exposed only through
 * getters, so callers change them in place rather than replacing them.
 */
package garvalor.mobile.platform.charts.axes;

import garvalor.mobile.platform.charts.ChartElement;
import garvalor.mobile.platform.charts.appearance.GridLinesAppearance;
import garvalor.mobile.platform.charts.appearance.LineStyle;
import garvalor.mobile.platform.charts.graphics.DrawColor;

public class GridLines extends ChartElement {

    protected GridLines() {
    }

    public GridLines(AxisBase axis) {
        super(axis);
    }

    private boolean visible;

    public boolean isVisible() {
        return this.visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    private boolean minorVisible;

    public boolean isMinorVisible() {
        return this.minorVisible;
    }

    public void setMinorVisible(boolean value) {
        this.minorVisible = value;
    }

    /**
     * EMPTY marks a color as not set, so the appearance decides the color until a caller sets one.
     */
    private DrawColor color = DrawColor.EMPTY;
    private DrawColor minorColor = DrawColor.EMPTY;

    public DrawColor getColor() {
        return this.color;
    }

    public void setColor(DrawColor color) {
        this.color = color;
    }

    public DrawColor getMinorColor() {
        return this.minorColor;
    }

    public void setMinorColor(DrawColor value) {
        this.minorColor = value;
    }

    private LineStyle lineStyle = new LineStyle();

    public LineStyle getLineStyle() {
        return this.lineStyle;
    }

    private LineStyle minorLineStyle = new LineStyle();

    public LineStyle getMinorLineStyle() {
        return this.minorLineStyle;
    }

    /**
     * An explicitly set color wins; otherwise the appearance's color is used, and a null
     * appearance yields null, so callers must be ready for a null color.
     */
    public DrawColor getActualColor(GridLinesAppearance appearance) {
        return !DrawColor.isEmpty(color) ? color : appearance == null ? null
                : appearance.getColor();
    }

    public DrawColor getActualMinorColor(GridLinesAppearance appearance) {
        return !DrawColor.isEmpty(minorColor) ? minorColor : appearance == null ? null
                : appearance.getMinorColor();
    }

    @Override
    protected ChartElement createObjectForClone() {
        // Returns a bare instance, attached to no axis, for the base class's cloning to fill.
        return new GridLines();
    }

}
