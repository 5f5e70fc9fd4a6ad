package com.galnovex.uap.sns.protocol.packet.muc;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;
import java.util.List;

/**
 * Creates a chat group.
 */
public class MUCCreatePacket extends BasicJumpPacket {
	private static final long serialVersionUID = 1L;

	private String naturalLanguageName;
	private List<String> invitees;

	public String getNaturalLanguageName() {
		return naturalLanguageName;
	}

	public void setNaturalLanguageName(String naturalLanguageName) {
		this.naturalLanguageName = naturalLanguageName;
	}

	public List<String> getInvitees() {
		return invitees;
	}

	public void setInvitees(List<String> invitees) {
		this.invitees = invitees;
	}
}
