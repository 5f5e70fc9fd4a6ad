/*
 * Event object with public fields: a database-update flag, plus type and index that default to -1.
 */
package com.galnovex.email.bean;

/**
 * 更新数据库事件
 * 
 */
public class EventUpdateDB {

	public boolean isUpdateDb = false;
	public int type = -1;
	public int index = -1;

	public EventUpdateDB() {
		super();
	}

	public EventUpdateDB(boolean isUpdateDb) {
		super();
		this.isUpdateDb = isUpdateDb;
	}

}
