package com.galnovex.uap.sns.protocol.parser.rest.entity;

import java.util.List;

/**
 * A packet list as the server sends it (JSON): version, count, size, start and the packets.
 */
public class PacketEntities {
	private String version;
	private String count;
	private String size;
	private String start;
	private List<PacketEntity> packets;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public List<PacketEntity> getPackets() {
		return packets;
	}

	public void setPackets(List<PacketEntity> packets) {
		this.packets = packets;
	}
}
