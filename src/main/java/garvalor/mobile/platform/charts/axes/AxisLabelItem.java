package garvalor.mobile.platform.charts.axes;

import android.graphics.PointF;

import garvalor.mobile.platform.charts.Dimension;
import garvalor.mobile.platform.charts.NearTextPosition;
import garvalor.mobile.platform.charts.TextMeasurer;
import garvalor.mobile.platform.charts.internal.RotatedTextPainterNearLine;
import garvalor.mobile.platform.charts.internal.TextPainter;
import garvalor.mobile.platform.charts.internal.TextPainterBase;

/**
 * One label of an axis: written level, or turned by the label's angle next to the axis line.
 */
public class AxisLabelItem extends AxisLabelItemBase {
	public AxisLabelItem(AxisLabel label, PointF basePoint, double index, AxisTextItem textItem) {
		super(label, basePoint, index, textItem);
	}

	@Override
	protected TextPainterBase createTextPainterInternal() {
		Dimension size = TextMeasurer.measureString(text, getFont());
		float angle = label.getAngle();
		if (angle == 0) {
			return new TextPainter(text, size, this, new PointF(basePoint.x, basePoint.y));
		}
		return new RotatedTextPainterNearLine(text, size, this, new PointF(basePoint.x, basePoint.y),
				nearTextPosition(label.getAxis().getAxisPosition()), angle);
	}

	private static NearTextPosition nearTextPosition(AxisPosition position) {
		switch (position) {
		case Left:
			return NearTextPosition.Left;
		case Right:
			return NearTextPosition.Right;
		case Top:
			return NearTextPosition.Top;
		default:
			return NearTextPosition.Bottom;
		}
	}
}
