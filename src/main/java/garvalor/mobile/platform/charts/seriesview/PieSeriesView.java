/*
 * Lays out and draws a pie series in a fixed order. beginCalculate sizes the pie and measures the
 * labels, storing the centre, radius, total value, label array and pieBounds in fields.
 * calculatePointsLayout and calculateSeriesLabelsLayout both read those fields, so beginCalculate
 * must run first. Each point becomes a wedge whose sweep is its share of the total, built as a
 * Path and filled with a gradient. Labels hang off leader lines that start on the rim at each
 * wedge's middle angle.
 */
package garvalor.mobile.platform.charts.seriesview;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import garvalor.mobile.platform.charts.Alignment;
import garvalor.mobile.platform.charts.ChartElement;
import garvalor.mobile.platform.charts.Dimension;
import garvalor.mobile.platform.charts.DrawOptions;
import garvalor.mobile.platform.charts.TextMeasurer;
import garvalor.mobile.platform.charts.appearance.BorderStyle;
import garvalor.mobile.platform.charts.appearance.FillMode;
import garvalor.mobile.platform.charts.appearance.FillStyle;
import garvalor.mobile.platform.charts.appearance.PieTypeAppearance;
import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.draw.PathDrawCommand;
import garvalor.mobile.platform.charts.graphics.DrawColor;
import garvalor.mobile.platform.charts.internal.SeriesData;
import garvalor.mobile.platform.charts.series.SeriesPoint;
import garvalor.mobile.platform.charts.serieslabel.PieSeriesLabel;
import garvalor.mobile.platform.charts.serieslabel.SeriesLabelBase;
import garvalor.mobile.platform.charts.utils.CommonUtils;

@SuppressWarnings("unused")
public class PieSeriesView extends SimpleSeriesView {
	public static final float MINIMALSIZE = 0.250f;    
	
	private FillStyle fillStyle = new FillStyle(this);
	/**
	 * The view's own fill style is used unless its mode is None; in that case the appearance's pie
	 * fill style is used.
	 */
	public FillStyle actualFillStyle()
	{
		if (getFillStyle().getFillMode() != FillMode.None)
		{
			return getFillStyle();
		}
		else
		{
			return getAppearance().getFillStyle();
		}
	}
	
	private BorderStyle borderStyle = new BorderStyle(this);

	private boolean outsideLabels;
	private boolean alignLabels;
	/**
	 * Built in beginCalculate with one slot per actual point; a slot stays null when that point
	 * does not show its label.
	 */
	private Label[] labels;
	private float centerX, centerY;
	private float labelOffset;
	private float radius;
	private double allValue;
	private int tickSize;
	private int aOffset;
	
	private RectF pieBounds;
	
	public PieSeriesView()
	{
		super();
	}

	protected class PieSeriesPointLayout extends SeriesPointLayout
	{
		public PieSeriesPointLayout(SeriesPoint seriesPoint, RectF pieRect, Path pieSectorPath)
		{
			super(seriesPoint);
			this.pieRect = pieRect;
			this.path = pieSectorPath;
		}
		
		private RectF pieRect;
		private Path path;
		
		public RectF getPointRect()
		{
			return pieRect;
		}
	}

	public BorderStyle getBorderStyle()
	{
		return borderStyle;
	}

	public FillStyle getFillStyle() {
		return fillStyle;
	}
	
	private PieTypeAppearance getAppearance()
	{
		return getMainAppearance().pieTypeApperance();	
	}
	
	@Override
	public DrawOptions createSeriesDrawOptions() {
		return new PieDrawOptions(this);
	}
	
	@Override
	public SeriesLabelBase createSeriesLabel() {
		return new PieSeriesLabel(this);
	}
	
	@Override
	protected ChartElement createObjectForClone() {
		return new PieSeriesView();
	}

	/**
	 * The pie is fitted into the series bounds after reserving room for the widest and tallest
	 * label plus the tick, but it never shrinks below an eighth of the smaller side. Example: with
	 * 400x300 bounds, a widest label of 60, a tallest label of 20 and a tick of 4, the rect is
	 * inset by 64 sideways and 14 vertically to 272x272. That gives radius = max(37, 136) = 136,
	 * centred on the bounds.
	 */
	@Override
	public void beginCalculate() {
        outsideLabels = true;
        alignLabels = true;
        tickSize = 4;
        aOffset = 0;
        labelOffset = (float)0.75;
        
        RectF bounds = getPlot().getSeriesBounds();
    
        centerX = bounds.centerX();
        centerY = bounds.centerY();
       
        RectF r1 = new RectF(bounds);
        PointF lSize = new PointF();
        float dif = ((float)0.25) / 2;
        
        float size = Math.min(r1.width(), r1.height());
        int minSize = (int)(dif * size);
        int offs = 0;
        List<SeriesPoint> actualPoints = getSeries().getActualPoints();
        labels = new Label[actualPoints.size()];
        // allValue is rebuilt from zero on each pass as the sum of every point's first value,
        // whether or not its label is shown.
        allValue = 0f;

        for (int i = 0; i < labels.length; i++)
        {
            SeriesPoint sp = actualPoints.get(i);
            allValue += sp.valueAt(0);
            offs = Math.max(offs, 0);
            if (sp.isShowLabel())
            {
                labels[i] = new Label(sp, getSeries().getLabel());
                lSize.x = Math.max(lSize.x, labels[i].width);
                lSize.y = Math.max(lSize.y, labels[i].height);
            }
        }
        
        if (outsideLabels)
            r1.inset(lSize.x + tickSize, (lSize.y / 2) + tickSize);
        
        radius = Math.max(minSize, Math.min(r1.width(), r1.height()) / 2 - offs);
        r1.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        pieBounds = new RectF(r1);
	}

