package garvalor.mobile.platform.charts.draw;

import java.util.ArrayList;
import java.util.List;

import garvalor.mobile.platform.charts.graphics.IGraphics;

/**
 * One drawing step of a chart. A command draws itself, then its children in the order they were
 * added; null children are skipped, so a builder may add what an element returns without checking.
 */
public abstract class DrawCommand {
	private final List<DrawCommand> children = new ArrayList<DrawCommand>();

	public void addChildCommand(DrawCommand command) {
		if (command != null) {
			children.add(command);
		}
	}

	public List<DrawCommand> getChildCommands() {
		return children;
	}

	public void execute(IGraphics graphics) {
		executeInternal(graphics);
		for (DrawCommand child : children) {
			child.execute(graphics);
		}
	}

	protected abstract void executeInternal(IGraphics graphics);
}
