package com.galnovex.uap.sns.protocol.parser.rest.entity;

public class PacketEntity {
	public String getOpcode() {
		return null;
	}

	public String getBody() {
		return null;
	}
}
