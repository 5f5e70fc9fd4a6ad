package com.galnovex.uap.sns.protocol.packet.IQ.sync;

import com.galnovex.uap.sns.protocol.packet.IQ.entity.sync.RosterSyncItem;

public class RosterIncrementalSyncPacket {
	public void addItem(RosterSyncItem arg0) {
	}

	public void addRemove(String arg0) {
	}
}
