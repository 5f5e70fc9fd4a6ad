/*
 * Builds marker draw commands for point-style series. Each point's layout becomes a rectangle of
 * marker size around its location, coloured according to its hit state. The legend goes through
 * the same createPointDrawCommand path with no point data. The border colour comes from the
 * marker's own border style, then the appearance, then a colour derived from the series colour.
 * The base class draws nothing for the whole series, and LineSeriesViewPainter overrides that.
 */
package garvalor.mobile.platform.charts.seriesview;

import android.graphics.RectF;

import garvalor.mobile.platform.charts.Dimension;
import garvalor.mobile.platform.charts.DrawOptions;
import garvalor.mobile.platform.charts.appearance.MainAppearance;
import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.graphics.DrawColor;
import garvalor.mobile.platform.charts.internal.SeriesPointData;
import garvalor.mobile.platform.charts.series.SeriesPoint;
import garvalor.mobile.platform.charts.utils.CommonUtils;

public class PointSeriesViewPainter {
	public PointSeriesViewPainter(SeriesView seriesView) {
		this.seriesView = seriesView;
	}

	public DrawCommand createWholeSeriesDrawCommand(
			WholeSeiesLayout wholeSeiesLayout) {
		// Null means there is no whole-series command for plain point series.
		return null;
	}

	private SeriesView seriesView;

    public DrawCommand createSereisPointDrawCommand(SeriesPointLayout layout, DrawOptions drawOptions) {
		PointSeriesPointLayout pointSeriesPointLayout = (PointSeriesPointLayout)layout;
		PointDrawOptions pointDrawOptions = (PointDrawOptions)drawOptions;
		
		Dimension size = pointSeriesPointLayout.size;
		// A zero-size rect at the location is grown by half the size in each direction: location
		// (20,30) and size 8x8 give (16,26,24,34).
		RectF bounds = new RectF(pointSeriesPointLayout.location.x, pointSeriesPointLayout.location.y, pointSeriesPointLayout.location.x, pointSeriesPointLayout.location.y);
		bounds.inset(-size.width / 2.f, -size.height / 2.f);
		return createPointDrawCommand(bounds, layout.seriesPoint.getPointData(), pointDrawOptions);
    }

    
	public DrawCommand createLegendMarkerDrawCommand(RectF bounds, DrawOptions pointsDrawOptions, DrawOptions commonDrawOptions)
	{
		return CreateLegendMarkerPointDrawCommand(bounds, (PointDrawOptions)pointsDrawOptions);
	}
	
	protected DrawCommand createPointDrawCommand(RectF bounds, SeriesPointData seriesPointData,
			PointDrawOptions pointDrawOptions) {
		
		// Legend calls pass null point data, so the point handed on for the hit check is null.
		DrawColor actualMarkerColor = getMarkerDrawColor(pointDrawOptions, seriesPointData != null ? seriesPointData.getSeriesPoint() : null);
		DrawColor actualBorderColor = getBorderDrawColor(pointDrawOptions);
		
		int penWidth = pointDrawOptions.getMarker().getBorderStyle().getThickness();
		return pointDrawOptions.getMarker().createDrawCommand(bounds, actualMarkerColor, pointDrawOptions.getColor2(), actualBorderColor, penWidth);
	}
 
	protected DrawCommand CreateLegendMarkerPointDrawCommand(RectF bounds,
			PointDrawOptions pointDrawOptions) {
		return createPointDrawCommand(bounds, null, pointDrawOptions);
	}
	
	protected MainAppearance getActualAppearance()
	{
		return CommonUtils.getActualAppearance(seriesView);
	}

	private DrawColor getBorderDrawColor(PointDrawOptions pointDrawOptions)
	{
		DrawColor result;
		
		// The marker border's own colour comes first, then the appearance's point border colour.
		// If neither is set, a constant black from colorFromARGB is mixed via mixColor with the
		// series colour.
		if(DrawColor.isEmpty(pointDrawOptions.getMarker().getBorderStyle().getColor()))
		{
			DrawColor borderColor = getActualAppearance().pointTypeAppearance().getBorderColor();
			if(!DrawColor.isEmpty(borderColor))
				result = borderColor;
			else
			{
				result = DrawColor.colorFromARGB((byte)20, 0, 0, 0);
				result = DrawColor.mixColor(result, pointDrawOptions.getColor());
			}
		}
		else
		{
			result = pointDrawOptions.getMarker().getBorderStyle().getColor();
		}
		
		return result;		
	}
	
	/**
	 * This overload always uses the not-hit state.
	 */
	protected DrawColor getMarkerDrawColor(PointDrawOptions pointDrawOptions)
	{
		return CommonUtils.correctColorForState(pointDrawOptions.getColor(), false);
	}
	
	protected DrawColor getMarkerDrawColor(PointDrawOptions pointDrawOptions, SeriesPoint point)
	{
		return CommonUtils.correctColorForState(pointDrawOptions.getColor(), seriesView.isHitObject(point));
	}


}
