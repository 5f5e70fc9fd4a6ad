package garvalor.mobile.platform.charts.draw;

import android.graphics.RectF;

import garvalor.mobile.platform.charts.graphics.IGraphics;

/**
 * Clips what follows (until the enclosing state is restored) to a rectangle.
 */
public class ClippingDrawCommand extends DrawCommand {
	private final RectF bounds;

	public ClippingDrawCommand(RectF bounds) {
		this.bounds = new RectF(bounds);
	}

	@Override
	protected void executeInternal(IGraphics graphics) {
		graphics.clipToRect(bounds);
	}
}
