package com.galnovex.uap.sns.protocol.packet.support;

public class MucOnlineDeliverPacket {
	public String getPacketId() {
		return null;
	}

	public String getMucId() {
		return null;
	}

	public String getStatRead() {
		return null;
	}

	public String getReadCount() {
		return null;
	}

	public String getOccupantCount() {
		return null;
	}

	public String getCategory() {
		return null;
	}

	public String getAttributes() {
		return null;
	}

	public String getFrom() {
		return null;
	}
}
