/*
 * Turns area draw options into draw commands for the whole series and its legend marker. A filled
 * path is drawn with a top-to-bottom gradient from the primary to the second colour, and a border
 * polyline is laid over it by joining consecutive points with line segments. The legend variant
 * builds a small triangle from the marker rectangle and, when the point marker is visible, adds a
 * point marker above it.
 */
package garvalor.mobile.platform.charts.seriesview;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import garvalor.mobile.platform.charts.DrawOptions;
import garvalor.mobile.platform.charts.appearance.AreaTypeAppearance;
import garvalor.mobile.platform.charts.appearance.FillMode;
import garvalor.mobile.platform.charts.appearance.FillStyle;
import garvalor.mobile.platform.charts.appearance.LineStyle;
import garvalor.mobile.platform.charts.draw.ContainerDrawCommand;
import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.draw.PathDrawCommand;
import garvalor.mobile.platform.charts.graphics.DrawColor;
import garvalor.mobile.platform.charts.graphics.GradientMode;
import garvalor.mobile.platform.charts.marker.PointMarker;
import garvalor.mobile.platform.charts.utils.ColorUtils;

public class AreaSeriesViewPainter extends PointSeriesViewPainter {
	/**
	 * Radius for the legend's point marker; also the amount the area triangle is pushed down to
	 * leave room for it.
	 */
	protected float legendMarkerPointRadius = 5;


	public AreaSeriesViewPainter(SeriesView view) {
		super(view);
	}


	@Override
	public DrawCommand createWholeSeriesDrawCommand(WholeSeiesLayout wholeSeriesLayout) {
		// The fill command is added before the border, so the border sits above the fill in the
		// container.
		AreaWholeSeriesLayout areaWholeSeriesLayout = (AreaWholeSeriesLayout) wholeSeriesLayout;
		AreaDrawOptions drawOptions = (AreaDrawOptions) areaWholeSeriesLayout.seriesLayout.getSeriesData()
				.getDrawOptions();
		ContainerDrawCommand areaCommand = new ContainerDrawCommand();
		areaCommand.addChildCommand(createPathDrawCommand(drawOptions, areaWholeSeriesLayout.getPath()));
		areaCommand.addChildCommand(createAreaBorderDrawCommand(drawOptions, areaWholeSeriesLayout.getPoints(),
				drawOptions.getBorderStyle().getThickness()));
		return areaCommand;
	}
	
	@Override
	public DrawCommand createLegendMarkerDrawCommand(RectF markerRect, DrawOptions lineDrawOptions,
			DrawOptions pointDrawOptions) {
		ContainerDrawCommand command = null;
		PointDrawOptions pointDrawOptionsTmp = (PointDrawOptions) lineDrawOptions;
		AreaDrawOptions areaDrawOptions = (AreaDrawOptions) pointDrawOptions;
		if (pointDrawOptionsTmp != null && areaDrawOptions != null) {
			command = new ContainerDrawCommand();
			PointMarker marker = (PointMarker) pointDrawOptionsTmp.getMarker();
			RectF areaR = new RectF(markerRect);
			if (marker.isVisible())
				areaR.top += legendMarkerPointRadius;
			command.addChildCommand(CreateAreaDrawCommandForLegendMarker(areaR, areaDrawOptions));
			
			if (marker.isVisible()) {
				RectF markerR = new RectF(markerRect.centerX() - legendMarkerPointRadius, markerRect.top,
						markerRect.centerX() + legendMarkerPointRadius, markerRect.top + 2 * legendMarkerPointRadius);
				command.addChildCommand(CreateLegendMarkerPointDrawCommand(markerR, pointDrawOptionsTmp));
			}
		}
		return command;
	}
	
	/**
	 * The fill style is cloned so forcing gradient mode and the second colour does not change the
	 * draw options' own style.
	 */
	protected DrawCommand createPathDrawCommand(AreaDrawOptions areaDrawOptions, Path path) {
		FillStyle fillStyle = (FillStyle) areaDrawOptions.getFillStyle().clone();
		fillStyle.setFillMode(FillMode.Gradient);
		fillStyle.setGradientMode(GradientMode.TopToBottom);
		fillStyle.setColor2(areaDrawOptions.getColor2());	
		return new PathDrawCommand(path, areaDrawOptions.getColor(), fillStyle, null);
	}
	
	/**
	 * A visible border uses the resolved border colour at width 2; otherwise the fill colour is
	 * used at width 1. Segments join consecutive points without closing: n points give n minus 1
	 * segments, and fewer than two give an empty container.
	 */
	private DrawCommand createAreaBorderDrawCommand(AreaDrawOptions areaDrawOptions, List<PointF> points, int thickness) {
		DrawColor color;
		int actualThickness = 1;
		if (areaDrawOptions.getBorderStyle().isVisible()) {
			color = getActualBorderColor(areaDrawOptions);
			actualThickness = 2;
		}
		else
			color = areaDrawOptions.getColor();
		ContainerDrawCommand command = new ContainerDrawCommand();
		int i = 0;
		PointF prevPoint = null;
		for (PointF point : points) {
			if (i == 0) {
				prevPoint = new PointF(point.x, point.y);
				i++;
				continue;
			}
			PointF currentPoint = new PointF(point.x, point.y);	
			command.addChildCommand(LineStyle.createDrawCommand(prevPoint,
					currentPoint, color, actualThickness));
			prevPoint = currentPoint;
		}
		return command;
	}
	
	/**
	 * Triangle with its apex at the top centre and its base along the bottom edge; the border
	 * covers the two segments from the apex to the left corner and along the base.
	 */
	protected DrawCommand CreateAreaDrawCommandForLegendMarker(RectF rect, AreaDrawOptions areaDrawOptions) {
		ArrayList<PointF> areaPath = new ArrayList<PointF>();
		areaPath.add(new PointF(rect.centerX(), rect.top));
		areaPath.add(new PointF(rect.left, rect.bottom));
		areaPath.add(new PointF(rect.right, rect.bottom));
		Path path = new Path();
		for (int i = 0; i < areaPath.size(); i++) {
			PointF point = areaPath.get(i);
			if (i == 0)
				path.moveTo(point.x, point.y);
			else
				path.lineTo(point.x, point.y);
		}
		path.close();
		ContainerDrawCommand command = new ContainerDrawCommand();
		command.addChildCommand(createPathDrawCommand(areaDrawOptions, path));
		command.addChildCommand(createAreaBorderDrawCommand(areaDrawOptions, areaPath, areaDrawOptions.getBorderStyle().getThickness()));
		return command;
		
	}

	/**
	 * The appearance's border colour is used only when the options' border colour is empty and the
	 * appearance's is not; every other case uses calculateBorderColor.
	 */
	private DrawColor getActualBorderColor(AreaDrawOptions areaDrawOptions) {
		AreaTypeAppearance areaTypeAppearance = getActualAppearance().areaTypeAppearance();
		DrawColor actualBorderColor = areaDrawOptions.getBorderStyle().getColor().isEmpty()
				&& !areaTypeAppearance.getBorderColor().isEmpty() ? areaTypeAppearance.getBorderColor()
				: calculateBorderColor(areaDrawOptions);
		return actualBorderColor;
	}

	/**
	 * Mixes translucent black, with alpha 100, with the fill colour through ColorUtils.mixColor,
	 * then sets alpha to 90.
	 */
	private DrawColor calculateBorderColor(AreaDrawOptions areaDrawOptions) {
		return ColorUtils.mixColor(DrawColor.colorFromARGB(100, 0, 0, 0), areaDrawOptions.getColor())
				.colorWithAlpha(90);
	}
}
