package com.galnovex.email.bean;

/**
 * Posted on the EventBus to make EmailPoolService fetch the inbox at once; the refresh time is
 * handed on to the AllEmailEvent of the first page.
 */
public class RefreshInBoxEvent {
	private final long refreshTime;

	public RefreshInBoxEvent(long refreshTime) {
		this.refreshTime = refreshTime;
	}

	public long getRefreshTime() {
		return refreshTime;
	}
}
