package com.galnovex.uap.sns.protocol.packet.IQ.items.result;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.MucMemberItem;
import java.util.List;

/**
 * The members of a chat group.
 */
public class MUCMemberItemsResultPacket extends BasicJumpPacket {
	private static final long serialVersionUID = 1L;

	private List<MucMemberItem> items;

	public List<MucMemberItem> getItems() {
		return items;
	}

	public void setItems(List<MucMemberItem> items) {
		this.items = items;
	}
}
