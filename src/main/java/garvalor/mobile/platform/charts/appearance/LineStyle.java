package garvalor.mobile.platform.charts.appearance;

import android.graphics.PointF;

import garvalor.mobile.platform.charts.ChartElement;
import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.graphics.ChartPen;
import garvalor.mobile.platform.charts.graphics.DrawColor;
import garvalor.mobile.platform.charts.graphics.IGraphics;

/**
 * Thickness of a line (series lines, grid lines), and the command that draws one segment.
 */
public class LineStyle extends ChartElement {
	private int thickness = 1;

	public LineStyle() {
	}

	public LineStyle(ChartElement owner) {
		super(owner);
	}

	public int getThickness() {
		return thickness;
	}

	public void setThickness(int thickness) {
		this.thickness = thickness;
	}

	@Override
	protected ChartElement createObjectForClone() {
		return new LineStyle();
	}

	@Override
	public void assign(ChartElement source) {
		super.assign(source);
		if (source instanceof LineStyle) {
			thickness = ((LineStyle) source).thickness;
		}
	}

	public static DrawCommand createDrawCommand(PointF from, PointF to, DrawColor color, int thickness) {
		return createDrawCommand(from, to, color, thickness, false);
	}

	/**
	 * A solid or dashed segment; none (null) when the colour is empty or the thickness is not
	 * positive.
	 */
	public static DrawCommand createDrawCommand(PointF from, PointF to, DrawColor color, int thickness, boolean dashed) {
		if (DrawColor.isEmpty(color) || thickness <= 0) {
			return null;
		}
		return new LineDrawCommand(new PointF(from.x, from.y), new PointF(to.x, to.y), new ChartPen(color, thickness, true), dashed);
	}

	private static class LineDrawCommand extends DrawCommand {
		private final PointF from;
		private final PointF to;
		private final ChartPen pen;
		private final boolean dashed;

		LineDrawCommand(PointF from, PointF to, ChartPen pen, boolean dashed) {
			this.from = from;
			this.to = to;
			this.pen = pen;
			this.dashed = dashed;
		}

		@Override
		protected void executeInternal(IGraphics graphics) {
			if (dashed) {
				graphics.dashedLine(from, to, pen);
			} else {
				graphics.drawLine(from, to, pen);
			}
		}
	}
}
