/*
 * Measures, lays out and draws one Cartesian axis: grid lines across the series area, tick marks,
 * the axis line and its labels. calculateLength works out how thick a band the axis needs, and
 * through getMaxLength it creates the label painters that layoutCartesian later offsets.
 * layoutCartesian fixes the band's bounds and places the labels, and createDrawCommand assembles
 * the commands. The tick and axis-line steps read bounds, so layoutCartesian must run before
 * createDrawCommand. Ticks are placed at label positions, while grid lines follow the mapping's
 * interval values.
 */
package garvalor.mobile.platform.charts.axes;

import android.graphics.PointF;
import android.graphics.RectF;

import garvalor.mobile.platform.charts.TextMeasurer;
import garvalor.mobile.platform.charts.XYPlot;
import garvalor.mobile.platform.charts.appearance.GridLinesAppearance;
import garvalor.mobile.platform.charts.appearance.LineStyle;
import garvalor.mobile.platform.charts.draw.ClippingDrawCommand;
import garvalor.mobile.platform.charts.draw.ContainerDrawCommand;
import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.draw.SaveStateDrawCommand;
import garvalor.mobile.platform.charts.graphics.DrawColor;
import garvalor.mobile.platform.charts.internal.IntervalIterator;

public class AxisViewData {
	private Axis2D axis;
	private TextMeasurer textMeasurer;
	/**
	 * Thickness of the axis band in pixels, set by calculateLength.
	 */
	private int dimention;
	private AxisLabelViewData labelViewData;
	private RectF bounds;
	private float labelsDimention;
	private int padding;
	private int spacing;
	private int tickSize;
	private XYPlot plot;

	public AxisViewData(TextMeasurer textMeasurer, Axis2D axis) {
		this.textMeasurer = textMeasurer;
		this.axis = axis;
		plot = axis.getXYPlot();
		tickSize = 4;
		calculateLabelViewData();
	}

	public int getDimention() {
		return dimention;
	}

	public Axis2D getAxis() {
		return axis;
	}

	public RectF getBounds() {
		return bounds;
	}

	/**
	 * Band thickness is tick plus spacing plus the widest label, truncated to an int, then plus
	 * padding and spacing; with a hidden label only spacing and padding count. Example: tick 4, a
	 * 30.6 label and zero spacing and padding give 34.
	 */
	public float calculateLength() {
		int tickLength = 0;
		float maxLabelLength = 0.0f;
		if (axis.label.isVisible()) {
			maxLabelLength = Math.max(0.0f,
					labelViewData.getMaxLength());
			tickLength = tickSize;
		}
		this.dimention = (int) (tickLength + this.spacing + maxLabelLength)
				+ (this.padding + this.spacing);
		this.labelsDimention = maxLabelLength;
		return this.dimention;
	}

	public void layoutCartesian(float left, float top, float right, float bottom) {
		// These bounds are reused later for the tick, axis-line and clipping commands.
		bounds = new RectF(left, top, right, bottom);

		float offset = 0;
		AxisLabelPosition position = AxisLabelPosition.Outside;
		// The label distance from the plot-facing edge is spacing plus tick for Outside placement,
		// or minus spacing for Inside, less padding in both cases.
		switch (position) {
		case Outside:
			offset += this.spacing + tickSize;
			break;
		case Inside:
			offset -= this.spacing;
			break;
		}
		offset -= this.padding;
		labelViewData.layoutCartesian(bounds, offset);
	}

	/**
	 * The grid and strip-line steps can yield null children, and the last two steps read bounds,
	 * so layoutCartesian must already have run.
	 */
	public DrawCommand createDrawCommand() {
		ContainerDrawCommand command = new ContainerDrawCommand();

		DrawCommand gridLinesCommand = createGridLinesDrawCommand();
		command.addChildCommand(gridLinesCommand);

		DrawCommand striplinesCommand = createStriplinesDrawCommand();
		command.addChildCommand(striplinesCommand);

		DrawCommand axisTiketCommand = createAxisTiketDrawCommand();
		command.addChildCommand(axisTiketCommand);

		DrawCommand axisLinesCommand = createAxisLinesDrawCommand();
		command.addChildCommand(axisLinesCommand);

		return command;
	}

	private DrawCommand createGridLinesDrawCommand() {
		DrawCommand result = null;
		GridLines gridLines = axis.gridLines;
		if (!gridLines.isVisible()) {
			return null;
		}
		AxisMapping axisMapping = axis.getAxisMapping();
		RectF seriesBounds = new RectF(plot.getSeriesBounds());
		boolean vertical = axis.isVertical();

		float toWidth = 0;
		float fromStart = 0;
		float fromEnd = 0;
		float offset = 0;

		// Grid lines follow the visual, scrolled bounds along the axis but span the full series
		// bounds across it; for a vertical axis toWidth is negative, so coefficient 0 sits at the
		// bottom.
		RectF scrollBounds = plot.getVisualSeriesBounds();
		if (vertical) {
			offset = scrollBounds.bottom + axisMapping.getScrollOffset();
			toWidth = -scrollBounds.height();
			fromStart = seriesBounds.left;
			fromEnd = seriesBounds.right;
		} else {
			offset = scrollBounds.left + axisMapping.getScrollOffset();
			toWidth = scrollBounds.width();
			fromStart = seriesBounds.top;
			fromEnd = seriesBounds.bottom;
		}

		GridLinesAppearance lineAppearance = axis.getAppearance()
				.getLineAppearance();
		ContainerDrawCommand command = new ContainerDrawCommand();

		IntervalIterator gridTextItems = axisMapping.createIterator();
		boolean skipFirst = true;
		double v = 0.0;
		// The first iterator value gets no line. A continue in a do-while still evaluates next(),
		// so the loop advances. Example: bottom 300, height 200, scroll 0 and coefficient 0.5 give
		// y 200.
		do {
			v = gridTextItems.current();
			if (skipFirst) {
				skipFirst = false;
				continue;
			}
			float coefficient = axisMapping.valueToCoefficient(v);
			float value = offset + coefficient * toWidth;
			PointF start, end = start = null;
			if (vertical) {
				start = new PointF(fromStart, value);
				end = new PointF(fromEnd, value);
			} else {
				start = new PointF(value, fromStart);
				end = new PointF(value, fromEnd);
			}
			DrawCommand tickLineCommand = LineStyle.createDrawCommand(start,
					end, gridLines.getActualColor(lineAppearance), gridLines
							.getLineStyle().getThickness(),
					axis.actualDashed());
			command.addChildCommand(tickLineCommand);
		} while (gridTextItems.next());
		result = command;
		return result;
	}

