package com.galnovex.uap.sns.protocol.packet.IQ.sync;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.sync.RosterSyncItem;
import java.util.ArrayList;
import java.util.List;

/**
 * Contacts added and removed since the last sync.
 */
public class RosterIncrementalSyncPacket extends BasicJumpPacket {
	private static final long serialVersionUID = 1L;

	private List<RosterSyncItem> items;
	private List<String> removes;

	public List<RosterSyncItem> getItems() {
		return items;
	}

	public void setItems(List<RosterSyncItem> items) {
		this.items = items;
	}

	public List<String> getRemoves() {
		return removes;
	}

	public void setRemoves(List<String> removes) {
		this.removes = removes;
	}

	public void addItem(RosterSyncItem item) {
		if (items == null) items = new ArrayList<RosterSyncItem>();
		items.add(item);
	}

	public void addRemove(String jid) {
		if (removes == null) removes = new ArrayList<String>();
		removes.add(jid);
	}
}
