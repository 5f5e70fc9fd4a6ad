/*
 * Base for one positioned axis label. It captures text, value, visibility, color and font when
 * created, supplies them as text properties, and positions and draws the text through a painter
 * made by a subclass. The painter is created lazily by getPainter or explicitly by
 * createTextPainter; getBounds and createDrawCommand read it directly and so need one of those
 * calls first. layout shifts the painter so that the label sits against the given point by the
 * chosen alignments.
 */
package garvalor.mobile.platform.charts.axes;

import android.graphics.PointF;
import android.graphics.RectF;

import garvalor.mobile.platform.charts.Alignment;
import garvalor.mobile.platform.charts.ITextPropertiesProvider;
import garvalor.mobile.platform.charts.appearance.BorderStyle;
import garvalor.mobile.platform.charts.appearance.FillStyle;
import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.graphics.DrawColor;
import garvalor.mobile.platform.charts.graphics.DrawFont;
import garvalor.mobile.platform.charts.internal.TextPainterBase;

/**
 * Base class for axis labels and axis custom labels
 */
public abstract class AxisLabelItemBase implements ITextPropertiesProvider{
	protected AxisLabel label;
	protected PointF basePoint;
	protected String text;
	private double index;
	private boolean visible;
	private DrawColor textColor;
	private DrawFont font;
	private double value;
	private TextPainterBase painter;
	
	/**
	 * Initialize new instance of class AxisLabelItemBase. The label
	 * is represented by textPainter
	 */
	protected AxisLabelItemBase(AxisLabel label, PointF basePoint, double index, AxisTextItem textItem){
		this.label = label;
		this.basePoint = basePoint;
		this.index = index;
		visible = textItem.isVisible();
		text = textItem.getText();
		value = textItem.getValue();
		// Color and font are copied now, so later changes to the label do not reach this item.
		textColor = label.getActualTextColor();
		font = label.getFont();
	}
	
	/**
	 * Returns bounds of painter element
	 */
	public RectF getBounds(){
		return painter.getBounds();
	}
	
	public TextPainterBase getPainter(){
		if (this.painter == null)
			createTextPainter();
		return this.painter;
	}
	
	public TextPainterBase createTextPainter(){
		painter = createTextPainterInternal();
		return painter;
	}

	
	/**
	 * 	Override this to create concrete painter implementation 
	 */
	protected abstract TextPainterBase createTextPainterInternal();
	
	public DrawCommand createDrawCommand(){
		return painter.createDrawCommand(textColor);
	}
	
	public double getIndex(){
		return index;
	}
	
	public void setIndex(int index){
		this.index = index;
	}

	@Override
	public boolean isAntialiasing() {
		return label.isAntialiasing();
	}

	@Override
	public DrawFont getFont() {
		return font;
	}

	@Override
	public DrawColor getBackColor() {
		return DrawColor.EMPTY;
	}

	@Override
	public DrawColor getTextColor(DrawColor defaultColor) {
		return textColor;
	}

	@Override
	public DrawColor getBorderColor(DrawColor defaultColor) {
		return DrawColor.EMPTY;
	}

	@Override
	public FillStyle getFillStyle() {
		return null;
	}

	@Override
	public BorderStyle getBorderStyle() {
		return null;
	}
	
	public void layout(float offset, float plotMax, Alignment horizontalAlignment, Alignment verticalAlignment) {
		      // Near keeps the offset as the label's left edge. Center moves it left by half the
		      // width, so offset 100 with width 40 becomes 80. Far moves it by the full width so
		      // that the label ends at the offset.
		      switch (horizontalAlignment) {
			case Near:
				break;
			case Center:
		    	  offset -= getBounds().width() / 2;
				break;
			case Far:
				offset -= getBounds().width();
				break;
			default:
				offset = 0;
				break;
			}
		      
		      // Vertical alignment works the same way on plotMax with the height: plotMax 200 and
		      // height 20 under Center gives 190.
		      switch (verticalAlignment) {
			case Near:
				break;
			case Center:
		    	  plotMax -= getBounds().height() / 2;
				break;
			case Far:
				plotMax -= getBounds().height();
				break;
			default:
				plotMax = 0;
				break;
			}
		      getPainter().offset(offset, plotMax);
		}	
	
}
