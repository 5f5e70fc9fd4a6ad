package com.galnovex.uap.sns.protocol.packet.upesn.entity;

import com.galnovex.uap.sns.protocol.packet.JumpEntity;

/**
 * How many unread notifications one client type has.
 */
public class ClientOnlineCountEntity implements JumpEntity {
	private static final long serialVersionUID = 1L;

	private String client;
	private int count;

	public String getClient() {
		return client;
	}

	public void setClient(String client) {
		this.client = client;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
