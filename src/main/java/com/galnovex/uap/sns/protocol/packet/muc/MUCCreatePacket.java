package com.galnovex.uap.sns.protocol.packet.muc;

import java.util.List;

public class MUCCreatePacket {
	private String from;

	private List<String> invitees;

	private String naturalLanguageName;

	private String to;

	public void setFrom(String arg0) {
		this.from = arg0;
	}

	public void setInvitees(List<String> arg0) {
		this.invitees = arg0;
	}

	public void setNaturalLanguageName(String arg0) {
		this.naturalLanguageName = arg0;
	}

	public void setTo(String arg0) {
		this.to = arg0;
	}
}
