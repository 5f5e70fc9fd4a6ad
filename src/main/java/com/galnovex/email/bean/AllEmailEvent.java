/*
 * Event object that carries one timestamp as a long, which starts at zero.
 */
package com.galnovex.email.bean;

/**
 * 邮件事件，携带时间戳
 * 
 */
public class AllEmailEvent {
	private long timestamp = 0;

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

}
