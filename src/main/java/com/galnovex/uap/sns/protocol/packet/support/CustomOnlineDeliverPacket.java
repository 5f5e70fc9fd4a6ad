package com.galnovex.uap.sns.protocol.packet.support;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;
import java.util.Map;

/**
 * A notice the server delivers: its category and attributes.
 */
public class CustomOnlineDeliverPacket extends BasicJumpPacket {
	private static final long serialVersionUID = 1L;

	private String category;
	private Map<String, Object> attributes;

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public Map<String, Object> getAttributes() {
		return attributes;
	}

	public void setAttributes(Map<String, Object> attributes) {
		this.attributes = attributes;
	}
}
