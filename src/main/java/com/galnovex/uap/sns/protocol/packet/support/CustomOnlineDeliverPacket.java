package com.galnovex.uap.sns.protocol.packet.support;

import java.util.Map;

public class CustomOnlineDeliverPacket {
	public String getFrom() {
		return null;
	}

	public Map<String, Object> getAttributes() {
		return null;
	}
}
