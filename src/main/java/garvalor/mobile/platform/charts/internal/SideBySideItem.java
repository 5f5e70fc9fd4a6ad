/*
 * Identifies a side-by-side slot: a stacked series shares its slot with series of the same view
 * class and stack group, while any other series has a slot of its own. equals compares such items
 * with each other or directly with a Series.
 */
package garvalor.mobile.platform.charts.internal;

import garvalor.mobile.platform.charts.series.Series;

public final class SideBySideItem{
	private Class viewClassType;
	private String group;
	private Series series;
	public SideBySideItem(Series series){
		viewClassType=series.getSeriesView().getClass();
		group=series.getStackGroup();
		// Dropping the series for stacked views makes equals fall back to view class and group,
		// and a null group then matches nothing.
		this.series=series.getSeriesView().isStacked()?null:series; 
	}
	public Class getType(){ return viewClassType; }
	public String getGroup(){ return group; }
	public Series getSeries(){ return series; }
	public boolean equals(Object object) {
		if(getClass().isInstance(object)){
			SideBySideItem item=(SideBySideItem)object;
			if(series!=null)
				return series.equals(item.series);
			else
			    return viewClassType.equals(item.viewClassType) && group!=null && group.equals(item.group);
		}
		else if(Series.class.isInstance(object)){
			Series ser=(Series)object;
			if(series!=null)
				return series.equals(ser);
			else
			    return viewClassType.equals(ser.getSeriesView().getClass()) && group!=null && group.equals(ser.getStackGroup());
		}
		else
		    return false;
	}
}
