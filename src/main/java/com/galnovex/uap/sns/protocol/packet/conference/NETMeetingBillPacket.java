package com.galnovex.uap.sns.protocol.packet.conference;

/**
 * Bills a net meeting.
 */
public class NETMeetingBillPacket extends AbstractNETMeetingPacket {
	private static final long serialVersionUID = 1L;

	private Type type;

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public enum Type {
		begin, pay, end
	}
}