	/**
	 * Uses allValue and pieBounds from beginCalculate. Sweeps are in degrees and start at 0, which
	 * Android's Path.addArc measures clockwise from the positive x axis. Example: values 1, 1 and
	 * 2 give allValue 4 and wedges of 90, 90 and 180 degrees, starting at 0, 90 and 180.
	 */
	@Override
	public List<SeriesPointLayout> calculatePointsLayout(SeriesData seriesData) {
		ArrayList<SeriesPointLayout> result = new ArrayList<SeriesPointLayout>();
		
		RectF rect = new RectF();
        float startAngle = 0;
        float angle;
		for(SeriesPoint point : getSeries().getActualPoints())
		{
			Path pieSectorPath = new Path();
            angle = (float)(360 * point.valueAt(0) / allValue);
            
            // rect is a single RectF reset to pieBounds for each point, so every returned layout
            // refers to that same object.
            rect.set(pieBounds);
    		computeSectorPath(rect, startAngle, angle, pieSectorPath);

    		// When hit regions are enabled, each wedge path is registered against its point.
    		if (renderContext.isRegionEnabled())
			{
				renderContext.addRegionWithPath(pieSectorPath, point);
			}
    		
			SeriesPointLayout pointLayout = new PieSeriesPointLayout(point, rect, pieSectorPath);
			
			result.add(pointLayout);
            
			startAngle += angle;
		}
		
		return result;
	}
	
	/**
	 * pi8 converts a value to radians. For values 1, 1 and 2, the first wedge spans pi/2 and its
	 * middle angle af is pi/4. Screen y grows downward, so this angle runs clockwise like the
	 * wedges' arcs, and af lands in the middle of the matching wedge.
	 */
	@Override
	public List<SeriesLabelLayout> calculateSeriesLabelsLayout(SeriesData seriesData, List<SeriesPointLayout> pointsLayoutList) {
        float r = radius;
        double pi2 = Math.PI * 2;
        double pi8 = pi2 / allValue;
        float angle;
        float ao = (float)Math.toRadians(aOffset), af;
        
        PieSeriesLabel labelData = (PieSeriesLabel)getSeries().getLabel();
        RectF chartBounds = getPlot().getSeriesBounds();
        
        List<SeriesLabelLayout> labelLayouts = new ArrayList<SeriesLabelLayout>();
		for(int i=0; i<labels.length; i++)
		{
            // Index i must match the labels array built in beginCalculate, so the list of actual
            // points must not change between the two calls.
            SeriesPoint sp = getSeries().getActualPoints().get(i);
            Label label = labels[i];
            angle = (float)(sp.valueAt(0) * pi8);
            af = (float)((ao + (0.5f * angle)) % pi2);
            PointF point = new PointF();
            PointF axisPoint = new PointF();
            PointF point2 = new PointF();
            
            // af is negative only for a negative value; adding 2*pi brings it back into 0..2*pi
            // for the quadrant tests.
            if(af < 0)
            	af += pi2;
            
            if(label != null)
            {
                double sin = Math.sin(af); 
                double cos = Math.cos(af);
                
                point.x=(float)(centerX + r * cos);
            	point.y =(float)(centerY + r * sin);
                
                Alignment axisAlignment = Alignment.Center;
                Alignment textAlignment = Alignment.Center;
                axisPoint.set(point.x, point.y);
            	
                // point moves tickSize beyond the rim, where the leader line bends, while
                // axisPoint keeps the rim position.
                point.x = (float)(centerX + (r + tickSize) * cos);
                point.y = (float)(centerY + (r + tickSize) * sin);
                
                PointF[] linePoints;
                if (alignLabels)
                {
                    point2.set(point.x, point.y);                    
                    // On the right half of the circle (cos > 0), the label is pinned to the right
                    // edge of the series bounds minus its width and aligned Far. On the left half,
                    // it is pinned to the left edge plus its width and aligned Near. The third
                    // leader point keeps point2's y, so the last leg is horizontal.
                    if ((af < Math.PI / 2) || (af > 3 * Math.PI / 2))
                    {
                    	point.x =chartBounds.right - label.width;
                        axisAlignment = Alignment.Far;
                    }
                    else
                    {
                        point.x = chartBounds.left + label.width;
                        axisAlignment = Alignment.Near;
                    }
                    
                    linePoints = new PointF[]{axisPoint, point2, point};
                }
                else
                {
                    // Here the label stays at the tick end, and its alignments follow the quadrant
                    // of af, counted clockwise from the right.
                    if (af < Math.PI / 2)
                    {
                        axisAlignment = Alignment.Far;
                        textAlignment = Alignment.Far;
                    }
                    else if (af < Math.PI)
                    {
                        axisAlignment = Alignment.Near;
                        textAlignment = Alignment.Far;
                    }
                    else if (af < 3 * Math.PI / 2)
                    {
                        axisAlignment = Alignment.Near;
                        textAlignment = Alignment.Near;
                    }
                    else
                    {
                        axisAlignment = Alignment.Far;
                        textAlignment = Alignment.Near;
                    }
                    
                    linePoints = new PointF[]{axisPoint, point};
                }
                
                labelLayouts.add(labelData.calculateLayout(sp.getPointData(), linePoints, label.text, axisAlignment, textAlignment));
		    }
            
            // ao advances even for points without a label, so later wedges keep their true angles.
            ao += angle;
		}

		return labelLayouts;
	}
	
