package com.galnovex.uap.sns.protocol.packet.support;

import java.util.Map;

public class UserOnlineDeliverPacket {
	public Map<String, Object> getAttributes() {
		return null;
	}

	public String getCategory() {
		return null;
	}
}
