package com.galnovex.uap.sns.protocol.parser.rest.entity;

public class PacketEntities {
	public String getVersion() {
		return null;
	}

	public String getCount() {
		return null;
	}

	public String getSize() {
		return null;
	}

	public String getStart() {
		return null;
	}

	public String getPackets() {
		return null;
	}
}
