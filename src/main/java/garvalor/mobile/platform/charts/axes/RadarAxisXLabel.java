package garvalor.mobile.platform.charts.axes;

/**
 * The labels around a radar plot: one a point argument.
 */
public class RadarAxisXLabel extends AxisLabel {
	public RadarAxisXLabel(RadarAxisX axis) {
		super(axis);
		setLabelMode(AxisLabelMode.Series);
	}
}
