package com.galnovex.uap.sns.protocol.packet.IQ.entity.sync;

public class RosterSyncItem {
	private String jid;

	private String name;

	public void setJid(String arg0) {
		this.jid = arg0;
	}

	public void setName(String arg0) {
		this.name = arg0;
	}
}
