package com.galnovex.uap.sns.protocol.packet.IQ.items.result;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.FavoritedRosterItem;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.RosterItem;
import java.util.List;

/**
 * The roster.
 */
public class RosterItemsResultPacket extends BasicJumpPacket {
	private static final long serialVersionUID = 1L;

	private List<RosterItem> items;
	private List<FavoritedRosterItem> favoritedItems;

	public List<RosterItem> getItems() {
		return items;
	}

	public void setItems(List<RosterItem> items) {
		this.items = items;
	}

	public List<FavoritedRosterItem> getFavoritedItems() {
		return favoritedItems;
	}

	public void setFavoritedItems(List<FavoritedRosterItem> favoritedItems) {
		this.favoritedItems = favoritedItems;
	}
}
