package com.galnovex.uap.sns.protocol.packet.muc;

import java.util.List;

public class MUCInviterPacket {
	private String to;

	private List<String> invitees;

	private String from;

	public void setTo(String arg0) {
		this.to = arg0;
	}

	public void setInvitees(List<String> arg0) {
		this.invitees = arg0;
	}

	public void setFrom(String arg0) {
		this.from = arg0;
	}
}
