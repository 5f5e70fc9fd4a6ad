package garvalor.mobile.platform.charts.draw;

import garvalor.mobile.platform.charts.graphics.IGraphics;

/**
 * Groups commands: draws nothing itself, only its children.
 */
public class ContainerDrawCommand extends DrawCommand {
	@Override
	protected void executeInternal(IGraphics graphics) {
	}
}
