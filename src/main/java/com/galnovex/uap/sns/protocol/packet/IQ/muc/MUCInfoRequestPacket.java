package com.galnovex.uap.sns.protocol.packet.IQ.muc;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

/**
 * Asks for the info of a chat group.
 */
public class MUCInfoRequestPacket extends BasicJumpPacket {
	private static final long serialVersionUID = 1L;


	public MUCInfoRequestPacket() {
		super(null, null, null, true);
	}

	public MUCInfoRequestPacket(String chatGroupId) {
		super(null, null, chatGroupId, true);
	}
}
