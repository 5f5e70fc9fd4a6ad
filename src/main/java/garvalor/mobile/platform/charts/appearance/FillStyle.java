/*
 * Describes how a rectangle is filled (a mode, a second color and a gradient direction) and turns
 * that into brushes and rectangle draw commands. The first color always comes from the caller, and
 * color2 serves as the end color for the one-argument createBrush. A gradient brush is built only
 * in Gradient mode with a non-empty end color; otherwise the brush is a plain color. Settings come
 * from setters, from assign when cloning, or from an XML theme element through readFromXml.
 */
package garvalor.mobile.platform.charts.appearance;

import android.graphics.RectF;

import org.w3c.dom.Element;

import garvalor.mobile.platform.charts.ChartElement;
import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.draw.RectangleDrawCommand;
import garvalor.mobile.platform.charts.graphics.ChartBrush;
import garvalor.mobile.platform.charts.graphics.DrawColor;
import garvalor.mobile.platform.charts.graphics.Gradient;
import garvalor.mobile.platform.charts.graphics.GradientMode;
import garvalor.mobile.platform.charts.utils.XmlUtils;

public class FillStyle extends ChartElement {
	
	/**
	 * With these defaults a new style paints a plain brush of whatever color the caller supplies,
	 * since no gradient is made outside Gradient mode.
	 */
	private FillMode fillMode = FillMode.None;
	private DrawColor color2 = DrawColor.EMPTY;
	private GradientMode gradientMode = GradientMode.LeftToRight;
	
	public FillStyle(){
	}
	
	/**
	 * Same state as the no-arg constructor but attached to an owner; the no-arg form is what
	 * createObjectForClone uses.
	 */
	public FillStyle(ChartElement owner) {
		this(owner, FillMode.None, DrawColor.EMPTY);
	}
	
	public FillMode getFillMode(){
		return fillMode;
	}
	
	public void setFillMode(FillMode fillMode){
		this.fillMode = fillMode;
	}
	
	public GradientMode getGradientMode(){
		return gradientMode;
	}
	
	public void setGradientMode(GradientMode gradientMode){
		this.gradientMode = gradientMode;
	}

	@Override
	public void assign(ChartElement source) {
		// The base class copies its own state first. The three fill fields are copied only when
		// the source is itself a FillStyle, so assigning another element type leaves them
		// unchanged.
		super.assign(source);
		if (FillStyle.class.isInstance(source)){
			FillStyle style = (FillStyle)source;
			fillMode = style.fillMode;
			color2 = style.color2;
			gradientMode = style.gradientMode;
		}
	}
	
    /**
     * Both shorter overloads pass EMPTY down as color4, so their gradient has no middle color. The
     * one-color overload also passes EMPTY as the end color color3 and so gives a plain color1 brush.
     */
    public DrawCommand createDrawCommand(RectF bounds, DrawColor color1) {
    	return createDrawCommand(bounds, color1, DrawColor.EMPTY);
    }
    
    public DrawCommand createDrawCommand(RectF bounds, DrawColor color1, DrawColor color3) {
    	return createDrawCommand(bounds, color1, color3, DrawColor.EMPTY);
    }
    
    /**
     * Draws a filled rectangle without an outline, passing null as the pen.
     */
    public DrawCommand createDrawCommand(RectF bounds, DrawColor color1, DrawColor color3, DrawColor color4) {
    	RectangleDrawCommand drawCommand = new RectangleDrawCommand(bounds,
    			 createBrush(color1, color3, color4),
    			 null);
    	return drawCommand;
    }
    
    public void setColor2(DrawColor color2) {
		this.color2 = color2;
	}
    
    public DrawColor getColor2(){
    	return color2;
    }
    
	public FillStyle(ChartElement owner, FillMode fillMode, DrawColor color2) {
		super(owner);
		this.fillMode = fillMode;
		this.color2 = color2;
	}
	
	@Override
	protected ChartElement createObjectForClone() {
		return new FillStyle();
	}
	
