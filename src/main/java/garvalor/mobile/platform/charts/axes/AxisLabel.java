/*
 * Axis label settings: the label mode that AxisGridValues uses to choose grid values, the begin
 * and end texts, and the owning axis. Styling comes from the axis label appearance of the theme,
 * with defaults of antialiased, visible text in DefaultFonts.getSystemFont13.
 */
package garvalor.mobile.platform.charts.axes;

import garvalor.mobile.platform.charts.ChartElement;
import garvalor.mobile.platform.charts.DefaultFonts;
import garvalor.mobile.platform.charts.TitleBase;
import garvalor.mobile.platform.charts.appearance.MainAppearance;
import garvalor.mobile.platform.charts.appearance.TitleBaseAppearance;
import garvalor.mobile.platform.charts.graphics.DrawFont;

/**
 * Class which represent axis label
 */
public class AxisLabel extends TitleBase {
	
	/**
	 * No constructor sets this, so it is null until setLabelMode or assign. AxisGridValues treats
	 * null like the range mode and walks the axis interval.
	 */
	private AxisLabelMode labelMode;
	/**
	 * Used by createObjectForClone. It leaves axis null, and assign in this class does not set it.
	 */
	protected AxisLabel(){
		super();
	}

	private String beginText = "";
	private String endText = "";
	private AxisBase axis;
	
	
	public AxisLabel(AxisBase axis){
		super(axis);
		this.axis = axis;
	}
	
	public AxisLabelMode getLabelMode(){
		return labelMode;
	}
	
	public void setLabelMode(AxisLabelMode labelMode){
		this.labelMode = labelMode;
	}
	
	public AxisBase getAxis(){
		return axis;
	}

	@Override
	protected TitleBaseAppearance getAppearance(MainAppearance appearance) {
		return appearance.xyPlotAppearance().getAxisAppearance().getLabelAppearance();
	}
	
	@Override
	protected boolean getDefaultAntialiasing() {
		return true;
	}

	@Override
	protected boolean getDefaultVisible() {
		return true;
	}
	
	@Override
	protected DrawFont getDefaultFont() {
		return DefaultFonts.getSystemFont13();
	}
	
	@Override
	protected ChartElement createObjectForClone() {
		return new AxisLabel();
	}
	
	public String getBeginText(){
		return beginText;
	}
	
	public void setBeginText(String text){
		beginText = text;
	}
	
	public String getEndText(){
		return endText;
	}
	
	public void setEndText(String text){
		endText = text;
	}
	
	@Override
	public void assign(ChartElement source) {
		super.assign(source);
		if (source instanceof AxisLabel){
			AxisLabel label = (AxisLabel)source;
			labelMode = label.labelMode;
			beginText = label.beginText;
			endText = label.endText;
		}
	}
}
