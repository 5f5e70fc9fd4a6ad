package com.galnovex.uap.sns.protocol.packet.IQ.favoritedroster;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.FavoritedRosterItem;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.RosterItem;

/**
 * Changes one favourite contact.
 */
public class FavoritedRosterPacket extends BasicJumpPacket {
	private static final long serialVersionUID = 1L;

	private FavoritedRosterItem favoritedRosterItem;

	public FavoritedRosterItem getFavoritedRosterItem() {
		return favoritedRosterItem;
	}

	public void setFavoritedRosterItem(FavoritedRosterItem favoritedRosterItem) {
		this.favoritedRosterItem = favoritedRosterItem;
	}
}
