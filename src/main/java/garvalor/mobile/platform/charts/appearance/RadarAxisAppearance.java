package garvalor.mobile.platform.charts.appearance;

/**
 * Theme of a radar plot's axes.
 */
public class RadarAxisAppearance extends AxisAppearance {
}
