package com.galnovex.uap.sns.protocol.packet.IQ.search.result;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.MUCItem;
import java.util.List;

/**
 * Chat groups found by a search.
 */
public class MUCSearchResultPacket extends BasicJumpPacket {
	private static final long serialVersionUID = 1L;

	private List<MUCItem> items;

	public List<MUCItem> getItems() {
		return items;
	}

	public void setItems(List<MUCItem> items) {
		this.items = items;
	}
}
