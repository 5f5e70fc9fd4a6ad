/*
 * Builds one label item per grid text of an axis, then measures, positions and draws those items.
 * The constructor fills the collection from AxisGridTextAndValues only when the axis label is
 * visible, so a hidden label leaves it empty and every later loop does nothing. getMaxLength
 * creates each item's text painter and measures it. layoutCartesian then moves those painters to
 * points taken from the axis mapping, and createDrawCommand gathers each item's command into one
 * container.
 */
package garvalor.mobile.platform.charts.axes;

import android.graphics.PointF;
import android.graphics.RectF;

import garvalor.mobile.platform.charts.ChartPlot;
import garvalor.mobile.platform.charts.TextMeasurer;
import garvalor.mobile.platform.charts.draw.ContainerDrawCommand;
import garvalor.mobile.platform.charts.draw.DrawCommand;

public class AxisLabelViewData {
	AxisLabelItemCollection items;

	private AxisBase axis;
	private AxisGridTextAndValues gridTextAndValues;

	public AxisLabelViewData(final TextMeasurer textMeasurer, AxisBase axis) {
		this.axis = axis;

		gridTextAndValues = new AxisGridTextAndValues(axis);
		AxisLabel labelAppearance = axis.getLabel();

		items = new AxisLabelItemCollection();
		if (axis.getLabel().isVisible()) {
			for (AxisTextItem gridItem : gridTextAndValues.getGridTexts()
					.getItems()) {
				AxisLabelItem labelItem = new AxisLabelItem(
						labelAppearance, new PointF(), gridItem.getValue(),
						gridItem);
				items.add(labelItem);
			}
		}
	}

	public AxisLabelItemCollection getLabelItems() {
		return items;
	}

	/**
	 * Gives the thickness of the label band: label widths for a vertical axis, where labels sit
	 * beside it, and label heights for a horizontal one. It returns 0 when there are no items.
	 */
	public float getMaxLength() {
		float maxLength = 0;
		boolean vertical = axis.isVertical();
		for (AxisLabelItemBase labelItem : items) {
			labelItem.createTextPainter();
			RectF itemBounds = labelItem.getBounds();
			maxLength = Math.max(maxLength,
					(vertical ? itemBounds.width() : itemBounds.height()));
		}
		return maxLength;
	}

	public void layoutCartesian(RectF bounds, float offset) {
		float left = bounds.left;
		float top = bounds.top;
		float right = bounds.right;
		float bottom = bounds.bottom;
		ChartPlot plot = axis.getPlot();
		AxisMapping axisMapping = axis.getAxisMapping();

		boolean vertical = axis.isVertical();
		// The drawn span starts at the edge shifted by the scroll offset and is as long as the
		// visual series bounds, so scrolled labels move with the series.
		if (vertical) {
			top += (float) axisMapping.getScrollOffset();
			bottom = top + plot.getVisualSeriesBounds().height();
		} else {
			left += (float) axisMapping.getScrollOffset();
			right = left + plot.getVisualSeriesBounds().width();
		}

		AxisPosition position = axis.getAxisPosition();
		// Turns the relative offset into an absolute coordinate measured from the edge that faces
		// the plot; for Top it stays as passed in.
		switch (position) {
		case Left:
			offset = right - offset;
			break;
		case Right:
			offset = left + offset;
			break;
		case Bottom:
			offset = top + offset;
			break;
		default:
			break;
		}

		for (AxisLabelItemBase labelItem : items) {
			double labelIndex = labelItem.getIndex();
			// The coefficient is 0 at the start of the visible range and 1 at its end.
			float coefficient = axisMapping.valueToCoefficient(labelIndex);

			if (vertical) {
				// Coefficient 0 lands at bottom and 1 at top: with top 0 and bottom 200, a
				// coefficient of 0.25 gives y 150.
				float y = bottom - coefficient * (bottom - top);
				labelItem.getPainter().offset(offset, y);
			} else {
				float x = left + coefficient * (right - left);
				labelItem.getPainter().offset(x, offset);
			}
		}
	}

	public DrawCommand createDrawCommand() {
		ContainerDrawCommand command = new ContainerDrawCommand();
		for (AxisLabelItemBase labelItem : items) {
			DrawCommand child = labelItem.createDrawCommand();
			command.addChildCommand(child);
		}
		return command;
	}
}
