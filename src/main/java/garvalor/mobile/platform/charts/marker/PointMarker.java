/*
 * A SimpleMarker with an added visibility flag and color; createDrawCommand returns null while the
 * flag is false and otherwise leaves all drawing to SimpleMarker.
 */
package garvalor.mobile.platform.charts.marker;

import android.graphics.RectF;

import garvalor.mobile.platform.charts.ChartElement;
import garvalor.mobile.platform.charts.MarkerKind;
import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.graphics.DrawColor;

public class PointMarker extends SimpleMarker {
	
	/**
	 * Starts true, so a new marker draws until setVisible(false) is called.
	 */
	private boolean visible = true;
	private DrawColor color = DrawColor.EMPTY;
	
	protected PointMarker() {
		
	}
	
	public PointMarker(ChartElement owner) {
		super(owner);
	}
	
	public PointMarker(ChartElement owner, MarkerKind shape, int size) {
		super(owner, shape, size);
	}
	
	public boolean isVisible() {
		return visible;
	}
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	/**
	 * 小圆点的颜色
	 */
	public DrawColor getColor() {
		return color;
	}
	public void setColor(DrawColor value) {
		color = value;
	}
	@Override
	protected ChartElement createObjectForClone() {
		// Built with the protected constructor, so the copy has no owner and gets SimpleMarker's
		// default size.
		return new PointMarker();
	}
	@Override
	public void assign(ChartElement source) {
		super.assign(source);
		// isInstance on this object's runtime class means only a source of the same class or a
		// subclass supplies visible and color; any other source passes on just the base fields.
		if(getClass().isInstance(source)) {
			PointMarker p = (PointMarker)source;
			visible = p.visible;
			color = p.color;
		}
	}
	@Override
	public DrawCommand createDrawCommand(RectF rect, DrawColor foreColor, DrawColor color2, DrawColor borderColor, int borderThickness) {
		
		return isVisible() ? super.createDrawCommand(rect, foreColor, color2, borderColor, borderThickness) : null;
	}
	
}
