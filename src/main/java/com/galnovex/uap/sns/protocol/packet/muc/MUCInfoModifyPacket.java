package com.galnovex.uap.sns.protocol.packet.muc;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

/**
 * Renames a chat group.
 */
public class MUCInfoModifyPacket extends BasicJumpPacket {
	private static final long serialVersionUID = 1L;

	private String naturalLanguageName;

	public MUCInfoModifyPacket() {
		super(null, null, null, true);
	}

	public MUCInfoModifyPacket(String chatGroupId) {
		super(null, null, chatGroupId, true);
	}

	public String getNaturalLanguageName() {
		return naturalLanguageName;
	}

	public void setNaturalLanguageName(String naturalLanguageName) {
		this.naturalLanguageName = naturalLanguageName;
	}
}
