package garvalor.mobile.platform.charts.graphics;

/**
 * Base of the drawing tools (brushes, gradients).
 */
public abstract class GraphicsElement {
	protected GraphicsElement() {
	}
}
