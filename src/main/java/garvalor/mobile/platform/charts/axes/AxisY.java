/*
 * Value axis of an XY plot: it sits on the left and runs vertically normally, and sits at the
 * bottom and runs horizontally when the plot is rotated. It uses range-mode labels and visible
 * grid lines.
 */
package garvalor.mobile.platform.charts.axes;

import garvalor.mobile.platform.charts.ChartElement;
import garvalor.mobile.platform.charts.XYPlot;
import garvalor.mobile.platform.charts.series.Series;

public class AxisY extends Axis2D {
	private int precision;
	private GridLines gridLines;

	private AxisY() {
		precision = 0;
	}

	public AxisY(XYPlot plot) {
		super(plot);
	}

	@Override
	public boolean isValueAxis() {
		return true;
	}

	/**
	 * A positive precision already in the field is returned as is. Otherwise the largest
	 * first-point precision among the visible non-empty series is stored and returned, so scanning
	 * stops for good once a positive value is found.
	 */
	@Override
	public int getPrecision() {
		int res = precision;

		if (precision > 0) {
			return res;
		}

		if (getPlot().getVisibleSeries() != null) {
			for (Series series : getPlot().getVisibleSeries()) {
				if (series.getPoints() == null || series.getPoints().size() <= 0) {
					continue;
				}
				int y = series.getPoints().get(0).getPrecision();
				if (precision < y) {
					precision = y;
				}
			}
		}
		return precision;
	}

	@Override
	public AxisPosition getAxisPosition() {
		return getXYPlot().isRotated() ? AxisPosition.Bottom : AxisPosition.Left;
	}

	@Override
	protected GridLines createGridLines() {
		gridLines = new GridLines(this);
		gridLines.setVisible(true);
		return gridLines;
	}

	@Override
	public boolean isVertical() {
		return !getXYPlot().isRotated();
	}

	@Override
	protected ChartElement createObjectForClone() {
		// Clones are built with the private constructor, which takes no plot.
		return new AxisY();
	}

	@Override
	protected AxisLabel createLabel() {
		AxisLabel axisLabel = new AxisLabel(this);
		// Range mode makes getValueText format numbers rather than series arguments.
		axisLabel.setLabelMode(AxisLabelMode.Range);
		return axisLabel;
	}

	public GridLines getGridLines() {
		return gridLines;
	}
}
