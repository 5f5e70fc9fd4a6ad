package com.galnovex.uap.sns.protocol.parser.rest.entity;

import com.galnovex.uap.sns.protocol.packet.JumpPacket;

import java.util.ArrayList;
import java.util.List;

/**
 * A decoded packet list: its paging values and the packets.
 */
public class PacketList {
	private String version;
	private String count;
	private String size;
	private String start;
	private final List<JumpPacket> packets = new ArrayList<JumpPacket>();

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

	public List<JumpPacket> getPackets() {
		return packets;
	}

	public void addPackets(JumpPacket packet) {
		if (packet != null) {
			packets.add(packet);
		}
	}
}
