package com.galnovex.uap.sns.protocol.packet.muc;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

/**
 * Leaves a chat group.
 */
public class MUCMemberExitPacket extends BasicJumpPacket {
	private static final long serialVersionUID = 1L;
}
