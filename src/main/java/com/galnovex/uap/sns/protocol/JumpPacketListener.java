package com.galnovex.uap.sns.protocol;

import com.galnovex.uap.sns.protocol.packet.JumpPacket;

/**
 * Takes the packets it accepts from a {@link JumpReader}.
 */
public interface JumpPacketListener {
	boolean accept(JumpPacket packet);

	void packetReceived(JumpPacket packet);
}
