package com.galnovex.uap.sns.protocol.packet.IQ.roster;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.RosterItem;

/**
 * Changes one roster item.
 */
public class RosterPacket extends BasicJumpPacket {
	private static final long serialVersionUID = 1L;

	private RosterItem item;

	public RosterItem getItem() {
		return item;
	}

	public void setItem(RosterItem item) {
		this.item = item;
	}
}
