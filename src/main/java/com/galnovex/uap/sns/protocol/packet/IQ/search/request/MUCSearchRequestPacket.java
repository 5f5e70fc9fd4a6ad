package com.galnovex.uap.sns.protocol.packet.IQ.search.request;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

/**
 * Searches chat groups by a key.
 */
public class MUCSearchRequestPacket extends BasicJumpPacket {
	private static final long serialVersionUID = 1L;

	private String keyword;

	public MUCSearchRequestPacket() {
		super(null, null, null, true);
	}

	public MUCSearchRequestPacket(String keyword) {
		super(null, null, null, true);
		this.keyword = keyword;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
}
