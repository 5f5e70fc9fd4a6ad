package com.galnovex.uap.sns.protocol.packet.support;

public class UserProfileOnlineDeliverPacket {
	public String getCategory() {
		return null;
	}

	public String getAttributes() {
		return null;
	}
}
