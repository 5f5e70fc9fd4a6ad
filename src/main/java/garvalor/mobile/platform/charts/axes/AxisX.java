package garvalor.mobile.platform.charts.axes;

import garvalor.mobile.platform.charts.ChartElement;
import garvalor.mobile.platform.charts.XYPlot;

/**
 * The argument axis of an XY plot: one label a point argument, below the diagram (left of it when
 * the plot is rotated).
 */
public class AxisX extends Axis2D {
	private AxisX() {
	}

	public AxisX(XYPlot plot) {
		super(plot);
	}

	@Override
	public boolean isValueAxis() {
		return false;
	}

	@Override
	public AxisPosition getAxisPosition() {
		return getXYPlot().isRotated() ? AxisPosition.Left : AxisPosition.Bottom;
	}

	@Override
	public boolean isVertical() {
		return getXYPlot().isRotated();
	}

	@Override
	protected AxisLabel createLabel() {
		AxisLabel axisLabel = new AxisLabel(this);
		axisLabel.setLabelMode(AxisLabelMode.Series);
		return axisLabel;
	}

	@Override
	protected ChartElement createObjectForClone() {
		return new AxisX();
	}
}
