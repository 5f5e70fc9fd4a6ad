package com.galnovex.uap.um.base;

public class chartdata {
	private String seriseName;

	private int chartType;

	private String[] keyArr;

	private String[] valueArr;

	private String[] id;

	public String getSeriseName() {
		return seriseName;
	}

	public garvalor.mobile.platform.charts.series.SeriesViewType getChartType() {
		return garvalor.mobile.platform.charts.series.SeriesViewType.values()[chartType];
	}

	public String[] getKeyArr() {
		return keyArr;
	}

	public String[] getValueArr() {
		return valueArr;
	}

	public String[] getId() {
		return id;
	}

	public void setSeriseName(String arg0) {
		this.seriseName = arg0;
	}

	public void setChartType(int arg0) {
		this.chartType = arg0;
	}

	public void setKeyArr(String[] arg0) {
		this.keyArr = arg0;
	}

	public void setValueArr(String[] arg0) {
		this.valueArr = arg0;
	}

	public void setId(String[] arg0) {
		this.id = arg0;
	}
}
