/*
 * Shared base for text labels that draw a background, a border and the text in one rectangle.
 * Subclasses decide where the rectangle sits. The bounds are computed on the first getBounds call
 * and recomputed when a subclass calls calculateBounds after moving the text.
 */
package garvalor.mobile.platform.charts.internal;

import android.graphics.RectF;

import garvalor.mobile.platform.charts.Dimension;
import garvalor.mobile.platform.charts.ITextPropertiesProvider;
import garvalor.mobile.platform.charts.draw.BoundedTextDrawCommand;
import garvalor.mobile.platform.charts.draw.ContainerDrawCommand;
import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.graphics.DrawColor;

public abstract class TextPainterBase {
	protected ITextPropertiesProvider propertiesProvider;
	protected String text;
	protected Dimension textSize;
	protected float width;
	protected float height;
	protected RectF bounds;
	protected TextPainterBase(String text,Dimension textSize,ITextPropertiesProvider propertiesProvider){
		this.text=text;
		this.textSize=new Dimension(textSize);
		this.propertiesProvider=propertiesProvider;
		// Width and height are rounded up to whole units; for example, 12.3 becomes 13.
		this.width=(float)Math.ceil(textSize.width);
		this.height=(float)Math.ceil(textSize.height);
	}
	protected abstract RectF calculateAcutalBounds();
	public abstract DrawCommand createDrawCommand(DrawColor absoluteTextColor);
	public abstract void offset(float dx,float dy);
	public RectF getBounds(){
		// The first call computes the bounds, and later calls return the cached rectangle until
		// calculateBounds runs again.
		if(bounds==null)
			calculateBounds();
		return bounds;
	}
	protected void calculateBounds() {
		bounds=calculateAcutalBounds();
	}
	protected DrawCommand createDrawCommandInternal(RectF bounds,DrawColor absoluteTextColor){
		ContainerDrawCommand resultDrawCommand=new ContainerDrawCommand();
		// Layers are added in this order: back fill, then border, then text, so the text comes
		// last. The fill is skipped for an empty back color, and the border is skipped when no
		// border style is set.
		if(!propertiesProvider.getBackColor().isEmpty())
			resultDrawCommand.addChildCommand(propertiesProvider.getFillStyle().createDrawCommand(bounds, propertiesProvider.getBackColor()));
		if(propertiesProvider.getBorderStyle()!=null)
			resultDrawCommand.addChildCommand(
					propertiesProvider.getBorderStyle().createDrawCommand(bounds, 
							propertiesProvider.getBorderColor(absoluteTextColor), propertiesProvider.getBorderStyle().getThickness()));
		DrawColor textColor=propertiesProvider.getTextColor(absoluteTextColor);
		resultDrawCommand.addChildCommand(new BoundedTextDrawCommand(text, propertiesProvider.getFont(), textColor, bounds));
		return resultDrawCommand;
	}
}
