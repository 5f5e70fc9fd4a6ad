package garvalor.mobile.platform.charts.graphics;

/**
 * Point of a text box that a rotated text turns about (horizontal, then vertical place).
 */
public enum TextRoation {
	LeftTop, CenterTop, RightTop, LeftCenter, CenterCenter, RightCenter, LeftBottom, CenterBottom, RightBottom
}
