package com.galnovex.uap.sns.protocol.packet.IQ.items.result;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.MUCItem;
import java.util.List;

/**
 * The chat groups.
 */
public class MUCItemsResultPacket extends BasicJumpPacket {
	private static final long serialVersionUID = 1L;

	private List<MUCItem> items;

	public List<MUCItem> getItems() {
		return items;
	}

	public void setItems(List<MUCItem> items) {
		this.items = items;
	}
}
