package com.galnovex.uap.sns.protocol.packet.muc;

import com.galnovex.uap.sns.protocol.packet.IQ.entity.MucMemberItem;
import java.util.List;

public class MUCRoleConversionResultPacket {
	public List<MucMemberItem> getMemberItems() {
		return null;
	}

	public String getFrom() {
		return null;
	}

	public String getSessionVersion() {
		return null;
	}
}
