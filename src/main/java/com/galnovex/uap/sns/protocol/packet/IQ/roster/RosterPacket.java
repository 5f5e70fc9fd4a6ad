package com.galnovex.uap.sns.protocol.packet.IQ.roster;

import com.galnovex.uap.sns.protocol.packet.IQ.entity.RosterItem;

public class RosterPacket {
	private RosterItem item;

	public void setItem(RosterItem arg0) {
		this.item = arg0;
	}
}
