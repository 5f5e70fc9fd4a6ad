package garvalor.mobile.platform.charts.axes;

/**
 * The spokes of a radar plot, one an argument; shown by default.
 */
public class RadarGridLinesX extends GridLines {
	public RadarGridLinesX(RadarAxisX axis) {
		super(axis);
		setVisible(true);
	}
}