	/**
	 * Holds the text and measured size of one point's label. The width and height add 4 to the
	 * measured text size, so text measuring 50x12 gives 54x16.
	 */
	protected class Label
	{
		private final SeriesPoint seriesPoint;
		public final String text;
		public final float width;
		public final float height;
		
        public Label(SeriesPoint seriesPoint, SeriesLabelBase label)
        {
        	this.seriesPoint = seriesPoint;
            this.text = label.getSeriesPointLable(seriesPoint);
            Dimension size = TextMeasurer.measureString(text, label.getFont());
            float width = size.width + 4;
            float height = size.height + 4;
            this.width = width;
            this.height = height;
        }
	}


	/**
	 * Clears path and builds a wedge. addArc starts its own contour at the arc's start, so the
	 * lineTo to the centre and the close add the two radii that enclose the sector.
	 */
	private void computeSectorPath(RectF arcBounds, float startAngle, float sweepAngle, Path path)
	{
		path.reset();
		path.moveTo(arcBounds.centerX(), arcBounds.centerY());
		path.addArc(arcBounds, startAngle, sweepAngle);
		path.lineTo(arcBounds.centerX(), arcBounds.centerY());
		path.close();
	}
	
	@Override
    public DrawCommand createSereisPointDrawCommand(SeriesPointLayout seriesPointLayout, DrawOptions drawOptions)
	{
		PieSeriesPointLayout pieSeriesPointLayout = (PieSeriesPointLayout)seriesPointLayout;
		
		DrawColor gradientStartColor = getAcutalDrawColor(drawOptions, seriesPointLayout.seriesPoint());
		// The gradient's end colour is color2, adjusted for whether this point is the current hit
		// object.
		DrawColor gradientEndColor = CommonUtils.correctColorForState(drawOptions.getColor2(), isHitObject(seriesPointLayout.seriesPoint()));
		
		return createPieDrawCommand(drawOptions, pieSeriesPointLayout.path, gradientStartColor, gradientEndColor);
	}	
	
	/**
	 * Draws a quarter wedge that fills the legend bounds. The rect is doubled around its centre,
	 * then shifted so its centre lands on the bounds' bottom-left corner. Bounds (0,0,10,10)
	 * become (-10,0,10,20), with centre (0,10) and radius 10. Sweeping -90 degrees from 0 runs
	 * counter-clockwise from (10,10) up to (0,0).
	 */
	@Override
	protected DrawCommand createLegendMarkerDrawCommandInternal(RectF bounds, DrawOptions pointsDrawOptions, DrawOptions commonDrawOptions)
	{
		
		Path pieSectorPath = new Path();
		
		RectF rect = new RectF(bounds);
		rect.inset(-bounds.width()/2, -bounds.height()/2);
		rect.offset(-bounds.width()/2, bounds.height()/2);
		
		computeSectorPath(rect, 0, -90, pieSectorPath);
		
		return createPieDrawCommand(commonDrawOptions, pieSectorPath, commonDrawOptions.getColor(), commonDrawOptions.getColor2());
	}
	
	/**
	 * drawOptions must be a PieDrawOptions. The fill is always a gradient built on a clone of its
	 * fill style, or of actualFillStyle() when that is not set, and no border is passed.
	 */
	protected DrawCommand createPieDrawCommand(DrawOptions drawOptions, Path sectorPath, DrawColor gradientStartColor, DrawColor gradientEndColor)
	{
		PieDrawOptions pieDrawOptions = (PieDrawOptions)drawOptions;
		BorderStyle borderStyle = null;
		
		FillStyle sourceFillStyle = pieDrawOptions.getFillStyle() != null ? pieDrawOptions.getFillStyle() : actualFillStyle();
		// The two setters below act on the object returned by clone, not on sourceFillStyle.
		FillStyle fillStyle = (FillStyle)sourceFillStyle.clone();
		fillStyle.setFillMode(FillMode.Gradient);
		fillStyle.setColor2(gradientEndColor);
		
		return new PathDrawCommand(sectorPath, gradientStartColor, fillStyle, borderStyle);		
	}

}
