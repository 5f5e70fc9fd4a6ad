package com.galnovex.uap.sns.protocol;

import com.galnovex.uap.sns.protocol.packet.JumpPacket;

public interface JumpPacketListener {
	Object accept(JumpPacket arg0);

	void packetReceived(JumpPacket arg0);
}
