package garvalor.mobile.platform.charts.axes;

import garvalor.mobile.platform.charts.ChartElement;
import garvalor.mobile.platform.charts.RadarPlot;

/**
 * The value axis of a radar plot: from the centre up to the edge, with circular grid lines.
 */
public class RadarAxisY extends RadarAxis {
	protected RadarAxisY() {
	}

	public RadarAxisY(RadarPlot plot) {
		super(plot);
	}

	@Override
	protected AxisLabel createLabel() {
		AxisLabel axisLabel = new AxisLabel(this);
		axisLabel.setLabelMode(AxisLabelMode.Range);
		return axisLabel;
	}

	@Override
	protected GridLines createGridLines() {
		GridLines lines = new GridLines(this);
		lines.setVisible(true);
		return lines;
	}

	@Override
	public boolean isVertical() {
		return true;
	}

	@Override
	public boolean isValueAxis() {
		return true;
	}

	@Override
	public AxisPosition getAxisPosition() {
		return AxisPosition.Left;
	}

	@Override
	protected ChartElement createObjectForClone() {
		return new RadarAxisY();
	}
}
