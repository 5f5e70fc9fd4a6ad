/*
 * Base for series views drawn on a SimplePlot rather than against axes. It reports no X or Y
 * range, is neither stacked nor side-by-side, and colours each point separately. It is compatible
 * only with views whose plot type is also SimplePlot. Subclasses supply point and label layout
 * through the two abstract methods, and the second one receives the result of the first. Draw
 * colours come from the default options, adjusted for whether the point is the current hit object,
 * and point labels are forced to a fixed argument-and-value pattern.
 */
package garvalor.mobile.platform.charts.seriesview;

import java.util.List;

import garvalor.mobile.platform.charts.DrawOptions;
import garvalor.mobile.platform.charts.SimplePlot;
import garvalor.mobile.platform.charts.graphics.DrawColor;
import garvalor.mobile.platform.charts.internal.DoubleRange;
import garvalor.mobile.platform.charts.internal.RenderContext;
import garvalor.mobile.platform.charts.internal.SeriesData;
import garvalor.mobile.platform.charts.series.SeriesPoint;
import garvalor.mobile.platform.charts.series.SeriesPointLabelOptions;
import garvalor.mobile.platform.charts.utils.CommonUtils;

public abstract class SimpleSeriesView extends SeriesView {
    /**
     * Set through setRenderContext; layout code in subclasses reads it directly.
     */
    protected RenderContext renderContext;

    public abstract List<SeriesPointLayout> calculatePointsLayout(SeriesData layout);
    /**
     * Takes the point layouts produced by calculatePointsLayout, so that method must run first.
     */
    public abstract List<SeriesLabelLayout> calculateSeriesLabelsLayout(SeriesData layout, List<SeriesPointLayout> seriesPointLayoutList);

    @Override
    public DoubleRange getXRange() {
        // Null means the view contributes no X range.
        return null;
    }

    @Override
    public DoubleRange getYRange() {
        return null;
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
        // Dereferences view, so a null argument throws a NullPointerException.
        return view.getPlotType().equals(getPlotType());
    }

    @Override
    public Class getPlotType() {
        return SimplePlot.class;
    }

    @Override
    public boolean actualColorEach() {
        return true;
    }

    @Override
    public RenderContext getRenderContext() {
        return renderContext;
    }

    @Override
    public void setRenderContext(RenderContext renderContext) {
        this.renderContext = renderContext;
    }

    /**
     * The point only decides hit state; the base colour always comes from the default options.
     */
    protected DrawColor getAcutalDrawColor(DrawOptions defaultOptions, SeriesPoint seriesPoint) {
        DrawColor color;
        color = defaultOptions.getColor();

        DrawColor acutalColor = CommonUtils.correctColorForState(color, isHitObject(seriesPoint));
        return acutalColor;
    }

    @Override
    public void applyPointLabelOptions(SeriesPointLabelOptions pointLabelOptions) {
        super.applyPointLabelOptions(pointLabelOptions);
        // Runs after the super call so this pattern overrides any pattern the parent set.
        pointLabelOptions.setPattern("{A}: {V}");
    }
}
