package com.galnovex.uap.sns.protocol.packet.IQ.items.request;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

/**
 * Asks for the members of a chat group.
 */
public class MUCMemberItemsRequestPacket extends BasicJumpPacket {
	private static final long serialVersionUID = 1L;


	public MUCMemberItemsRequestPacket() {
		super(null, null, null, true);
	}

	public MUCMemberItemsRequestPacket(String chatGroupId) {
		super(null, null, chatGroupId, true);
	}
}
