/*
 * Places a text block at a top-left point: its bounds run from the location across the text size,
 * and moving the block shifts that point and recomputes the bounds.
 */
package garvalor.mobile.platform.charts.internal;

import android.graphics.PointF;
import android.graphics.RectF;

import garvalor.mobile.platform.charts.Dimension;
import garvalor.mobile.platform.charts.ITextPropertiesProvider;
import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.graphics.DrawColor;

public class TextPainter extends TextPainterBase {
	private PointF location;
	public TextPainter(String text,Dimension textSize,ITextPropertiesProvider propertiesProvider,PointF location){
		super(text,textSize,propertiesProvider);
		this.location=location;
	}
	@Override
	protected RectF calculateAcutalBounds() {
		// Uses the unrounded text size; for example, location (5,10) with size 20.4 by 8 gives
		// right 25.4 and bottom 18.
		return new RectF(location.x,location.y,
				location.x+textSize.getWidth(),location.y+textSize.getHeight());
	}
	@Override
	public void offset(float dx, float dy) {
		// The stored PointF is the caller's object, so this moves it for the caller too.
		location.offset(dx, dy);
		calculateBounds();
	}
	@Override
	public DrawCommand createDrawCommand(DrawColor absoluteTextColor) {
		return createDrawCommandInternal(getBounds(),absoluteTextColor);
	}
}
