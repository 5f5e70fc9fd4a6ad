/*
 * Cartesian plot that owns the primary X and Y axes and lists of secondary axes. It attaches every
 * data series to an axis it owns and computes each axis range from the series extents. When
 * scrolling is enabled it also derives the drawn length of the series area from the point width,
 * the point count and the side-by-side groups. The visual bounds, side-by-side items and minimum X
 * distance are cached lazily and cleared in refresh, so they are rebuilt after each refresh.
 */
package garvalor.mobile.platform.charts;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import garvalor.mobile.platform.charts.axes.Axis2D;
import garvalor.mobile.platform.charts.axes.AxisX;
import garvalor.mobile.platform.charts.axes.AxisY;
import garvalor.mobile.platform.charts.axes.IAxis;
import garvalor.mobile.platform.charts.internal.DoubleRange;
import garvalor.mobile.platform.charts.internal.PlotViewData;
import garvalor.mobile.platform.charts.internal.SeriesData;
import garvalor.mobile.platform.charts.internal.SideBySideItem;
import garvalor.mobile.platform.charts.internal.XYPlotViewData;
import garvalor.mobile.platform.charts.series.Series;
import garvalor.mobile.platform.charts.seriesview.IXYSeriesView;
import garvalor.mobile.platform.charts.seriesview.XYSeriesView;
import garvalor.mobile.platform.charts.utils.CommonUtils;

public class XYPlot extends ChartPlot implements IXYPlot {

    private AxisX axisX;
    private AxisY axisY;
    
    private ArrayList<Axis2D> actualSecondaryAxesX;
    private ArrayList<Axis2D> actualSecondaryAxesY;
    
    private boolean rotated;
    
    /**
     * Length given to each point when scrolling widens the series area: 45 when
     * CommonUtils.isPad() reports true, 30 otherwise.
     */
    private int _pointWidth;
    private boolean enableScrolling;
    private int scrollOffset;
    
    /**
     * Lazy caches, reset to null by refresh.
     */
    private Double minXDistance;
    private RectF visualSeriesBounds;
    private ArrayList<SideBySideItem> sbsItems;
    
    public XYPlot() {
        this.axisX = new AxisX(this);
        this.axisY = new AxisY(this);
        this.actualSecondaryAxesX = new ArrayList<Axis2D>();
        this.actualSecondaryAxesY = new ArrayList<Axis2D>();
        if (CommonUtils.isPad()){
            _pointWidth = 45;
        }
        else{
            _pointWidth = 30;
        }
    }

    protected ChartElement createObjectForClone() {
        return new XYPlot();
    }
    
    public void setRotated(boolean rotated){
        this.rotated = rotated;
    }
    
    public boolean isRotated(){
        return this.rotated;
    }
    
    public int getPointWidth(){
        return this._pointWidth;
    }
    
    public void setPointWidth(int val){
        this._pointWidth = val;
    }
    
    public int getScrollOffset(){
        return scrollOffset;
    }
    
    public void setScrollOffset(int val){
        // Ignored while scrolling is disabled; otherwise the offset is also pushed to the X axis
        // mapping.
        if(enableScrolling && scrollOffset != val){
            scrollOffset = val;
            axisX.getAxisMapping().setScrollOffset(val);
        }
    }
    
    public AxisX getAxisX(){
        return axisX;
    }
    
    public AxisY getAxisY(){
        return axisY;
    }

    public boolean isEnableScrolling() {
        return enableScrolling;
    }

    public void setEnableScrolling(boolean enableScrolling) {
        this.enableScrolling = enableScrolling;
    }
    
    public boolean isVisiblePoint(PointF pt){
        // The point is tested as a zero-size rectangle against the series bounds.
        return seriesBounds.intersects(pt.x, pt.y, pt.x, pt.y);
    }

    public boolean isVisibleRect(RectF rect){
        RectF rc = new RectF(rect); 
        return seriesBounds.intersects(rc.left, rc.top, rc.right, rc.bottom);
    }
    
    public RectF getVisualSeriesBounds(){
        // Without scrolling the series area is used as is; with scrolling the result is cached
        // until refresh.
        if (!enableScrolling){
            return seriesBounds;
        }
        if (visualSeriesBounds != null){
            return visualSeriesBounds;
        }
        final int defaultPointWidth = 4;
        int pointWidth = getPointWidth();
        int pointCount = primarySeries.getActualPoints().size();
        // Four units of spacing between neighbouring points, e.g. 10 points give 9 * 4 = 36.
        int spaceBetweenPoint = pointCount > 1 ? ((pointCount - 1) * defaultPointWidth) : 0;

        if (primarySeries.getSeriesView().isSideBySide()){
            // One slot per side-by-side item, as drawn: each non-stacked series and each stack
            // group. With two slots and 10 points, pointCount becomes 20, so the width is 36 +
            // 20*30 = 636 at point width 30.
            int count = getSbsItems().size();
            pointCount *= (count != 0) ? count : 1;
        }

        // With 10 points at width 30 and no side-by-side grouping this is 36 + 300 = 336. The area
        // is only widened, never narrowed: a 500-wide area stays 500 and a 200-wide one becomes
        // 336.
        int visualSeriesWidth = spaceBetweenPoint + (pointWidth * pointCount);
        RectF tempRect = new RectF (seriesBounds);
        // A rotated plot extends its height instead of its width.
        if (!isRotated()){
            tempRect.right = tempRect.left + Math.max(visualSeriesWidth, seriesBounds.width());
        }else{
            tempRect.bottom = tempRect.top + Math.max(visualSeriesWidth, seriesBounds.height());
        }
        visualSeriesBounds = new RectF(tempRect);
        return visualSeriesBounds;
    }
    
