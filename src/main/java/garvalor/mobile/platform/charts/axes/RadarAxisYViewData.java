/*
 * Measures, lays out and draws the radar plot's value axis as a straight axis with ticks and
 * labels. measureCartesian sizes the axis strip from the widest label. layoutCartesian stores the
 * strip's bounds and moves each label painter to its place along the axis. createAxisDrawCommand
 * then draws ticks clipped to those bounds, followed by the axis line and labels, so layout must
 * run before drawing, which reads bounds.
 */
package garvalor.mobile.platform.charts.axes;

import android.graphics.PointF;
import android.graphics.RectF;

import garvalor.mobile.platform.charts.TextMeasurer;
import garvalor.mobile.platform.charts.appearance.LineStyle;
import garvalor.mobile.platform.charts.draw.ClippingDrawCommand;
import garvalor.mobile.platform.charts.draw.ContainerDrawCommand;
import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.draw.SaveStateDrawCommand;
import garvalor.mobile.platform.charts.graphics.DrawColor;

public class RadarAxisYViewData extends RadarAxisViewData {

	public RadarAxisYViewData(TextMeasurer textMeasurer, RadarAxisY axis) {
		super(textMeasurer, axis);
		// The tick length feeds the strip size, the label offset past the tick and each drawn tick
		// mark.
		tickSize = 4;
	}

	/**
	 * Widest label 30, tickSize 4, spacing 0 and padding 0 give 34; spacing counts twice, and the
	 * int cast drops fractions. A hidden label leaves padding plus twice the spacing.
	 */
	public float measureCartesian(float width, float height) {

		float textSize = 0;
		if (getAxis().label.isVisible()) {
			textSize = 0;
			for(AxisLabelItemBase label : items){
				textSize = Math.max(textSize, label.getBounds().width());
			}
			textSize+=tickSize+0 ;
		} else {
			textSize = 0;
		}
		float result =textSize+spacing; 
		dimention = (int)result +padding + spacing;
		return dimention;
	}

	public void layoutCartesian(float x, float y, float width, float height) {
		this.bounds = new RectF(x, y, width, height);
		float offset = 0;
		// The position is fixed to Outside, so the offset is spacing + tickSize before padding is
		// subtracted; spacing 0, tickSize 4 and padding 0 give 4.
		AxisLabelPosition labelPosition = AxisLabelPosition.Outside;
		switch (labelPosition) {
		case Outside:
			offset += spacing + tickSize;
			break;
		case Center:
			offset += 0;
			break;
		case Inside:
			offset -= spacing;
			break;
		default:
			break;
		}
		offset += -padding;
		layoutCartesian(this.bounds, offset);
	}

	/**
	 * width and height hold the rectangle's right and bottom edges, not its sizes.
	 */
	public void layoutCartesian(RectF seriesBounds, float offset) {

		float x = seriesBounds.left;
		float y = seriesBounds.top;
		float width = seriesBounds.right;
		float height = seriesBounds.bottom;

		AxisMapping axisMapping = getAxis().getAxisMapping();
		boolean vertical = getAxis().isVertical();
		AxisPosition axisPosition = this.getAxis().getAxisPosition();
		// Turns the offset into an absolute coordinate: right − offset for Left, left + offset for
		// Right, top + offset for Bottom, bottom − offset for Top.
		switch (axisPosition) {
		case Left:
			offset = width - offset;
			break;
		case Right:
			offset += x;
			break;
		case Bottom:
			offset += y;
			break;
		case Top:
			offset = height - offset;
			break;
		default:
			break;
		}
		for (AxisLabelItemBase label : items) {
			float coefficient = axisMapping.valueToCoefficient(label.getIndex());
			if (vertical) {
				// Vertical axes run upward: with top 0, bottom 200 and coefficient 0.25 the label
				// sits at 150.
				float valueY = height - coefficient * (height - y);
				label.getPainter().offset(offset, valueY);
			} else {
				// Horizontal axes run left to right from the left edge.
				float valueX = coefficient * (width - x) + x;
				label.getPainter().offset(valueX, offset);
			}
		}
	}

	@Override
	protected DrawCommand createAxisDrawCommand() {
		DrawCommand result = new ContainerDrawCommand();
		result.addChildCommand(createAxisTiketDrawCommand());
		result.addChildCommand(createAxisLinesDrawCommand());
		return result;
	}
	
