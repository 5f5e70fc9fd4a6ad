package com.galnovex.uap.sns.protocol.packet.muc;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

/**
 * Dismisses a chat group.
 */
public class MUCDismissPacket extends BasicJumpPacket {
	private static final long serialVersionUID = 1L;
}
