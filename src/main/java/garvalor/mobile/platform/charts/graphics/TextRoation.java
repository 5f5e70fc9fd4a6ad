package garvalor.mobile.platform.charts.graphics;

/**
 * Point of a text box that a rotated text turns about.
 */
public enum TextRoation {
	LeftCenter, CenterCenter, RightCenter
}
