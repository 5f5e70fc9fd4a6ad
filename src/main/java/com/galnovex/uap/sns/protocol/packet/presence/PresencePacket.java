package com.galnovex.uap.sns.protocol.packet.presence;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;
import java.util.Map;

/**
 * A presence: subscribe, subscribed, unsubscribed, collect, ...
 */
public class PresencePacket extends BasicJumpPacket {
	private static final long serialVersionUID = 1L;

	private Type type;
	private Map<String, Object> attributes;

	public PresencePacket() {
		super(null, null, null, true);
	}

	public PresencePacket(String to, Type type) {
		super(null, null, to, true);
		this.type = type;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public Map<String, Object> getAttributes() {
		return attributes;
	}

	public void setAttributes(Map<String, Object> attributes) {
		this.attributes = attributes;
	}

	public enum Type {
		available, unavailable, subscribe, subscribed, unsubscribe, unsubscribed, collect, uncollect
	}
}
