package com.galnovex.uap.sns.protocol.packet.IQ.favoritedroster;

import com.galnovex.uap.sns.protocol.packet.IQ.entity.FavoritedRosterItem;

public class FavoritedRosterPacket {
	private FavoritedRosterItem favoritedRosterItem;

	public void setFavoritedRosterItem(FavoritedRosterItem arg0) {
		this.favoritedRosterItem = arg0;
	}
}