	private DrawCommand createAxisTiketDrawCommand() {
		float offsetSign = 1;
		float startEnd = 0;
		float stopEnd;
		AxisPosition axisPosition = getAxis().getAxisPosition();
		AxisMapping axisMapping = getAxis().getAxisMapping();
		boolean vertical = getAxis().isVertical();
		// offsetSign is 1 for Top and Right and 0 otherwise; 0 makes ticks extend toward smaller
		// coordinates.
		offsetSign = axisPosition == AxisPosition.Top
				|| axisPosition == AxisPosition.Right ? 1 : 0;
		// Tick positions follow the plot's visual series bounds plus the scroll offset: with
		// bottom 300, height 200 and no scroll, coefficient 0.5 puts a vertical tick at 200.
		RectF chartBounds = plot.getVisualSeriesBounds();

		float valueOffset;
		float valueCoefficien;
		if (vertical) {

			valueOffset = -chartBounds.height();
			valueCoefficien = chartBounds.bottom
					+ axisMapping.getScrollOffset();
		} else {
			valueOffset = chartBounds.width();
			valueCoefficien = chartBounds.left + axisMapping.getScrollOffset();
		}
		// startEnd is the strip edge inset by padding, the same place createAxisLinesDrawCommand
		// draws the axis line, so ticks start on that line.
		switch (axisPosition) {
		case Left:
			startEnd = bounds.right - padding;
			break;
		case Right:
			startEnd = bounds.left + padding;
			break;
		case Top:
			startEnd = bounds.bottom - padding;
			break;
		case Bottom:
			startEnd = bounds.top + padding;
			break;
		default:
			break;

		}
		// For a Left axis with startEnd 50 and tickSize 4, stopEnd is 46.
		stopEnd = startEnd + (offsetSign == 0 ? -1 : 1) * tickSize;
		DrawColor color = getAxis().actualColor();
		int thickness = getAxis().getThickness();
		ContainerDrawCommand result = new ContainerDrawCommand();
		SaveStateDrawCommand gridLinesCommand = new SaveStateDrawCommand();
		// The clip sits inside a save-state command with the ticks, so ticks scrolled outside the
		// strip are cut off.
		gridLinesCommand.addChildCommand(new ClippingDrawCommand(bounds));
		for (AxisLabelItemBase label : items) {
			float coefficient = axisMapping.valueToCoefficient(label.getIndex());
			float value;
			PointF from;
			PointF to;
			if (vertical) {
				value = valueCoefficien + coefficient * valueOffset;
				from = new PointF(startEnd, value);
				to = new PointF(stopEnd, value);
			} else {
				value = valueCoefficien + coefficient * valueOffset;
				from = new PointF(value, startEnd);
				to = new PointF(value, stopEnd);
			}
			DrawCommand startEndCommand = LineStyle.createDrawCommand(from, to,
					color, thickness);
			gridLinesCommand.addChildCommand(startEndCommand);
		}
		result.addChildCommand(gridLinesCommand);
		return result;
	}

	/**
	 * Draws one line along the full strip at the padded edge, then the labels when the label is
	 * visible.
	 */
	private DrawCommand createAxisLinesDrawCommand() {
		float pos = 0;
		float startCoefficient = 0;
		float stopCoefficient = 0;
		boolean vertical = getAxis().isVertical();
		if (vertical) {
			startCoefficient = bounds.bottom;
			stopCoefficient = bounds.top;
		} else {
			startCoefficient = bounds.left;
			stopCoefficient = bounds.right;
		}

		AxisPosition axisPosition = getAxis().getAxisPosition();
		switch (axisPosition) {

		case Right:
			pos = bounds.left + padding;
			break;
		case Top:
			pos = bounds.bottom - padding;
			break;
		case Left:
			pos = bounds.right - padding;
			break;
		case Bottom:
			pos = bounds.top + padding;
			break;
		default:
			break;

		}
		ContainerDrawCommand result = new ContainerDrawCommand();
		PointF from;
		PointF to;
		if (vertical) {
			from = new PointF(pos, startCoefficient);
			to = new PointF(pos, stopCoefficient);
		} else {
			from = new PointF(startCoefficient, pos);
			to = new PointF(stopCoefficient, pos);
		}
		DrawCommand line = LineStyle.createDrawCommand(from, to,
				getAxis().actualColor(), getAxis().getThickness());
		result.addChildCommand(line);
		// Labels are grouped in a save-state command and drawn after the axis line.
		if (getAxis().label.isVisible()) {
			DrawCommand labelCommand = new SaveStateDrawCommand();
			for (AxisLabelItemBase label : items) {
				labelCommand.addChildCommand(label.createDrawCommand());
			}
			result.addChildCommand(labelCommand);
		}

		return result;
	}
}
