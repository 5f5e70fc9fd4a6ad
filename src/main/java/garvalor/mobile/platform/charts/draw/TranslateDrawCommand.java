package garvalor.mobile.platform.charts.draw;

import garvalor.mobile.platform.charts.graphics.IGraphics;

/**
 * Moves the origin of the drawing.
 */
public class TranslateDrawCommand extends DrawCommand {
	private final float dx;
	private final float dy;

	public TranslateDrawCommand(float dx, float dy) {
		this.dx = dx;
		this.dy = dy;
	}

	@Override
	protected void executeInternal(IGraphics graphics) {
		graphics.translateCTM(dx, dy);
	}
}
