package garvalor.mobile.platform.charts.draw;

import garvalor.mobile.platform.charts.graphics.IGraphics;

/**
 * Runs its children between a save and a restore of the graphics state, so clips and transforms
 * set by the children end with them.
 */
public class SaveStateDrawCommand extends DrawCommand {
	@Override
	public void execute(IGraphics graphics) {
		graphics.saveState();
		try {
			super.execute(graphics);
		} finally {
			graphics.restoreState();
		}
	}

	@Override
	protected void executeInternal(IGraphics graphics) {
	}
}