    public ArrayList<SideBySideItem> getSbsItems(){
        // Built once from the visible side-by-side series. contains() keeps each item only once
        // under SideBySideItem's equality, so series mapping to an equal item share a slot.
        if (sbsItems == null){
            sbsItems = new ArrayList<SideBySideItem>();
            List<Series> visibleSeriesList = getVisibleSeries();
            for (Series s : visibleSeriesList){
                if (s.getSeriesView().isSideBySide()){
                    SideBySideItem newItem = new SideBySideItem(s);
                    if (!sbsItems.contains(newItem)){
                        sbsItems.add(newItem);
                    }
                }
            }
        }
        // A copy is returned so callers cannot change the cached list.
        return new ArrayList<SideBySideItem>(sbsItems);
    }
    
    public double getMinXDistance(){
        // Lazily fixed at 1 after each refresh.
        if(minXDistance == null){
            minXDistance = 1d;
        }
        return minXDistance.doubleValue();
    }
    
    public void computeAxisRange(){
        IAxis tempAx;
        // Primary axes first, then secondary ones, and each axis is ranged on its own over every
        // data series.
        List<IAxis> list = new ArrayList<IAxis>();
        list.add(axisX);
        list.add(axisY);
        list.addAll(actualSecondaryAxesX);
        list.addAll(actualSecondaryAxesY);
        DoubleRange range;
        Iterator<IAxis> axIter = list.iterator();
        while(axIter.hasNext()) {
            tempAx = axIter.next();
            range = null;
            double minVal = Double.MAX_VALUE;
            double maxVal = -Double.MAX_VALUE;
            Iterator<Series> iter = this.getChart().getDataSeries().iterator();
            Series ds = null;
            while (iter.hasNext()){
                ds = iter.next();
                // Only series with an XY view contribute: a series bound to this axis as X adds
                // its X range, and one bound as Y adds its Y range.
                if (XYSeriesView.class.isInstance(ds.getSeriesView())) {
                    IXYSeriesView xySeriesView = (IXYSeriesView)ds.getSeriesView();
                    if (xySeriesView.getAxisX() == tempAx)
                        range = ds.getXRange();
                    else if (xySeriesView.getAxisY() == tempAx)
                        range = ds.getYRange();
                    if (range == null){
                        continue;
                    }
                    if (maxVal < range.max)
                        maxVal = range.max;
                    if (minVal > range.min)
                        minVal = range.min;
                }
            }
            // With no contribution min stays above max, so the range falls back to 0..1; a single
            // value such as 5 gives 4.5..5.5, so the axis never gets zero span.
            if (minVal > maxVal) {
                minVal = 0;
                maxVal = 1.0;
            } else if (minVal == maxVal) {
                minVal -= 0.5;
                maxVal += 0.5;
            }
            tempAx.getAxisMapping().computeRange(minVal, maxVal);
        }
    }
    
    protected void updateSeriesDiagramInteraction(){
        super.updateSeriesDiagramInteraction();
        // After the base update, each series is checked so that it refers to an axis this plot
        // owns.
        List<Series> seriesCollection = getChart().getDataSeries();
        for(Series ds : seriesCollection) {
            this.updateSeriesInteractionWithSeries(ds);
        }
    }
    
    private void updateSeriesInteractionWithSeries(Series ds) {
        XYSeriesView xySeriesView = (XYSeriesView)ds.getSeriesView();
        if(xySeriesView != null) {
            AxisX tx = xySeriesView.getAxisX();
            AxisY ty = xySeriesView.getAxisY();
            // A missing axis, or one that is neither the primary nor a listed secondary axis, is
            // replaced by the primary axis.
            if(tx == null || tx != this.axisX && !this.actualSecondaryAxesX.contains(tx)) {
                xySeriesView.setAxisX(this.axisX);
            }
            if(ty == null || ty != this.axisY && !this.actualSecondaryAxesY.contains(ty)) {
                xySeriesView.setAxisY(this.axisY);
            }
        }
    }
    
    protected void refresh() {
        super.refresh();
        this.minXDistance = null;
        sbsItems = null;
        visualSeriesBounds = null;
        this.minXDistance = null;
    }
    
    /**
     * XYPlotViewData builds the drawing data from the given bounds and series data.
     */
    public PlotViewData calculateViewData(TextMeasurer textMeasurer, RectF bounds, ArrayList<SeriesData> seriesDatas){
        return new XYPlotViewData(textMeasurer, this, bounds, seriesDatas);
    }
    
}
