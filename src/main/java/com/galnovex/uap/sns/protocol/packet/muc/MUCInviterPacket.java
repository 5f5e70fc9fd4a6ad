package com.galnovex.uap.sns.protocol.packet.muc;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;
import java.util.List;

/**
 * Invites users to a chat group.
 */
public class MUCInviterPacket extends BasicJumpPacket {
	private static final long serialVersionUID = 1L;

	private List<String> invitees;

	public List<String> getInvitees() {
		return invitees;
	}

	public void setInvitees(List<String> invitees) {
		this.invitees = invitees;
	}
}
