package com.galnovex.uap.sns.protocol;

import com.galnovex.uap.sns.protocol.packet.JumpPacket;
import com.galnovex.uap.sns.protocol.packet.error.StreamErrorPacket;

public interface JumpEventListener {
	void readerShutdown();

	void exceptionCaught(Throwable arg0);

	void packetReceived(JumpPacket arg0, int arg1);

	void onStreamError(StreamErrorPacket arg0);

	void streamEndPacketReveived();
}
