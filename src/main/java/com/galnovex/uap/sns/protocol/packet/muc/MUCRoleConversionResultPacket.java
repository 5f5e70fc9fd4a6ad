package com.galnovex.uap.sns.protocol.packet.muc;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.MucMemberItem;
import java.util.List;

/**
 * The members after an owner change.
 */
public class MUCRoleConversionResultPacket extends BasicJumpPacket {
	private static final long serialVersionUID = 1L;

	private List<MucMemberItem> memberItems;
	private long sessionVersion;

	public List<MucMemberItem> getMemberItems() {
		return memberItems;
	}

	public void setMemberItems(List<MucMemberItem> memberItems) {
		this.memberItems = memberItems;
	}

	public long getSessionVersion() {
		return sessionVersion;
	}

	public void setSessionVersion(long sessionVersion) {
		this.sessionVersion = sessionVersion;
	}
}