	private DrawCommand createStriplinesDrawCommand() {
		return null;
	}

	private DrawCommand createAxisTiketDrawCommand() {
		float from = 0;
		AxisPosition position = axis.getAxisPosition();
		AxisMapping axisMapping = axis.getAxisMapping();
		boolean vertical = axis.isVertical();

		float toWidth = 0;
		float offset = 0;

		// Only Bottom and Right axes draw ticks in the positive direction; Left and Top draw them
		// negative.
		boolean positiveStep = (position == AxisPosition.Bottom || position == AxisPosition.Right);
		RectF scrollBounds = plot.getVisualSeriesBounds();
		if (vertical) {
			offset = scrollBounds.bottom + axisMapping.getScrollOffset();
			toWidth = -scrollBounds.height();
		} else {
			offset = scrollBounds.left + axisMapping.getScrollOffset();
			toWidth = scrollBounds.width();
		}
		switch (position) {
		case Left:
			from = bounds.right - this.padding;
			break;
		case Top:
			from = bounds.bottom - this.padding;
			break;
		case Right:
			from = bounds.left + this.padding;
			break;
		case Bottom:
			from = bounds.top + this.padding;
			break;
		}
		// Ticks start at the plot-facing edge inset by padding and run tickSize away from the
		// plot: a Left axis with right edge 50 and padding 0 draws from 50 to 46.
		float to = from + (positiveStep ? 1 : -1) * this.tickSize;

		Axis2D axis = this.axis;
		DrawColor color = axis.actualColor();
		ContainerDrawCommand command = new ContainerDrawCommand();

		// Ticks are clipped to the axis bounds, so ticks scrolled outside the band are cut off.
		SaveStateDrawCommand stateCommand = new SaveStateDrawCommand();
		stateCommand.addChildCommand(new ClippingDrawCommand(bounds));

		AxisLabelItemCollection labelItems = labelViewData.getLabelItems();

		// Ticks sit at label item positions, not at interval values, so a hidden label leaves the
		// axis without ticks.
		for (AxisLabelItemBase labelItem : labelItems) {
			double v = labelItem.getIndex();
			float coefficient = axisMapping.valueToCoefficient(v);
			float value = offset + coefficient * toWidth;
			PointF start, end = start = null;
			if (vertical) {
				start = new PointF(from, value);
				end = new PointF(to, value);
			} else {
				start = new PointF(value, from);
				end = new PointF(value, to);
			}

			DrawCommand tickLineCommand = LineStyle.createDrawCommand(start,
					end, color, axis.getThickness(), axis.actualDashed());
			stateCommand.addChildCommand(tickLineCommand);
		}
		command.addChildCommand(stateCommand);

		return command;
	}

	private DrawCommand createAxisLinesDrawCommand() {
		boolean vertical = axis.isVertical();
		float start = 0;
		float end = 0;
		// The line spans the whole band, bottom to top or left to right, not just the scrolled
		// span.
		if (vertical) {
			start = bounds.bottom;
			end = bounds.top;
		} else {
			start = bounds.left;
			end = bounds.right;
		}
		PointF from, to;
		float offset = 0;

		AxisPosition position = axis.getAxisPosition();
		// Uses the same plot-facing edge as the ticks, so the line meets their inner ends.
		switch (position) {
		case Left:
			offset = bounds.right - this.padding;
			break;
		case Top:
			offset = bounds.bottom - this.padding;
			break;
		case Right:
			offset = bounds.left + this.padding;
			break;
		case Bottom:
			offset = bounds.top + this.padding;
			break;
		}
		ContainerDrawCommand command = new ContainerDrawCommand();
		if (vertical) {
			from = new PointF(offset, start);
			to = new PointF(offset, end);
		} else {
			from = new PointF(start, offset);
			to = new PointF(end, offset);
		}

		Axis2D axis = this.axis;
		DrawColor color = axis.actualColor();

		// The line depends on axis visibility, while the labels depend only on label visibility.
		if (axis.isVisible()) {
			DrawCommand axisLineCommand = LineStyle
					.createDrawCommand(from, to, color, axis.getThickness(),
							axis.actualDashed());
			command.addChildCommand(axisLineCommand);
		}
		if (this.axis.label.isVisible()) {
			SaveStateDrawCommand stateCommand = new SaveStateDrawCommand();
			// Labels are clipped only for the X axis with scrolling enabled, which keeps scrolled
			// labels inside the band.
			if (this.axis == plot.getAxisX() && plot.isEnableScrolling()) {
				stateCommand.addChildCommand(new ClippingDrawCommand(bounds));
			}

			stateCommand.addChildCommand(labelViewData.createDrawCommand());
			command.addChildCommand(stateCommand);
		}

		return command;
	}

	private void calculateLabelViewData() {
		labelViewData = new AxisLabelViewData(textMeasurer, axis);
	}
}
