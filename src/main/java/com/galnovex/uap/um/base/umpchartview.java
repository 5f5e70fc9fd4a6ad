/*
 * A chart view that extends ChartView and keeps its display settings in fields: appearance,
 * palette, legend docking, rotation, scrolling, axis label angles and Y-axis texts. Each setter
 * stores its value and pushes it to the underlying chart straight away. The constructors fill
 * these settings from XML attributes or from fixed defaults, then give the chart one bar series
 * with a single zero point. setSerisedata replaces all titles and series with one series per
 * chartdata entry and re-applies the stored XY settings. Plot-related setters only act when the
 * plot is an XYPlot; otherwise the value is just stored until setSerisedata applies it.
 */
package com.galnovex.uap.um.base;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import java.util.List;

import garvalor.mobile.platform.charts.ChartTitle;
import garvalor.mobile.platform.charts.ChartView;
import garvalor.mobile.platform.charts.DockStyle;
import garvalor.mobile.platform.charts.IHostView;
import garvalor.mobile.platform.charts.XYPlot;
import garvalor.mobile.platform.charts.series.Series;
import garvalor.mobile.platform.charts.series.SeriesPoint;
import garvalor.mobile.platform.charts.series.SeriesViewType;
import garvalor.mobile.platform.charts.utils.CommonUtils;

public class umpchartview extends ChartView implements IHostView {

	/**
	 * Last list passed to setSerisedata; stays null until that method is called.
	 */
	private List<chartdata> serisedata;
	

	/**
	 * appearanceName and paletteName hold the capitalized names chosen by their setters, not the
	 * raw input.
	 */
	private String appearanceName;
	private String paletteName;
	private Boolean rotated;
	private Boolean enableScrolling;
	private Boolean isUseAppearanceBackColor;
	private Boolean isHitTestEnabled;
	private String dockStyleName;
	private Float axisXLabelAngle;
	private Float axisYLabelAngle;
	private String beginText;
	private String endText;
	/**
	 * Stored and returned only; nothing in this class reads it when building points.
	 */
	private String valueFormat;
	
	

	

	/**
	 * Reads attributes with a null namespace. The boolean ones fall back to the defaults given
	 * here when absent. The string attributes have no default: their setters call toLowerCase on
	 * them, and Float.valueOf parses the two angle strings, so the layout must supply
	 * appearanceName, paletteName, dockStyleName, axisXLabelAngle and axisYLabelAngle.
	 */
	public umpchartview(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.setIsUseAppearanceBackColor(attrs.getAttributeBooleanValue(null, "isUseAppearanceBackColor", true));
		this.setEnableScrolling(attrs.getAttributeBooleanValue(null, "enableScrolling", true));
		this.setIsHitTestEnabled(attrs.getAttributeBooleanValue(null, "isHitTestEnabled", true));
		this.setRotated(attrs.getAttributeBooleanValue(null, "rotated", false));
		this.setAppearanceName(attrs.getAttributeValue(null, "appearanceName"));
		this.setPaletteName(attrs.getAttributeValue(null, "paletteName"));
		this.setDockStyleName(attrs.getAttributeValue(null, "dockStyleName"));
		this.setAxisXLabelAngle(Float.valueOf(attrs.getAttributeValue(null, "axisXLabelAngle")));
		this.setAxisYLabelAngle(Float.valueOf(attrs.getAttributeValue(null, "axisYLabelAngle")));
		this.setBeginText(attrs.getAttributeValue(null, "beginText"));
		this.setEndText(attrs.getAttributeValue(null, "endText"));
		
		// Repeats what the setters above already sent to the chart.
		getChart().setAppearanceName(getAppearanceName());
		getChart().setPaletteName(getPaletteName());
		getChart().setUseAppearanceBackColor(getIsUseAppearanceBackColor());
		getChart().setHitTestEnabled(getIsHitTestEnabled());
		getChart().setHitTestEnabled(getIsHitTestEnabled());
		
		// Same legend mapping as setDockStyleName; equalsIgnoreCase lets the capitalized names
		// match the lowercased stored value. An empty or unrecognized name leaves the legend as
		// the chart set it.
		if(!this.getDockStyleName().equals("")){
		if(this.getDockStyleName().equalsIgnoreCase("None")){
			 getChart().getLegend().setVisible(false);
		 	}
		 if(this.getDockStyleName().equalsIgnoreCase("Top")){
		       
			 getChart().getLegend().setVisible(true);
			 getChart().getLegend().setDockStyle(DockStyle.Top);

		 }
		 if(this.getDockStyleName().equalsIgnoreCase("Left")){
			 getChart().getLegend().setVisible(true);
			 getChart().getLegend().setDockStyle(DockStyle.Left);

		 }
		 if(this.getDockStyleName().equalsIgnoreCase("Right")){
			 getChart().getLegend().setVisible(true);
			 getChart().getLegend().setDockStyle(DockStyle.Right);

		 }
		 if(this.getDockStyleName().equalsIgnoreCase("Bottom")){
			 getChart().getLegend().setVisible(true);
			 getChart().getLegend().setDockStyle(DockStyle.Bottom);

		 }
		}
		//设置标题
		ChartTitle cTitle = new ChartTitle("", DockStyle.Top);
	    // Empty top title; setSerisedata clears all titles, so it only lasts until data is set.
	    getChart().getTitles().add(cTitle);
	    // Placeholder bar series so the chart has something to draw before real data arrives.
	    Series series = new Series("", SeriesViewType.Bar);
	 	getChart().getDataSeries().add(series);
        
	 	
	 	series.getChart().clearSamplePoints();
	 	String[] keyArr={"0"};
	 	String[] valueArr={"0"};
		// Runs once, adding the single point with key "0" and value 0.
		for (int j = 0; j < keyArr.length; j++) {
	 		
	 		    double d = Double.valueOf(String.valueOf(valueArr[j]));
		        series.getPoints().add(new SeriesPoint(String.valueOf(keyArr[j]), new double[] { d }));
		        
	 		
	 	}
	}

