package com.galnovex.uap.sns.protocol.packet.muc.version;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.MUCItem;
import java.util.List;

/**
 * The chat groups changed since a version.
 */
public class MUCVersionItemsResultPacket extends BasicJumpPacket {
	private static final long serialVersionUID = 1L;

	private List<MUCItem> roomItems;
	private List<String> roomNames;
	private long ts;

	public List<MUCItem> getRoomItems() {
		return roomItems;
	}

	public void setRoomItems(List<MUCItem> roomItems) {
		this.roomItems = roomItems;
	}

	public List<String> getRoomNames() {
		return roomNames;
	}

	public void setRoomNames(List<String> roomNames) {
		this.roomNames = roomNames;
	}

	public long getTs() {
		return ts;
	}

	public void setTs(long ts) {
		this.ts = ts;
	}
}
