package garvalor.mobile.platform.charts;

/**
 * Shape of a point marker.
 */
public enum MarkerKind {
	Square, Diamond, Triangle, InvertedTriangle, Circle, Ellipse, Cross, Star
}