	/**
	 * Code-created views use fixed defaults: Dark appearance, Nature palette, no rotation, zero
	 * angles, empty texts. dockStyleName is never set here, so it stays null and the legend keeps
	 * the chart's own settings.
	 */
	public umpchartview(Context context) {
		super(context);

		this.setRotated(false);
		this.setEnableScrolling(true);
		this.setAppearanceName("Dark");
		this.setPaletteName("Nature");
		this.setIsHitTestEnabled(true);
		this.setIsUseAppearanceBackColor(false);
		this.setAxisXLabelAngle(0f);
		this.setAxisYLabelAngle(0f);
		this.setBeginText("");
		this.setEndText("");
		
		//设置标题
		ChartTitle cTitle = new ChartTitle("", DockStyle.Top);
	    getChart().getTitles().add(cTitle);
	    Series series = new Series("", SeriesViewType.Bar);
	 	getChart().getDataSeries().add(series);
        
	 	
	 	series.getChart().clearSamplePoints();
	 	String[] keyArr={"0"};
	 	String[] valueArr={"0"};
		for (int j = 0; j < keyArr.length; j++) {
	 		
	 		    double d = Double.valueOf(String.valueOf(valueArr[j]));
		        series.getPoints().add(new SeriesPoint(String.valueOf(keyArr[j]), new double[] { d }));
		        
	 		
	 	}

	}

