package com.galnovex.uap.sns.protocol.packet.presence;

/**
 * Joins chat groups (ids separated by commas).
 */
public class PresenceMUCPacket extends PresencePacket {
	private static final long serialVersionUID = 1L;

	private String qrId;

	public static final Type TYPE_AVAILABLE = Type.available;

	public PresenceMUCPacket() {
		super();
	}

	public PresenceMUCPacket(String groupIds, String userId, Type type) {
		super(groupIds, type);
		setFrom(userId);
	}

	public String getQrId() {
		return qrId;
	}

	public void setQrId(String qrId) {
		this.qrId = qrId;
	}
}
