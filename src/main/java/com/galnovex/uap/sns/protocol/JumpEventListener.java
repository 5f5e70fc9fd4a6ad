package com.galnovex.uap.sns.protocol;

import com.galnovex.uap.sns.protocol.packet.JumpPacket;
import com.galnovex.uap.sns.protocol.packet.StreamEndPacket;
import com.galnovex.uap.sns.protocol.packet.error.ErrorPacket;
import com.galnovex.uap.sns.protocol.packet.error.StreamErrorPacket;

/**
 * Events of a {@link JumpReader}: every packet with its size, error and end packets, failures and
 * the reader's end.
 */
public interface JumpEventListener {
	void packetReceived(JumpPacket packet, int length);

	void onStreamError(StreamErrorPacket packet);

	void errorPacketReceived(ErrorPacket packet);

	void streamEndPacketReveived();

	void exceptionCaught(Throwable t);

	void readerShutdown();
}
