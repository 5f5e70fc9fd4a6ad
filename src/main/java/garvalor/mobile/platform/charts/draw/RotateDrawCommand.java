package garvalor.mobile.platform.charts.draw;

import garvalor.mobile.platform.charts.graphics.IGraphics;

/**
 * Turns the drawing about the current origin, in degrees (clockwise).
 */
public class RotateDrawCommand extends DrawCommand {
	private final float degrees;

	public RotateDrawCommand(float degrees) {
		this.degrees = degrees;
	}

	@Override
	protected void executeInternal(IGraphics graphics) {
		graphics.rotate(degrees);
	}
}
