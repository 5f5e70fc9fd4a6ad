package com.galnovex.uap.sns.protocol.parser.rest.entity;

/**
 * One packet of a packet list: its op code (Base64) and its JSON body.
 */
public class PacketEntity {
	private String opcode;
	private String body;

	public String getOpcode() {
		return opcode;
	}

	public void setOpcode(String opcode) {
		this.opcode = opcode;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}
}
