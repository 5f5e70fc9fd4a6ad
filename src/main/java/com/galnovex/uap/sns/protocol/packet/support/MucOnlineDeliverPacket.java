package com.galnovex.uap.sns.protocol.packet.support;

/**
 * A chat group notice: read state of a message, revokes, ...
 */
public class MucOnlineDeliverPacket extends CustomOnlineDeliverPacket {
	private static final long serialVersionUID = 1L;

	private String packetId;
	private String mucId;
	private int statRead;
	private int readCount;
	private int occupantCount;

	public String getPacketId() {
		return packetId;
	}

	public void setPacketId(String packetId) {
		this.packetId = packetId;
	}

	public String getMucId() {
		return mucId;
	}

	public void setMucId(String mucId) {
		this.mucId = mucId;
	}

	public int getStatRead() {
		return statRead;
	}

	public void setStatRead(int statRead) {
		this.statRead = statRead;
	}

	public int getReadCount() {
		return readCount;
	}

	public void setReadCount(int readCount) {
		this.readCount = readCount;
	}

	public int getOccupantCount() {
		return occupantCount;
	}

	public void setOccupantCount(int occupantCount) {
		this.occupantCount = occupantCount;
	}
}
