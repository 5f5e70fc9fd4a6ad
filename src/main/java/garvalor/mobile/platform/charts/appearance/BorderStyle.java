/*
 * Holds the color, thickness and visibility of an outline and turns them into pens and rectangle
 * draw commands for the chart renderer. Values come from the setters or from assign, which copies
 * another border style. The instance createDrawCommand builds its command from colors passed in,
 * while createPen builds a pen from the stored fields. The static directCreateDrawCommand produces
 * the same outline command without needing an instance.
 */
package garvalor.mobile.platform.charts.appearance;

import android.graphics.RectF;

import org.w3c.dom.Element;

import garvalor.mobile.platform.charts.ChartElement;
import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.draw.RectangleDrawCommand;
import garvalor.mobile.platform.charts.graphics.ChartPen;
import garvalor.mobile.platform.charts.graphics.DrawColor;

public class BorderStyle extends ChartElement{
	private DrawColor color = DrawColor.EMPTY;
	private int thickness = 1;
	/**
	 * Starts false, so a new style yields an invisible pen from createPen until setVisible(true)
	 * is called.
	 */
	private boolean visible;
	
	public BorderStyle(){
	}
	
	
	public BorderStyle(ChartElement owner) {
		super(owner);
	}
	
	@Override
	protected ChartElement createObjectForClone() {
		return new BorderStyle();
	}

	public DrawColor getColor() {
		return color;
	}
	
	public int getThickness() {
		return thickness;
	}
	
	public void setColor(DrawColor color) {
		this.color = color;
	}
	
	public void setThickness(int thickness) {
		this.thickness = thickness;
	}
	
	public boolean isVisible() {
		return visible;
	}
	
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	@Override
	public void assign(ChartElement source) {
		super.assign(source);
		if (BorderStyle.class.isInstance(source)){
			BorderStyle style = (BorderStyle)source;
			this.color = style.color;
			this.visible = style.visible;
			this.thickness = style.thickness;
		}
	}	
	
    /**
     * Uses only the arguments, not the stored fields. The pen is always visible and the brush is
     * null, so the rectangle gets an outline but no fill.
     */
    public DrawCommand createDrawCommand(RectF bounds, DrawColor edgeColor, int edgeThickness) {
    	RectangleDrawCommand drawCommand = new RectangleDrawCommand(bounds,
    			 null,
    			 createPen(edgeColor, edgeThickness, true));
    	return drawCommand;
    }
    
	private ChartPen createPen(DrawColor penColor, int penThickness, boolean penVisible) {
		return new ChartPen(penColor, penThickness, penVisible);
	}
	
	public ChartPen createPen(){
		return createPen(color, thickness, visible);
	}	
	
	public void readFromXml(Element root) {
		// Border settings are not read from XML
	}
	
	private static ChartPen directCreatePen(DrawColor edgeColor, int edgeThickness) {
		return new ChartPen(edgeColor, edgeThickness, true);
	}
		
	public static DrawCommand directCreateDrawCommand(RectF bounds, DrawColor edgeColor, int edgeThickness) {
    	RectangleDrawCommand drawCommand = new RectangleDrawCommand(bounds,
    			 null,
    			 directCreatePen(edgeColor, edgeThickness));
    	return drawCommand;
	}

}
