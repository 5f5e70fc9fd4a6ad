/*
 * Holds one schedule entry's details, fixed at construction, plus a grid position that can change
 * later. The nine-argument constructor stores every detail field, including the two Calendar
 * references as given, and the class exposes read-only getters for them; only row and column have
 * setters.
 */
package com.selrivo.youpu.app.schedule.date;

import java.util.Calendar;

/**
 * 日程 信息对象
 */
public class ScheduleDateInfo {

	private long scheduleId;
	private String summary;
	private String remark;
	private Calendar startTime;
	private Calendar endTime;
	private int type;
	private String title;
	private int status;
	private String location;

	/**
	 * Neither constructor sets row or column, so both stay 0 until setRow or setColumn is called.
	 */
	private int row;
	private int column;

	/**
	 * Leaves every reference null and every number 0.
	 */
	public ScheduleDateInfo() {

	}

	public ScheduleDateInfo(long scheduleId, String summary, String remark, Calendar startTime, Calendar endTime, int type, String title,
			int status, String location) {
		super();
		this.scheduleId = scheduleId;
		this.summary = summary;
		this.remark = remark;
		this.startTime = startTime;
		this.endTime = endTime;
		this.type = type;
		this.title = title;
		this.status = status;
		this.location = location;

	}

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public Calendar getStartTime() {
		return startTime;
	}

	public Calendar getEndTime() {
		return endTime;
	}

	public String getSummary() {
		return summary;
	}

	public int getColumn() {
		return column;
	}

	public void setColumn(int column) {
		this.column = column;
	}

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public long getScheduleId() {
		return scheduleId;
	}

	public String getRemark() {
		return remark;
	}

	public int getStatus() {
		return status;
	}

	public String getLocation() {
		return location;
	}

}
