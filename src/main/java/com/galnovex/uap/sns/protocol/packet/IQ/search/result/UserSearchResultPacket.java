package com.galnovex.uap.sns.protocol.packet.IQ.search.result;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.UserItem;
import java.util.List;

/**
 * Users found by a search.
 */
public class UserSearchResultPacket extends BasicJumpPacket {
	private static final long serialVersionUID = 1L;

	private List<UserItem> items;

	public List<UserItem> getItems() {
		return items;
	}

	public void setItems(List<UserItem> items) {
		this.items = items;
	}
}