	/**
	 * Only forwards to super; no field is set and no placeholder series is added, so the getters
	 * return null until their setters run.
	 */
	public umpchartview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	
	}

	public List<chartdata> getSerisedata() {
		return serisedata;
	}

	/**
	 * The list must not be null, because isEmpty is called on it. An empty list is stored, but the
	 * chart keeps its current series. A non-empty list clears sample points, titles and all series
	 * before rebuilding.
	 */
	public void setSerisedata(List<chartdata> serisedata) {
		this.serisedata = serisedata;
		if(!serisedata.isEmpty()){
			getChart().clearSamplePoints();
			getChart().getTitles().clear();
			getChart().getDataSeries().clear();
		for (chartdata seriesdata : serisedata) {
			Series series = new Series(seriesdata.getSeriseName(), seriesdata.getChartType());
		 	getChart().getDataSeries().add(series);
	        // Stacked series all get the same group "Group1", so several stacked series stack onto
	        // each other.
	        if(seriesdata.getChartType()==SeriesViewType.StackedBar ||seriesdata.getChartType()==SeriesViewType.StackedArea){	        	 
	        	series.setStackGroup("Group1");
	        
	        }
	        
	        // Longest key or value string of this series; it is measured below to widen bar
	        // points.
	        String maxlengthstr="";
	        
	        int keylength = seriesdata.getKeyArr().length;
            int valuelength = seriesdata.getValueArr().length;
            // Point count is the shorter of the two arrays: 5 keys and 3 values give 3 points, and
            // the extra keys are dropped.
            int len = (keylength > valuelength) ? valuelength : keylength;	 	
		 	for (int i = 0; i < len; i++) {
			    String key=seriesdata.getKeyArr()[i];
			    String value=seriesdata.getValueArr()[i];
			    String id="";
			    // Ids are optional; when present, the id array needs at least len entries. Without
			    // them, each point gets an empty id.
			    if(seriesdata.getId()!=null){
			      id=seriesdata.getId()[i];
			    }
			    
			   // Strict comparisons keep the earlier string on a tie. For example, value "12.5" is
			   // kept, then key "Sales" (5 > 4) replaces it.
			   if(maxlengthstr.length() < value.length()){
				   maxlengthstr=value;
			   }
			   if(maxlengthstr.length() < key.length()){
				   maxlengthstr=key;
			   }
			   // Precision is the count of digits after the last dot: "12.345" has length 6 and
			   // its dot at index 2, so 6 - 2 - 1 = 3. No dot gives 0.
			   int precision = 0;// 小数点位数
				if (value != null && value.length() > 0 && value.contains(".")) {
					int lastindex = value.lastIndexOf(".");
					precision = value.length() - lastindex - 1;
				}
			    // Bubble points carry a second value fixed at 1.0, and labels are hidden for the
			    // whole series. In both branches, a value that is not numeric makes Double.valueOf
			    // throw.
			    if(seriesdata.getChartType()==SeriesViewType.Bubble){
			        Double[] double_ = new Double[] { Double.valueOf(value), 1.0D };
			        SeriesPoint sp = new SeriesPoint(String.valueOf(key),double_);
			        sp.setPrecision(precision);
			        series.getPoints().add(sp );
			        sp.setId(id);
			        series.getLabel().setVisible(false);
		        }
			    else{
			    	
			        SeriesPoint sp =new SeriesPoint(String.valueOf(key), new double[] { Double.valueOf(value).doubleValue()});
					sp.setId(id);
			    	sp.setPrecision(precision);
			    	series.getPoints().add(sp);
		        }
			}
		 	// Runs inside the series loop, so the stored scrolling, rotation, angles and Y-axis
		 	// texts are re-applied after each series is added.
		 	if(getChart().getPlot() instanceof XYPlot){ 
		 			 XYPlot xyPlot = (XYPlot)getChart().getPlot();
					 xyPlot.setEnableScrolling(this.getEnableScrolling());
					 xyPlot.setRotated(this.getRotated());
					 xyPlot.getAxisX().getLabel().setAngle(getAxisXLabelAngle());
					 xyPlot.getAxisY().getLabel().setAngle(getAxisYLabelAngle());
					 xyPlot.getAxisY().getLabel().setAngle(getAxisYLabelAngle());
					 xyPlot.getAxisX().getLabel().setAngle(getAxisXLabelAngle());
					 xyPlot.getAxisY().getLabel().setBeginText(getBeginText());
					 xyPlot.getAxisY().getLabel().setEndText(getEndText());
					 // The point-width check uses the type of the series just added. The longest
					 // string is measured with a default Paint and converted by
					 // CommonUtils.getPx2dp.
					 if(seriesdata.getChartType()==SeriesViewType.Bar || seriesdata.getChartType()==SeriesViewType.StackedBar){
					     Paint p = new Paint();
					     int maxmeasure = (int) p.measureText(maxlengthstr);
					     maxmeasure=CommonUtils.getPx2dp(maxmeasure);
						 
						 // Point width only ever grows. Across several bar series it ends at the
						 // widest measured string, even though maxlengthstr restarts for each
						 // series.
						 if(xyPlot.getPointWidth()<maxmeasure){
						   xyPlot.setPointWidth(maxmeasure);
						 }
					    		     
					 }
					 
		
		    }
		 	
		 	
		 	
	       }
	       
		}
	 	
	 }
	
	
	
    
    public String getAppearanceName()
    {
        return appearanceName;
    }

    public void setAppearanceName(String appearanceName)
    {
    	
    	// Lowercases the input, then maps known names to their capitalized form, e.g. "FOG" to
    	// "Fog". Any other name falls back to "Dark". A null input throws at toLowerCase.
    	this.appearanceName =appearanceName.toLowerCase();
    	if(this.appearanceName.equalsIgnoreCase("dark")){
    		this.appearanceName="Dark";
    	}
    	else if(this.appearanceName.equalsIgnoreCase("darkflat")){
    	 this.appearanceName="DarkFlat";
    	}
    	else if(this.appearanceName.equalsIgnoreCase("nature")){
        this.appearanceName="Nature";
    	}
    	else if(this.appearanceName.equalsIgnoreCase("chameleon")){
        this.appearanceName="Chameleon";
    	}
    	else if(this.appearanceName.equalsIgnoreCase("fog")){
        this.appearanceName="Fog";
    	}
    	else if(this.appearanceName.equalsIgnoreCase("fresh")){
        this.appearanceName="Fresh";
    	}else {
        this.appearanceName="Dark";
    	}
        
        getChart().setAppearanceName(this.appearanceName);
    }

    public String getPaletteName()
    {
        return paletteName;
    }

    public void setPaletteName(String paletteName){
    	// Same scheme as setAppearanceName, e.g. "blackwhite" becomes "BlackWhite"; unknown names
    	// fall back to "Crystal".
    	this.paletteName =paletteName.toLowerCase();
    	if(this.paletteName.equalsIgnoreCase("crystal")){
    		this.paletteName="Crystal";
    	}
    	else if(this.paletteName.equalsIgnoreCase("flow")){
        this.paletteName="Flow";
    	}
    	else if(this.paletteName.equalsIgnoreCase("nature")){
        this.paletteName="Nature";
    	}
    	else if(this.paletteName.equalsIgnoreCase("apex")){
        this.paletteName="Apex";
    	}
    	else if(this.paletteName.equalsIgnoreCase("aspect")){
        this.paletteName="Aspect";
    	}
    	else if(this.paletteName.equalsIgnoreCase("gray")){
    	this.paletteName="Gray";
        }
    	else if(this.paletteName.equalsIgnoreCase("origin")){
        this.paletteName="Origin";
        }
    	else if(this.paletteName.equalsIgnoreCase("hay")){
        this.paletteName="Hay";
       }
    	else if(this.paletteName.equalsIgnoreCase("blackwhite")){
        this.paletteName="BlackWhite";
       }
    	else if(this.paletteName.equalsIgnoreCase("metro")){
        this.paletteName="Metro";
    	}
    	else if(this.paletteName.equalsIgnoreCase("fresh")){
        this.paletteName="Fresh";
        }
    	else if(this.paletteName.equalsIgnoreCase("chameleon")){
        this.paletteName="Chameleon";
        }else {
        this.paletteName="Crystal";
        }
        
        
        getChart().setPaletteName(this.paletteName);
    }

	public String getDockStyleName() {
		return dockStyleName;
	}

	public void setDockStyleName(String dockStyleName) {
		// Stores the name lowercased. "none" hides the legend, and "top", "left", "right" or
		// "bottom" shows it docked on that side. Empty or other values leave the legend unchanged.
		this.dockStyleName = dockStyleName.toLowerCase();
		if(!this.getDockStyleName().equals("")){
		if(this.getDockStyleName().equalsIgnoreCase("none")){
			 getChart().getLegend().setVisible(false);
		 	}
		 if(this.getDockStyleName().equalsIgnoreCase("top")){
		       
			 getChart().getLegend().setVisible(true);
			 getChart().getLegend().setDockStyle(DockStyle.Top);

		 }
		 if(this.getDockStyleName().equalsIgnoreCase("left")){
			 getChart().getLegend().setVisible(true);
			 getChart().getLegend().setDockStyle(DockStyle.Left);

		 }
		 if(this.getDockStyleName().equalsIgnoreCase("right")){
			 getChart().getLegend().setVisible(true);
			 getChart().getLegend().setDockStyle(DockStyle.Right);

		 }
		 if(this.getDockStyleName().equalsIgnoreCase("bottom")){
			 getChart().getLegend().setVisible(true);
			 getChart().getLegend().setDockStyle(DockStyle.Bottom);

		 }
		}
                   
		    
	}

	public Boolean getIsHitTestEnabled() {
		return isHitTestEnabled;
	}

	public void setIsHitTestEnabled(Boolean isHitTestEnabled) {
		// Pushed to the chart at once, whatever plot type is active.
		this.isHitTestEnabled = isHitTestEnabled;
		getChart().setHitTestEnabled(getIsHitTestEnabled());
	}

	public Boolean getIsUseAppearanceBackColor() {
		return isUseAppearanceBackColor;
	}

	public void setIsUseAppearanceBackColor(Boolean isUseAppearanceBackColor) {
		this.isUseAppearanceBackColor = isUseAppearanceBackColor;
		getChart().setUseAppearanceBackColor(getIsUseAppearanceBackColor());
	}

	public Boolean getEnableScrolling() {
		return enableScrolling;
	}

	public void setEnableScrolling(Boolean enableScrolling) {
		this.enableScrolling = enableScrolling;
		// With a non-XY plot the value is only stored; setSerisedata applies it later.
		if(getChart().getPlot() instanceof XYPlot){ 
			 XYPlot xyPlot = (XYPlot)getChart().getPlot();
			 xyPlot.setEnableScrolling(this.getEnableScrolling());
		 	} 
	}

	public Boolean getRotated() {
		return rotated;
	}

	public void setRotated(Boolean rotated) {
		this.rotated = rotated;
		if(getChart().getPlot() instanceof XYPlot){ 
			 XYPlot xyPlot = (XYPlot)getChart().getPlot();
			 xyPlot.setRotated(this.getRotated());
		 	}
	}

	public Float getAxisXLabelAngle() {
		return axisXLabelAngle;
	}

	/**
	 * Sets the rotation angle of X-axis labels; applied only to an XYPlot, otherwise kept for
	 * setSerisedata.
	 */
	public void setAxisXLabelAngle(Float axisXLabelAngle) {
		this.axisXLabelAngle = axisXLabelAngle;
		if(getChart().getPlot() instanceof XYPlot){ 
			 XYPlot xyPlot = (XYPlot)getChart().getPlot();
			 xyPlot.getAxisX().getLabel().setAngle(getAxisXLabelAngle());
		 	}
	}

	public Float getAxisYLabelAngle() {
		return axisYLabelAngle;
	}

	/**
	 * Same as the X-axis setter, but for Y-axis labels.
	 */
	public void setAxisYLabelAngle(Float axisYLabelAngle) {
		this.axisYLabelAngle = axisYLabelAngle;
		if(getChart().getPlot() instanceof XYPlot){ 
			 XYPlot xyPlot = (XYPlot)getChart().getPlot();
			 xyPlot.getAxisY().getLabel().setAngle(getAxisYLabelAngle());
		 	}
	}

	public String getEndText() {
		return endText;
	}

	/**
	 * The end text goes only on the Y-axis label, as does the begin text below.
	 */
	public void setEndText(String endText) {
		this.endText = endText;
		if(getChart().getPlot() instanceof XYPlot){ 
			 XYPlot xyPlot = (XYPlot)getChart().getPlot();
			 xyPlot.getAxisY().getLabel().setEndText(getEndText());
		 	}
	}

	public String getBeginText() {
		return beginText;
	}

	public void setBeginText(String beginText) {
		this.beginText = beginText;
		if(getChart().getPlot() instanceof XYPlot){ 
			 XYPlot xyPlot = (XYPlot)getChart().getPlot();
			 xyPlot.getAxisY().getLabel().setBeginText(getBeginText());
		 	}
	}
	
	

	public String getValueFormat() {
		return valueFormat;
	}

	/**
	 * Only stored; it does not change any points already on the chart.
	 */
	public void setValueFormat(String valueFormat) {
		
		this.valueFormat = valueFormat;
	}

}
