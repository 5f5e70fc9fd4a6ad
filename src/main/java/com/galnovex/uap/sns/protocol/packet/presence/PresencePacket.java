package com.galnovex.uap.sns.protocol.packet.presence;

import java.util.Map;

public class PresencePacket {
	private Map<String,Object> attributes;

	public void setAttributes(Map<String,Object> arg0) {
		this.attributes = arg0;
	}

	public static String Type;
}
