package com.galnovex.uap.sns.protocol.packet.upesn.entity;

public class ClientOnlineCountEntity {
	public String getCount() {
		return null;
	}
}
