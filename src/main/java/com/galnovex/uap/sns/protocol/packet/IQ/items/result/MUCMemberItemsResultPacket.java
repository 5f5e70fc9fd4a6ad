package com.galnovex.uap.sns.protocol.packet.IQ.items.result;

import com.galnovex.uap.sns.protocol.packet.IQ.entity.MucMemberItem;
import java.util.List;

public class MUCMemberItemsResultPacket {
	public List<MucMemberItem> getItems() {
		return null;
	}
}
