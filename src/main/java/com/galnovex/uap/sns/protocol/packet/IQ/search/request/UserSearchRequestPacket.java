package com.galnovex.uap.sns.protocol.packet.IQ.search.request;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

/**
 * Searches users by a key.
 */
public class UserSearchRequestPacket extends BasicJumpPacket {
	private static final long serialVersionUID = 1L;

	private String keyword;

	public UserSearchRequestPacket() {
		super(null, null, null, true);
	}

	public UserSearchRequestPacket(String keyword) {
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
