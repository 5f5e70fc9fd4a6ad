package garvalor.mobile.platform.charts.graphics;

/**
 * How an image brush covers a shape.
 */
public enum ImageMode {
	STRETCH, TILE
}
