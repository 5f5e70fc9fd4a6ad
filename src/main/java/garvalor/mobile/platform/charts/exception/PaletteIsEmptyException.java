package garvalor.mobile.platform.charts.exception;

/**
 * Thrown when a colour is asked of a palette that has no items.
 */
public class PaletteIsEmptyException extends RuntimeException {
	public PaletteIsEmptyException(String message) {
		super(message);
	}
}