	/**
	 * Uses the stored color2 as the end color. With mode Gradient and color2 set to blue,
	 * createBrush(red) gives a red-to-blue gradient in gradientMode, while with color2 EMPTY it
	 * gives solid red.
	 */
	public ChartBrush createBrush(DrawColor color1) {
		return createBrush(color1, color2);
	}
	
	public ChartBrush createBrush(DrawColor color1, DrawColor color3) {
		ChartBrush result;
		result = new ChartBrush();
		result.setColor(color1);
		// Solid, Hatch and None all fall through to a plain color1 brush here; only Gradient mode
		// can add a gradient.
		if ((fillMode == FillMode.Gradient) && !color3.isEmpty()) {
			Gradient gradient = new Gradient(color1, color3, gradientMode);
			result.setGradient(gradient);
		}
		return result;
	}
	
	public ChartBrush createBrush(DrawColor color1, DrawColor color3, DrawColor color4) {
		ChartBrush result;
		result = new ChartBrush();
		result.setColor(color1);
		// As in the two-color brush, a gradient needs a non-empty end color color3. An empty middle
		// color4 leaves the gradient with its two ends only.
		if ((fillMode == FillMode.Gradient) && !DrawColor.isEmpty(color3)) {
			Gradient gradient = new Gradient(color1, color3, gradientMode);
			gradient.setMiddleColor(color4);
			result.setGradient(gradient);
		}
		return result;
	}
	
	public void readFromXml(Element root) {

		// Each setting is read on its own; a missing element or an unrecognized string leaves the
		// current value in place rather than resetting it.
		String fillModeValStr = XmlUtils.readElementString(root, "FillMode");
		if (fillModeValStr != null) {
        	if (fillModeValStr.equals("None")) fillMode = FillMode.None;			
        	else if (fillModeValStr.equals("Solid")) fillMode = FillMode.Solid;
        	else if (fillModeValStr.equals("Gradient")) fillMode = FillMode.Gradient;
        	else if (fillModeValStr.equals("Hatch")) fillMode = FillMode.Hatch;
        }
        
        Element options = XmlUtils.firstElementWithName(root, "Options");
        
        // An absent or childless Options element skips color2 and the gradient direction entirely,
        // keeping their previous values.
        if (options != null && options.getChildNodes().getLength() > 0){
        	color2 = XmlUtils.readColor(options, "Color2");
        	// A missing Color2 entry becomes EMPTY, which later disables gradients even in
        	// Gradient mode.
        	if (color2 ==  null) color2 = DrawColor.EMPTY;

        	String gradientModeValStr = XmlUtils.readElementString(options, "RectangleGradientMode");
            
            if(gradientModeValStr != null) {
            	if (gradientModeValStr.equals("LeftToRight")) gradientMode = GradientMode.LeftToRight;
            	else if (gradientModeValStr.equals("RightToLeft")) gradientMode = GradientMode.RightToLeft;
            	else if (gradientModeValStr.equals("TopToBottom")) gradientMode = GradientMode.TopToBottom;
            	else if (gradientModeValStr.equals("BottomToTop")) gradientMode = GradientMode.BottomToTop;
            	else if (gradientModeValStr.equals("BottomLeftToTopRight")) gradientMode = GradientMode.BottomLeftToTopRight;
            	else if (gradientModeValStr.equals("BottomRightToTopLeft")) gradientMode = GradientMode.BottomRightToTopLeft;
            	else if (gradientModeValStr.equals("FromCenterHorizontal")) gradientMode = GradientMode.FromCenterHorizontal;
            	else if (gradientModeValStr.equals("FromCenterVertical")) gradientMode = GradientMode.FromCenterVertical;
            	else if (gradientModeValStr.equals("ToCenterHorizontal")) gradientMode = GradientMode.ToCenterHorizontal;
            	else if (gradientModeValStr.equals("ToCenterVertical")) gradientMode = GradientMode.ToCenterVertical;
            	else if (gradientModeValStr.equals("TopLeftToBottomRight")) gradientMode = GradientMode.TopLeftToBottomRight;
            	else if (gradientModeValStr.equals("TopRightToBottomLeft")) gradientMode = GradientMode.TopRightToBottomLeft;
            }
        }
	}
		

}
