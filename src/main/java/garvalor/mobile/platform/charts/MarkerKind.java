package garvalor.mobile.platform.charts;

/**
 * Shape of a point marker.
 */
public enum MarkerKind {
	Rectangle, Diamond, Triangle, Pentagon, Hexagon, Ellipse, Cross, Plus, Dash, Star, Snow
}
