package com.galnovex.uap.sns.protocol.packet.IQ.items.request;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

/**
 * Asks for the chat groups.
 */
public class MUCItemsRequestPacket extends BasicJumpPacket {
	private static final long serialVersionUID = 1L;

	private long ts;

	public long getTs() {
		return ts;
	}

	public void setTs(long ts) {
		this.ts = ts;
	}
}
